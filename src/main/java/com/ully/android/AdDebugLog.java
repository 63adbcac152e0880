/*
 * Thin wrappers over android.util.Log; the logging methods do not consult isEnabled, so callers
 * check it.
 */
package com.ully.android;

import android.util.Log;

import java.util.Arrays;

public class AdDebugLog {

    private static final String TAG = "AdDebugLog";

    /** Debug output is switched on with "adb shell setprop log.tag.AdDebugLog DEBUG". */
    public static boolean isEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void log(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void print(String tag, Object... parts) {
        // Arrays.toString joins the parts as "[a, b, c]".
        Log.d(tag, Arrays.toString(parts));
    }
}
