/*
 * Base for Robolectric tests that starts the local push server before the first test and gives
 * each test helpers to inspect what the code under test did. The static data folder doubles as a
 * started flag, so later tests reuse the running server instead of binding its fixed port again.
 * Each test begins with an empty request log and the Robolectric application, whose preferences,
 * notifications and alarms the helpers read.
 */
package com.pelrorel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.PushServer;

/** Starts the stubs/ server once, on a temporary data folder. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static Path data;

    protected Application app;

    @Before
    public void startServer() throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("push-data");
            // The package folder starts empty, so push-list requests get "[]" and other files 404
            // until a test writes them here.
            Files.createDirectory(data.resolve("com.pelrorel"));
            PushServer.start(data);
        }
        // Clearing keeps requests() limited to what the current test caused.
        PushServer.requests.clear();
        app = RuntimeEnvironment.getApplication();
    }

    protected static List<String> requests(String part) {
        // Each entry is "method path query body", so part can match in any of them.
        return PushServer.requests.stream().filter(r -> r.contains(part)).collect(Collectors.toList());
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times 50 ms apart (about five seconds), then assertTrue fails the test
        // if the condition is still false.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("dx_push", Context.MODE_PRIVATE);
    }

    protected ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** the alarm set for the action, null when none is */
    static ScheduledAlarm alarm(Context context, String action) {
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Returns the first alarm whose pending intent carries this action.
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }
}
