/*
 * Decides which activities count for app-usage timing and which one is the main activity, using
 * manifest meta-data read once in the constructor. Activities flagged statics_app_timer fill the
 * timer set. The first activity flagged statics_app_main becomes the main activity, with the
 * launcher activity's class as the fallback. Both checks reject an activity whose intent has the
 * jump_from_wai extra set true.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ully.android.AdDebugLog;

import java.util.HashSet;
import java.util.Set;

public class AppTimerActivityFilter implements ActivityFilter {
    Set<String> timerActivities = new HashSet<>();
    String mainActivity;

    public AppTimerActivityFilter(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
            // Only activities that carry meta-data are considered, and each flag counts as false
            // when it is absent.
            for (ActivityInfo activityInfo : pi.activities) {
                if (activityInfo != null && activityInfo.metaData != null) {
                    if (activityInfo.metaData.getBoolean("statics_app_timer")) {
                        addTimerActivity(activityInfo.name);
                    }
                    if (mainActivity == null && activityInfo.metaData.getBoolean("statics_app_main")) {
                        mainActivity = activityInfo.name;
                    }
                }
            }
            // Runs only when no activity was flagged as main; without a launch intent,
            // mainActivity stays null and isMainActivity returns false.
            if (mainActivity == null) {
                Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
                if (intent != null && intent.getComponent() != null) {
                    mainActivity = intent.getComponent().getClassName();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isFromExternal(Activity activity) {
        return activity != null && hasJumpFlag(activity.getIntent());
    }

    public void addTimerActivity(String className) {
        timerActivities.add(className);
        AdDebugLog.log(Analytics.eventId, "[App时长统计,Activity过滤:" + className + "])");
    }

    @Override
    public boolean isTimerActivity(Activity activity) {
        // Matches by class name, so every instance of a listed class counts unless its intent
        // carries the extra.
        return activity != null && timerActivities.contains(activity.getComponentName().getClassName()) && !isFromExternal(activity);
    }

    public boolean hasJumpFlag(Intent intent) {
        return intent != null && intent.getBooleanExtra("jump_from_wai", false);
    }

    @Override
    public boolean isMainActivity(Activity activity) {
        return !TextUtils.isEmpty(mainActivity) && activity != null && mainActivity.equals(activity.getComponentName().getClassName()) && !isFromExternal(activity);
    }
}
