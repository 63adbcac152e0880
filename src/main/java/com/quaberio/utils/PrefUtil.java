/*
 * Reads and writes single values in one private SharedPreferences file named "pref_app"; every
 * call looks the file up again through getPref.
 */
package com.quaberio.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {

    /**
     * Missing keys read as null, 0 or false for the string, float and boolean getters.
     */
    public static String getString(Context context, String key) {
        return getPref(context).getString(key, null);
    }

    public static float getFloat(Context context, String key) {
        return getPref(context).getFloat(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {

        return getPref(context).getBoolean(key, false);
    }

    public static String getStringOrDefault(Context context, String key, String defaultString) {
        return getPref(context).getString(key, defaultString);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        getPref(context).edit().putString(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        getPref(context).edit().putFloat(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences("pref_app", Context.MODE_PRIVATE);
    }

}
