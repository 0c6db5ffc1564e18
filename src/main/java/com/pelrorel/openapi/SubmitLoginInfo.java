/*
 * Builds the identity that every request carries and posts it to the login path. That identity is
 * a per-device id kept in the preferences, the package name and the manifest channel. The JSON
 * answer becomes an SdkConfig, or null on any failure. SubmitUserInfo extends the same body with
 * device fields, and MineAgent reuses getUserId and getPackageName for its reports.
 */
package com.pelrorel.openapi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.pelrorel.models.DxConstants;
import com.pelrorel.models.SdkConfig;
import com.pelrorel.utils.DxJsonUtil;
import com.pelrorel.utils.DxPreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class SubmitLoginInfo {
    private static final String TAG = "SubmitLoginInfo";

    protected Context mContext;

    public SubmitLoginInfo(Context mContext) {
        this.mContext = mContext;
    }

    /** The SDK config that the server answers, null when that fails */
    public SdkConfig submitLoginInfo() {
        try {
            // postJson yields null when the request fails, so null here means no answer rather
            // than a bad one.
            String result = DxJsonUtil.postJson(DxConstants.submitLoginInfoPath, userInfo().toString());
            if (result == null) {
                return null;
            }
            JSONObject config = new JSONObject(result);
            // getInt throws JSONException when any of the three keys is missing or not a number,
            // and the catch below turns that into null.
            return new SdkConfig(config.getInt("sdkId"), config.getInt("advId"), config.getInt("shangyongStatus"));
        } catch (JSONException e) {
            Log.d(TAG, "unreadable login answer: " + e);
            return null;
        }
    }

    /**
     * Shared by both submit paths. When the channel is null, org.json's put removes the key
     * instead of storing a null value.
     */
    protected JSONObject userInfo() throws JSONException {
        return new JSONObject().put("userId", getUserId()).put("packageName", getPackageName())
                .put("channel", getChannel());
    }

    /** This device's id: made once, then kept in the preferences */
    public String getUserId() {
        // The class lock stops two threads from both finding no id and storing different UUIDs. It
        // works across instances because each call builds its own helper.
        synchronized (SubmitLoginInfo.class) {
            DxPreferenceHelper helper = new DxPreferenceHelper(mContext);
            String userId = helper.getString("userId", null);
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                helper.putString("userId", userId);
            }
            return userId;
        }
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /** the app's channel, from its manifest's meta-data */
    public String getChannel() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all; a missing
            // DX_CHANNEL key also yields null.
            return info.metaData == null ? null : info.metaData.getString("DX_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
