package com.ully.android;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppUtils {

    /** The app's version code, or defValue when the package cannot be read. */
    public static int getVersionCode(Context context, long defValue) {
        PackageInfo info = AppInfo.getPackageInfo(context);
        return info != null ? info.versionCode : (int) defValue;
    }
}
