/*
 * Returns the vid held in DeviceIdStore, which is null until setVid is called.
 */
package com.ully.android;

import android.content.Context;

public class DeviceUtils {

    public static String getDeviceId(Context context) {
        return DeviceIdStore.getVid(context);
    }
}
