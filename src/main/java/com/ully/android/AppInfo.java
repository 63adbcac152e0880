/*
 * Returns this app's own PackageInfo through PackageUtils.
 */
package com.ully.android;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfo {

    public static PackageInfo getPackageInfo(Context context) {
        return PackageUtils.getPackageInfo(context, context.getPackageName());
    }
}
