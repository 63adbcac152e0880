/*
 * Checks each permission from getRequiredPermissions and requests only the ones not yet granted,
 * using request code REQUEST_PERMISSIONS. Each request leads to exactly one onPermissionResult
 * call. When nothing is missing, that call happens inside super.onCreate, before any subclass code
 * that follows the super call.
 */
package com.quaberio.base;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for getRequiredPermissions() when the page is created. onPermissionResult(true) comes
 * within onCreate when all are already granted, else after the user has answered; on a denial
 * the tip string is shown.
 */
public abstract class OnePermissionActivity extends OneActivity {

    private static final int REQUEST_PERMISSIONS = 1;

    protected final Handler handler = new Handler(Looper.getMainLooper());

    @NonNull
    protected abstract List<String> getRequiredPermissions();

    protected abstract int getPermissionTipRes();

    protected abstract void onPermissionResult(boolean allGranted);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> missing = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // An empty permission list counts as all granted.
        if (missing.isEmpty()) {
            onPermissionResult(true);
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are left to the superclass.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An interrupted request comes back with no results: nothing was granted.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single denial among several permissions makes the whole result false.
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (!allGranted) {
            // Toast.makeText takes getPermissionTipRes as a string resource id.
            Toast.makeText(this, getPermissionTipRes(), Toast.LENGTH_LONG).show();
        }
        onPermissionResult(allGranted);
    }
}
