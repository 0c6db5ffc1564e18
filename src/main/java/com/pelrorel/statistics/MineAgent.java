/*
 * Keeps the statistics state in the preferences: the session start, the last heartbeat time, the
 * channel and a JSON array of queued events. AlarmService drives it. ensureInit opens a session
 * and schedules its expiry check, onSessionExpired turns a finished session into a queued event,
 * and sendHeartbeat and uploadEvent post through report on threads of their own. Queue edits are
 * synchronized on the class, while uploads hold UPLOAD_LOCK so a slow request never blocks
 * queuing.
 */
package com.pelrorel.statistics;

import android.content.Context;
import android.util.Log;

import com.pelrorel.models.DxConstants;
import com.pelrorel.openapi.SubmitLoginInfo;
import com.pelrorel.utils.DxJsonUtil;
import com.pelrorel.utils.DxPreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The statistics agent: heartbeats and sessions, reported to DxConstants.staticsUrl, kept in the preferences */
public class MineAgent {
    private static final String TAG = "MineAgent";

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static final long SESSION_TIMEOUT = 30 * 60 * 1000;
    /** held while events are sent, so that the queue's lock (the class) stays free */
    private static final Object UPLOAD_LOCK = new Object();

    public static void setChannel(Context context, String channel) {
        new DxPreferenceHelper(context).putString("mine-channel", channel);
    }

    /** Opens a session when none is open, and sets the alarm that checks its expiry */
    public static void ensureInit(Context context) {
        DxPreferenceHelper helper = new DxPreferenceHelper(context);
        // A start of 0 means no session is open; onSessionExpired writes 0 back, so the next call
        // opens a new session.
        if (helper.getLong("mine-session-start", 0) == 0) {
            helper.putLong("mine-session-start", System.currentTimeMillis());
            AlarmService.scheduleAlarm(context, SESSION_TIMEOUT, AlarmService.ACTION_APPLICATION_SESSION_EXPIRED);
        }
    }

    public static boolean isHeartbeatExpired(Context context) {
        long last = new DxPreferenceHelper(context).getLong("mine-last-heartbeat", 0);
        // 0 means no heartbeat has ever succeeded, which counts as expired, so the first check
        // sends one.
        return last == 0 || System.currentTimeMillis() - last >= AlarmService.HEARTBEAT_CHECK_PERIOD;
    }

    public static void sendHeartbeat(final Context context) {
        new Thread() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                if (report(context, "heartbeat", time, null)) {
                    // The time is stored only after the server answered, so a failed send stays
                    // expired and is retried on the next check. The stored value is the time taken
                    // before the request.
                    new DxPreferenceHelper(context).putLong("mine-last-heartbeat", time);
                }
            }
        }.start();
    }

    public static boolean isSessionExpired(Context context) {
        long start = new DxPreferenceHelper(context).getLong("mine-session-start", 0);
        // Unlike the heartbeat, a start of 0 is never expired, since no session is open; a start
        // of 1000 is long past and counts as expired.
        return start != 0 && System.currentTimeMillis() - start >= SESSION_TIMEOUT;
    }

    /** Closes the session and queues it as an event */
    public static synchronized void onSessionExpired(Context context) {
        DxPreferenceHelper helper = new DxPreferenceHelper(context);
        try {
            // A missing queue reads as an empty array.
            JSONArray events = new JSONArray(helper.getString("mine-events", "[]"));
            events.put(new JSONObject().put("type", "session")
                    .put("start", helper.getLong("mine-session-start", 0)).put("end", System.currentTimeMillis()));
            helper.putString("mine-events", events.toString());
            // Resetting to 0 closes the session. Both writes run under the class lock, so
            // dropEvents can't interleave with them.
            helper.putLong("mine-session-start", 0);
        } catch (JSONException e) {
            Log.d(TAG, "session not queued: " + e);
        }
    }

    /** Sends the queued events, one upload at a time, and drops them once the server took them */
    public static void uploadEvent(final Context context) {
        new Thread() {
            @Override
            public void run() {
                synchronized (UPLOAD_LOCK) {
                    try {
                        JSONArray events = new JSONArray(new DxPreferenceHelper(context).getString("mine-events", "[]"));
                        // Nothing is sent when the queue is empty. On a failed report the events
                        // stay queued for a later upload.
                        if (events.length() > 0 && report(context, "events", System.currentTimeMillis(), events)) {
                            // Passes only the number sent, so events queued by onSessionExpired
                            // during the request survive.
                            dropEvents(context, events.length());
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "events not sent: " + e);
                    }
                }
            }
        }.start();
    }

    /** drops the events that were sent; those queued meanwhile stay */
    private static synchronized void dropEvents(Context context, int count) throws JSONException {
        DxPreferenceHelper helper = new DxPreferenceHelper(context);
        JSONArray events = new JSONArray(helper.getString("mine-events", "[]"));
        JSONArray left = new JSONArray();
        // Skips the first count entries, which are the ones uploaded. With 3 sent and a fourth
        // queued since, only the fourth is kept.
        for (int i = count; i < events.length(); i++) {
            left.put(events.get(i));
        }
        helper.putString("mine-events", left.toString());
    }

    private static boolean report(Context context, String type, long time, JSONArray events) {
        SubmitLoginInfo info = new SubmitLoginInfo(context);
        try {
            JSONObject report = new JSONObject().put("type", type).put("userId", info.getUserId())
                    .put("packageName", info.getPackageName())
                    .put("channel", new DxPreferenceHelper(context).getString("mine-channel", null))
                    .put("time", time).put("events", events);
            // Any answer body counts as success; the body itself is not read. For a heartbeat,
            // events is null, so put leaves the key out.
            return DxJsonUtil.postJson(DxConstants.staticsUrl, report.toString()) != null;
        } catch (JSONException e) {
            return false;
        }
    }
}
