package com.zalritor.video_maker.checker;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Tells whether the app is still without permission to read external storage.
 */
public class StorageChecker {

    private Context context;

    public StorageChecker(Context context) {
        this.context = context;
    }

    /**
     * True while READ_EXTERNAL_STORAGE is not granted.
     */
    public boolean isPermissionMissing() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED;
    }
}
