package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * Shares a picture with other apps through ACTION_SEND. Used as a single object
 * (ShareHelper.INSTANCE) and through its static helpers.
 */
public class ShareHelper {
    public static final ShareHelper INSTANCE = new ShareHelper();

    /** Apps offered first on the share page when they are installed. */
    private static final String[] PACKAGE_NAMES = {
            "com.instagram.android",
            "com.whatsapp",
            "com.facebook.katana",
            "com.facebook.orca",
            "com.twitter.android",
            "com.snapchat.android"
    };

    private ShareHelper() {
    }

    private static Intent imageIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The activities that accept a shared picture.
     */
    public static List<ResolveInfo> resolveList(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    public static String[] packageNames() {
        return PACKAGE_NAMES;
    }

    /**
     * Stands for the "More" item, which opens the system's share chooser.
     */
    public static String morePackageName() {
        return "more";
    }

    public static void shareToSystem(Activity activity, Uri uri) {
        activity.startActivity(Intent.createChooser(imageIntent(uri), null));
    }

    /**
     * Shares to one app: to the named activity, or to the app's own choice when none is named.
     */
    public static void shareToApp(Activity activity, String packageName, String activityName, Uri uri) {
        Intent intent = imageIntent(uri);
        if (TextUtils.isEmpty(activityName)) {
            intent.setPackage(packageName);
        } else {
            intent.setClassName(packageName, activityName);
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            shareToSystem(activity, uri);
        }
    }

    public void share(Context context, Uri uri, String title) {
        Intent chooser = Intent.createChooser(imageIntent(uri), title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
