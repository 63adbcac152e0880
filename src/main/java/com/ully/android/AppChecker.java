package com.ully.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppChecker {

    /** Whether this app was installed from the given installer package. */
    public static boolean checkSource(Context context, String installer) {
        return installer.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** Whether an installed app handles uris of the given scheme. */
    public static boolean checkScheme(Context context, String scheme) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.contains(":") ? scheme : scheme + "://"));
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean checkPackage(Context context, String packageName) {
        return PackageUtils.isInstalled(context, packageName);
    }
}
