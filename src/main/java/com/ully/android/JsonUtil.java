package com.ully.android;

import org.json.JSONObject;

public class JsonUtil {

    /** JSON text of a map, collection, array or JSON value. */
    public static String toJsonString(Object value) {
        return String.valueOf(JSONObject.wrap(value));
    }
}
