package unnamed;

import android.content.Context;
import android.os.Build;

import com.ully.android.AppInfo;

/** Values of the four device properties StatsReporter logs, read once at start (see EventKeys). */
public class EventValues {
    private static String appVersion;

    public static void init(Context context) {
        appVersion = AppInfo.getPackageInfo(context) != null ? AppInfo.getPackageInfo(context).versionName : null;
    }

    public static String getFirst() {
        return appVersion;
    }

    public static String getSecond() {
        return Build.VERSION.RELEASE;
    }

    public static String getThird() {
        return Build.MODEL;
    }

    public static String getFourth() {
        return Build.BRAND;
    }
}
