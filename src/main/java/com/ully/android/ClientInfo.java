/*
 * Collects the package name, OS API level, device model and brand into a JSON object.
 */
package com.ully.android;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {

    public static JSONObject build(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("package_name", context.getPackageName());
        // SDK_INT is the numeric API level, not the release name.
        info.put("os_version", Build.VERSION.SDK_INT);
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        return info;
    }
}
