package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ully.android.DeviceUtils;

/**
 * The device facts sent with ad and analytics requests, and the reporter of the device's fixed
 * properties.
 */
public class DeviceInfo {
    private static Context context;

    public static void init(Application application, Context context) {
        DeviceInfo.context = context;
    }

    /** Has the reporter report the device properties once. */
    public static void setReporter(Task reporter) {
        reporter.reportProperties();
    }

    public static String getDeviceId() {
        return DeviceUtils.getDeviceId(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }
}
