package com.ully.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a start-up config given as JSON text. Text that is empty or not a JSON object gives an
 * empty config.
 */
public class ValueParser {

    public static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
