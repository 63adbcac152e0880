package com.ully.android;

import android.content.Context;

/** In-memory holder of the device ids found by the app at start (ad id and generated vid). */
public class DeviceIdStore {

    private static volatile String aid;
    private static volatile String vid;

    public static String getAid(Context context) {
        return aid;
    }

    public static void setAid(Context context, String value) {
        aid = value;
    }

    public static String getVid(Context context) {
        return vid;
    }

    public static void setVid(Context context, String value) {
        vid = value;
    }
}
