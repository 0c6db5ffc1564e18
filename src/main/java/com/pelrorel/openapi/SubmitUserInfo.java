/*
 * Adds Build.MODEL and the release version to the login body and posts it to the user-info path on
 * a new thread, so the caller never waits on the network.
 */
package com.pelrorel.openapi;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelrorel.models.DxConstants;
import com.pelrorel.utils.DxJsonUtil;

import org.json.JSONException;

public class SubmitUserInfo extends SubmitLoginInfo {

    public SubmitUserInfo(Context mContext) {
        super(mContext);
    }

    /** Sends this device's user info, on a thread of its own */
    public void submitUserInfo() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String info = userInfo().put("model", Build.MODEL)
                            .put("version", Build.VERSION.RELEASE).toString();
                    // The answer is ignored; a failed request only ends up logged inside postJson.
                    DxJsonUtil.postJson(DxConstants.submitUserInfoPath, info);
                } catch (JSONException e) {
                    Log.d("SubmitUserInfo", "submit failed: " + e);
                }
            }
        }.start();
    }
}
