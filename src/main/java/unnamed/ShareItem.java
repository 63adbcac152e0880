/*
 * Builds share targets either from an installed package or from a resolved activity. The icon and
 * label are loaded through the PackageManager when the item is made, so binding needs no further
 * lookups.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

/**
 * One target on the share page: the app's package, the activity to send to (empty: the app
 * chooses), its icon and label.
 */
public class ShareItem {
    public final String packageName;
    public final String activityName;
    public final Drawable icon;
    public final String label;

    public ShareItem(String packageName, String activityName, Drawable icon, String label) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.icon = icon;
        this.label = label;
    }

    public static ShareItem fromPackageInfo(Context context, PackageInfo info) {
        PackageManager pm = context.getPackageManager();
        // The empty activity name marks a package-level target; ShareHelper.shareToApp then sends
        // with setPackage and lets the app pick its own activity.
        return new ShareItem(info.packageName, "", info.applicationInfo.loadIcon(pm),
                String.valueOf(info.applicationInfo.loadLabel(pm)));
    }

    public static ShareItem fromResolveInfo(Context context, ResolveInfo info) {
        PackageManager pm = context.getPackageManager();
        // The exact activity is kept here, so the share is sent to it through setClassName.
        return new ShareItem(info.activityInfo.packageName, info.activityInfo.name, info.loadIcon(pm),
                String.valueOf(info.loadLabel(pm)));
    }
}
