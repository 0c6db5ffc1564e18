/*
 * Checks DxInitializer's start against the stub server, under SdkTestBase's setup. It covers the
 * stored debug flag, timings, package and class name, and the user-info post. It also covers the
 * SDK config from the login answer, its fallback to the stored config, and what startMission hands
 * to MineAgent and AlarmService.
 */
package com.pelrorel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrorel.models.DxConstants;
import com.pelrorel.openapi.DxInitializer;
import com.pelrorel.statistics.AlarmService;

import java.nio.file.Files;

import org.junit.Test;

public class DxInitializerTest extends SdkTestBase {

    @Test
    public void startKeepsDebugFlagTimingsAndAppThenReportsTheUser() throws Exception {
        new DxInitializer(app);
        assertEquals(false, prefs().getBoolean("debugMode", true));
        // The two-argument form stores true; the asserts after it show that debug mode makes the
        // current timings equal the virtual ones.
        new DxInitializer(app, true);
        assertEquals(true, prefs().getBoolean("debugMode", false));
        assertEquals(DxConstants.VIRTUAL_TIME, DxConstants.CURRENT_TIME);
        assertEquals(DxConstants.DELAY_VIRTUAL, DxConstants.DELAY_CURRENT, 0f);
        assertEquals(DxConstants.VIRTUAL_HEARTBEAT_PEROID, DxConstants.CURRENT_PEROID);
        assertEquals("com.pelrorel", prefs().getString("packageName", null));
        assertEquals(app.getClass().getName(), prefs().getString("className", null));

        // Two posts are awaited because this test builds two initializers, and each sends user
        // info.
        waitFor(() -> requests("POST /server/SubmitUserInfoServlet").size() == 2);
        String info = requests("SubmitUserInfoServlet").get(0);
        // Key order is asserted literally, so reordering the puts in userInfo or submitUserInfo
        // breaks this check.
        assertTrue(info, info.contains("\"userId\":\"" + prefs().getString("userId", null) + "\",\"packageName\":\"com.pelrorel\","
                + "\"channel\":\"pelrorel\",\"model\":\"robolectric\""));
    }

    @Test
    public void loginAnswerSetsAndStoresTheConfigThatStaysWhenTheServerFails() throws Exception {
        // The stub server answers the login from this file; the asserts below map sdkId 102, advId
        // 201 and status 0 to SDK_MM, ADV_GUANGDIANTONG and SHANGYONG_OPEN.
        Files.writeString(data.resolve("com.pelrorel/config.json"), "{\"sdkId\":102,\"advId\":201,\"shangyongStatus\":0}");
        new DxInitializer(app);
        waitFor(() -> DxInitializer.CURRENT_SHANGYONG == DxConstants.SHANGYONG_OPEN);
        assertEquals(DxConstants.SDK_MM, DxInitializer.CURRENT_SDK);
        assertEquals(DxConstants.ADV_GUANGDIANTONG, DxInitializer.CURRENT_ADV);

        // a later start, which the server answers none, loads the stored config
        Files.delete(data.resolve("com.pelrorel/config.json"));
        // Resetting the statics to -1 proves the values read below come from the stored config,
        // not from the first run.
        DxInitializer.CURRENT_SDK = DxInitializer.CURRENT_ADV = DxInitializer.CURRENT_SHANGYONG = -1;
        new DxInitializer(app);
        waitFor(() -> requests("SubmitLoginInfoServlet").size() == 2);
        // The request alone having arrived isn't enough; the sleep gives the empty answer time to
        // be handled before the fields are read.
        Thread.sleep(200);
        assertEquals(DxConstants.SDK_MM, DxInitializer.CURRENT_SDK);
        assertEquals(DxConstants.SHANGYONG_OPEN, DxInitializer.CURRENT_SHANGYONG);
    }

    @Test
    public void startMissionHandsOnTheChannelAndStartsTheHeartbeat() throws Exception {
        new DxInitializer(app).startMission();
        assertEquals("pelrorel", prefs().getString("mine-channel", null));
        // The service is started asynchronously, so the test polls for it.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals(AlarmService.ACTION_HEARTBEAT, started.getAction());
    }
}
