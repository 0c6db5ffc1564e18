package com.pelrorel.utils;

import android.util.Log;

import com.pelrorel.models.DxInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DxJsonUtil {
    private static final String TAG = "DxJsonUtil";

    /** GETs the url: its body, null when the request fails */
    public static String getJsonString(String url) {
        return postJson(url, null);
    }

    /** POSTs the JSON (GETs when it is null): the answer's body, null when the request fails */
    public static String postJson(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream os = conn.getOutputStream();
                os.write(json.getBytes("UTF-8"));
                os.close();
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(conn.getInputStream(), bos);
            return bos.toString("UTF-8");
        } catch (Exception e) {
            Log.d(TAG, "request failed: " + url + " " + e);
            return null;
        }
    }

    /** Copies the stream to the end, then closes both */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.close();
        is.close();
    }

    /** The last, newest push of the JSON array, null when it can't be read */
    public static DxInfo getPushInfo(String json) {
        try {
            JSONArray pushes = new JSONArray(json);
            if (pushes.length() == 0) {
                return null;
            }
            JSONObject push = pushes.getJSONObject(pushes.length() - 1);
            return new DxInfo(push.getString("type"), push.optString("title"), push.optString("content"),
                    push.optString("iconLink"), push.optString("websiteLink"), push.optString("downloadLink"),
                    push.optString("advice"), (float) push.getDouble("nextPush"));
        } catch (JSONException e) {
            Log.d(TAG, "unreadable push answer: " + e);
            return null;
        }
    }
}
