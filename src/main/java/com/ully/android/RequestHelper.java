/*
 * Builds the parts of a server request: a JSON object of app and device fields, headers, and a
 * form-typed body.
 */
package com.ully.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestHelper {

    /**
     * The payload string is sent as given under this type, so callers must pass text that is
     * already form-encoded.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    public static JSONObject buildBasicParams(Context context, PackageInfo packageInfo, String channel,
                                              String deviceId, String osVersion, String model, String brand) throws JSONException {
        JSONObject basic = new JSONObject();
        basic.put("package_name", context.getPackageName());
        // With no PackageInfo the version fields are left out rather than sent empty.
        if (packageInfo != null) {
            basic.put("version_code", packageInfo.versionCode);
            basic.put("version_name", packageInfo.versionName);
        }
        // JSONObject.put with a null value removes the key, so a null channel, device id or other
        // field is left out of the object.
        basic.put("channel", channel);
        basic.put("device_id", deviceId);
        basic.put("os_version", osVersion);
        basic.put("model", model);
        basic.put("brand", brand);
        return basic;
    }

    /** The signing headers of the server are not known here: none is added. */
    public static Headers buildHeaders(String payload, boolean signed) {
        return new Headers.Builder().build();
    }

    public static RequestBody buildBody(String payload) {
        return RequestBody.create(FORM, payload);
    }
}
