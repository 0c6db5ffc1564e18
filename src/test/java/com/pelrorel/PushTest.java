/*
 * Drives AlarmService through its actions against the stub server. It checks what MineAgent and
 * DxNotification leave behind: alarms, preferences, the server's logged requests and the
 * notifications shown. It covers the heartbeat and session flow, push polling and its next-push
 * interval, and no push or no network. It also covers a click for each push type, down to
 * DxService's download and install.
 */
package com.pelrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrorel.models.DxConstants;
import com.pelrorel.models.DxInfo;
import com.pelrorel.openapi.DxNotification;
import com.pelrorel.services.DxService;
import com.pelrorel.statistics.AlarmService;
import com.pelrorel.statistics.MineAgent;
import com.pelrorel.utils.MResource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushTest extends SdkTestBase {
    /**
     * Action of the push polling alarm and of its service intent.
     */
    private static final String ACTION_PUSH = "com.pelrorel.services.AlarmService";
    /**
     * The test pushes' links point here, and the files placed in the data directory (icon.png,
     * app.apk) are what they fetch.
     */
    private static final String HOST = "https://push.example:28472/";

    private ServiceController<AlarmService> service;

    private void start(String action) {
        // One instance across calls, so state held by the service carries from one action to the
        // next, as on a device.
        if (service == null) {
            service = Robolectric.buildService(AlarmService.class).create();
        }
        service.withIntent(new Intent(app, AlarmService.class).setAction(action)).startCommand(0, 1);
    }

    @Test
    public void expiredHeartbeatStartsPollingAndIsSentElseQueuedEventsAreUploaded() throws Exception {
        MineAgent.setChannel(app, "pelrorel");
        start(AlarmService.ACTION_HEARTBEAT);
        // An expired heartbeat check also opens a session, whose expiry alarm this finds, and
        // starts a repeating push alarm.
        assertNotNull(alarm(app, AlarmService.ACTION_APPLICATION_SESSION_EXPIRED));
        assertTrue(alarm(app, ACTION_PUSH).interval > 0);
        // The heartbeat is sent on a thread of its own, so the test waits until its time is
        // stored.
        waitFor(() -> !MineAgent.isHeartbeatExpired(app));
        String heartbeat = requests("POST /mine-server/report").get(0);
        assertTrue(heartbeat, heartbeat.contains("\"type\":\"heartbeat\"") && heartbeat.contains("\"channel\":\"pelrorel\""));

        // polling stopped; neither heartbeat nor session expired
        DxNotification.cancelNotification(app);
        start(AlarmService.ACTION_APPLICATION_SESSION_EXPIRED);
        // The heartbeat is fresh and the session young now, so neither action sends anything; only
        // the heartbeat alarm stays set.
        start(AlarmService.ACTION_HEARTBEAT);
        assertNull(alarm(app, ACTION_PUSH));
        assertNotNull(alarm(app, AlarmService.ACTION_HEARTBEAT));
        // A fixed wait, because the assert is about a request that must not happen.
        Thread.sleep(300);
        assertEquals(1, requests("/mine-server/report").size());

        // the expired session is closed; the next heartbeat uploads it
        prefs().edit().putLong("mine-session-start", 1000).commit();
        start(AlarmService.ACTION_APPLICATION_SESSION_EXPIRED);
        // Closing sets the start to 0, which isSessionExpired reads as no session.
        assertFalse(MineAgent.isSessionExpired(app));
        // The heartbeat isn't due, so this start uploads the queued session as the second report
        // instead.
        start(AlarmService.ACTION_HEARTBEAT);
        waitFor(() -> requests("/mine-server/report").size() == 2);
        assertTrue(requests("/mine-server/report").get(1).contains("\"type\":\"session\",\"start\":1000"));
        // The queue empties only after the server answered, through dropEvents.
        waitFor(() -> "[]".equals(prefs().getString("mine-events", null)));
    }

    @Test
    public void pushPollingShowsTheNewestPushThenSetsTheNextPush() throws Exception {
        // The icon served for the push; the centre-pixel check below tells it from the grey
        // rgb(120, 120, 120) shown when the icon can't be fetched.
        Files.copy(Paths.get("src/main/res/drawable/push_icon.png"), data.resolve("icon.png"));
        // Two pushes, of which only the last, with nextPush 2, must be shown, because getPushInfo
        // takes the array's last entry.
        Files.writeString(data.resolve("com.pelrorel/pushes.json"), "[{\"type\":\"showMode\",\"nextPush\":1},{\"type\":"
                + "\"showMode\",\"title\":\"Hi\",\"content\":\"news\",\"iconLink\":\"" + HOST + "icon.png\",\"nextPush\":2}]");
        // A channel containing a space, to check that it is URL-encoded as pel%20rorel in the
        // query.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.pelrorel").applicationInfo.metaData.putString("DX_CHANNEL", "pel rorel");
        start(ACTION_PUSH);
        waitFor(() -> notifications().size() == 1);
        View view = notifications().getNotification(1).contentView.apply(app, null);
        assertEquals("Hi", text(view, "title"));
        assertEquals("news", text(view, "content"));
        // The time field shows hours and minutes, such as 09:05.
        assertTrue(text(view, "time").matches("\\d\\d:\\d\\d"));
        assertEquals(Color.rgb(33, 150, 243), iconColor(view));
        String query = requests("GET /server/PushInfoServlet").get(0);
        assertTrue(query, query.contains("userId=" + prefs().getString("userId", null) + "&packageName=com.pelrorel&channel=pel%20rorel"));
        Field scale = DxNotification.class.getDeclaredField("scale");
        scale.setAccessible(true);
        // nextPush 2 becomes the interval 2 × 1000 × scale. nextPush counts hours, so a scale of
        // 3600 would give 7,200,000 ms.
        assertEquals(2L * 1000 * scale.getInt(null), alarm(app, ACTION_PUSH).interval);
    }

    @Test
    public void noReadablePushOrNoNetworkShowsNothing() throws Exception {
        // An empty array and unparsable JSON both make getPushInfo return null, so nothing is
        // shown.
        for (String answer : new String[] {"[]", "{not json"}) {
            Files.writeString(data.resolve("com.pelrorel/pushes.json"), answer);
            start(ACTION_PUSH);
            // Waits for the request, then gives the answer time to be handled before checking that
            // nothing appeared.
            waitFor(() -> requests("PushInfoServlet").size() == 1);
            Thread.sleep(200);
            assertEquals(0, notifications().size());
            // Cleared so that the next pass's count starts from zero.
            stubs.PushServer.requests.clear();
        }

        // With no active network the poll is skipped without a request, yet the push alarm stays
        // set.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start(ACTION_PUSH);
        assertNotNull(alarm(app, ACTION_PUSH));
        Thread.sleep(200);
        assertEquals(0, requests("PushInfoServlet").size());
    }

    private Notification show(String type) {
        // Builds the push directly, bypassing the server; none.png is absent from the data, so the
        // icon fetch fails.
        DxNotification.defaultNotification(app, new DxInfo(type, "", "", HOST + "none.png", HOST + "site",
                HOST + "app.apk", "advice", 1));
        return notifications().getNotification(1);
    }

    private String text(View view, String id) {
        return ((TextView) view.findViewById(MResource.getId(app, id))).getText().toString();
    }

    private int iconColor(View view) {
        // The centre pixel is enough to tell the fetched icon from the fallback.
        Bitmap icon = ((BitmapDrawable) ((ImageView) view.findViewById(MResource.getId(app, "largeIcon"))).getDrawable()).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void clickDoesWhatThePushTypeSaysAndDxServiceDownloadsAndInstalls() throws Exception {
        // A launcher entry for the app, so that OPEN_MODE has an activity to resolve.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.pelrorel";
        launcher.activityInfo.name = "com.pelrorel.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pelrorel"), launcher);
        Notification shown = show(DxNotification.SHOW_MODE);
        assertEquals(Color.rgb(120, 120, 120), iconColor(shown.contentView.apply(app, null)));
        shown.contentIntent.send();
        // A SHOW_MODE click starts an intent with no action and no component, so it opens nothing.
        Intent nothing = shadowOf(app).getNextStartedActivity();
        assertNull(nothing.getAction());
        assertNull(nothing.getComponent());
        show(DxNotification.WEBSITE_MODE).contentIntent.send();
        assertEquals(HOST + "site", shadowOf(app).getNextStartedActivity().getDataString());
        show(DxNotification.OPEN_MODE).contentIntent.send();
        assertEquals("com.pelrorel.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The three-byte body DxService must save, checked below by a length of 3.
        Files.writeString(data.resolve("app.apk"), "apk");
        File file = new File(DxConstants.filePath, "app.apk");
        for (String type : new String[] {DxNotification.DOWNLOAD_MODE, DxNotification.INSTALL_MODE}) {
            show(type).contentIntent.send();
            Intent download = shadowOf(app).getNextStartedService();
            assertEquals(DxService.class.getName(), download.getComponent().getClassName());
            assertEquals(type, download.getStringExtra("pushType"));
            // Deleted before each run so the wait sees this run's download, not the last one.
            file.delete();
            Robolectric.buildService(DxService.class, download).create().startCommand(0, 1);
            waitFor(() -> file.length() == 3);
            Thread.sleep(100);
            // Only INSTALL_MODE starts the installer after the download; DOWNLOAD_MODE leaves the
            // activity queue empty.
            assertEquals(type.equals(DxNotification.INSTALL_MODE), shadowOf(app).peekNextStartedActivity() != null);
        }
        // The installer intent from the INSTALL_MODE pass, pointing at the saved file.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
    }
}
