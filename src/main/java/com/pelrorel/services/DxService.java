/*
 * Runs on IntentService's worker thread. It fetches the push's downloadLink into
 * DxConstants.filePath, naming the file after the link's last path segment. Only for INSTALL_MODE
 * does it then start the package installer on the saved file.
 */
package com.pelrorel.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.pelrorel.models.DxConstants;
import com.pelrorel.openapi.DxNotification;
import com.pelrorel.utils.DxJsonUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Downloads a push's file into DxConstants.filePath; for installMode then opens the installer */
public class DxService extends IntentService {
    private static final String TAG = "DxService";

    public DxService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String downloadLink = intent.getStringExtra("downloadLink");
        File dir = new File(DxConstants.filePath);
        // The result of mkdirs is ignored; if the directory can't be made, opening the
        // FileOutputStream fails and the catch below handles it.
        dir.mkdirs();
        // A link ending in /app.apk is saved as app.apk, replacing any earlier file of that name.
        File file = new File(dir, Uri.parse(downloadLink).getLastPathSegment());
        try {
            DxJsonUtil.copy(new URL(downloadLink).openStream(), new FileOutputStream(file));
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + downloadLink + " " + e);
            // Removes the partial file so no truncated package is left behind.
            file.delete();
            return;
        }
        if (DxNotification.INSTALL_MODE.equals(intent.getStringExtra("pushType"))) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Required because a service has no task of its own in which to start an activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        }
    }
}
