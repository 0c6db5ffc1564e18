/*
 * Runs the whole SDK once as a host app would, printing what happens instead of asserting. It
 * covers a start with debug on, the heartbeat, a push alarm, the notification's text, its click
 * and the download. Robolectric only queues started services, so runStartedServices plays
 * Android's part after each step. The sleeps give the SDK's own threads time to finish.
 */
package com.pelrorel;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.pelrorel.models.DxConstants;
import com.pelrorel.openapi.DxInitializer;
import com.pelrorel.services.DxService;
import com.pelrorel.statistics.AlarmService;
import com.pelrorel.utils.MResource;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The start: plays the host app and Android under Robolectric, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept across calls so every AlarmService intent reaches the same instance, as with a running
     * service.
     */
    private ServiceController<AlarmService> alarmService;

    /** Android's part: runs the started services, AlarmService through one controller */
    private void runStartedServices() {
        Intent intent;
        // Drains the queue, including services that the handled ones start in turn.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("started: " + intent + " " + intent.getExtras());
            if (intent.getComponent().getClassName().equals(DxService.class.getName())) {
                // DxService gets a fresh instance built with each intent; the continue keeps that
                // intent from also reaching AlarmService.
                Robolectric.buildService(DxService.class, intent).create().startCommand(0, 1);
                continue;
            }
            if (alarmService == null) {
                alarmService = Robolectric.buildService(AlarmService.class).create();
            }
            alarmService.withIntent(intent).startCommand(0, 1);
        }
    }

    private void fireAlarm(String action) {
        // SdkTestBase.alarm finds the pending alarm for the action. Firing it only queues its
        // service, so the queue is drained right after.
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(SdkTestBase.alarm(app, action));
        runStartedServices();
    }

    @Test
    public void run() throws Exception {
        new DxInitializer(app, true).startMission();
        // A connected Wi-Fi network, so the push poll goes ahead; PushTest shows that without one
        // no request is made.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        Thread.sleep(3500);  // startMission starts the heartbeat three seconds later
        runStartedServices();
        System.out.println("SDK config stored: sdk=" + DxInitializer.CURRENT_SDK + " adv=" + DxInitializer.CURRENT_ADV
                + " shangyong=" + DxInitializer.CURRENT_SHANGYONG);

        fireAlarm(AlarmService.ACTION_HEARTBEAT);
        // The push alarm's action, the same string as PushTest's ACTION_PUSH.
        fireAlarm("com.pelrorel.services.AlarmService");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Thread.sleep(1000);  // the push arrives on a thread of its own
        // The push notification is posted with id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        View view = notification.contentView.apply(app, null);
        System.out.println("notification: " + ((TextView) view.findViewById(MResource.getId(app, "title"))).getText()
                + " / " + ((TextView) view.findViewById(MResource.getId(app, "content"))).getText());

        // Sending the click's PendingIntent queues DxService for a download-type push, and the
        // next drain runs it.
        notification.contentIntent.send();
        runStartedServices();
        // DxService names the file after the download link's last path segment, so this is where
        // the push's file lands.
        File download = new File(DxConstants.filePath, "levels.apk");
        Thread.sleep(1000);  // DxService downloads on a thread of its own
        System.out.println("downloaded: " + download + " (" + download.length() + " bytes)");
    }
}
