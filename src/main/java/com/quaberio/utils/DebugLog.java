package com.quaberio.utils;

import android.util.Log;

import com.ully.android.AdDebugLog;

public class DebugLog {
    /**
     * Starts at 5 when AdDebugLog.isEnabled() is true, otherwise at 0. A level of 0 silences
     * both methods.
     */
    private static int logLevel = AdDebugLog.isEnabled() ? 5 : 0;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int loglevel) {
        DebugLog.logLevel = loglevel;
    }

    public static void logDebug(String tag, String message) {
        if (getLogLevel() >= 1)
            Log.d(tag, message);
    }

    /**
     * Error output needs level 4 or higher, while debug output needs only level 1.
     */
    public static void logError(String tag, String message) {
        if (getLogLevel() >= 4)
            Log.e(tag, message);
    }

}
