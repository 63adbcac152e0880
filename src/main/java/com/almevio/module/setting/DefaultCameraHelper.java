/*
 * Decides whether this app is the default handler for the secure still-image camera intent, and
 * tries to make it so. isDefaultCamera needs two checks to agree: the last chosen activity, read
 * through a hidden platform interface by reflection, and the normal package manager resolution.
 * setAsDefaultCamera records this app's CameraActivity as the last choice through the same hidden
 * interface. It then always starts DefaultSetCameraActivity so the system chooser can confirm the
 * choice.
 */
package com.almevio.module.setting;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.almevio.module.camera.controller.CameraActivity;

import java.lang.reflect.Method;

public class DefaultCameraHelper {
    // Reads the activity last chosen for the secure camera intent through the hidden IPackageManager API
    @SuppressLint("WrongConstant")
    private static String getLastChosenPackage(Context context) {
        ContentResolver resolver = context.getContentResolver();

        Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        cameraIntent.setComponent(null);
        cameraIntent.setFlags(cameraIntent.getFlags() & ~Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            Class<?> clazz = Class.forName("android.app.AppGlobals");
            ResolveInfo info = null;
            // AppGlobals.getPackageManager is static, so invoke ignores the class object passed as
            // its receiver.
            Object pm = clazz.getMethod("getPackageManager").invoke(clazz);
            Method method = Class.forName("android.content.pm.IPackageManager").getMethod("getLastChosenActivity", Intent.class, String.class, int.class);
            info = (ResolveInfo) method.invoke(pm, cameraIntent, cameraIntent.resolveTypeIfNeeded(resolver), PackageManager.MATCH_DEFAULT_ONLY);
            // Any failure returns "", so isDefaultCamera reports false. This includes no recorded
            // choice, where info is null and the field access throws.
            return info.activityInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isDefaultCamera(Context context) {
        String lastChosenPackage = getLastChosenPackage(context);
        String packageName = context.getPackageName();
        boolean isDefaultCamera = TextUtils.equals(packageName, lastChosenPackage);
        // Both checks must hold. A recorded last choice alone does not make this app the default
        // if plain resolution picks another activity or falls back to the chooser.
        return isDefaultCamera && isResolvedToThisApp(context);
    }

    @SuppressLint("WrongConstant")
    public static void setAsDefaultCamera(Context context) {
        // The choice is written only when the app is not already the default; either way, the
        // chooser activity is launched afterwards.
        if (!isDefaultCamera(context)) {
            Intent cameraIntent = new Intent();
            cameraIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
            try {
                String resolveType = cameraIntent.resolveTypeIfNeeded(context.getContentResolver());
                IntentFilter filter = new IntentFilter();
                filter.addAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
                Class<?> clazz = Class.forName("android.app.AppGlobals");
                Object pm = clazz.getMethod("getPackageManager").invoke(clazz);
                Method method = Class.forName("android.content.pm.IPackageManager").getMethod("setLastChosenActivity", Intent.class, String.class, int.class, IntentFilter.class, int.class, ComponentName.class);
                // Records this app's CameraActivity as the chosen handler for a filter on the
                // secure camera action. Any failure is caught, and the flow still goes on to the
                // chooser.
                method.invoke(pm, cameraIntent, resolveType, PackageManager.MATCH_DEFAULT_ONLY, filter, 1081344, new ComponentName(context, CameraActivity.class));
            } catch (Exception e) {
                new StringBuilder("error message: ").append(e.getMessage());
            }
        }

        Intent intent = new Intent(context, DefaultSetCameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static boolean isResolvedToThisApp(Context context) {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
        try {
            // resolveActivity returns the single default match, or the system's own chooser
            // activity when no default exists. Comparing package names therefore tells whether
            // this app wins.
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                return TextUtils.equals(context.getPackageName(), packageName);
            }
        } catch (Exception e) {
        }
        return false;
    }

}
