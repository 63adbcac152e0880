package com.quaberio.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

public class DeviceUtils {

    /** A tablet: the device's screen is at least "large". */
    public static boolean isPad() {
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
