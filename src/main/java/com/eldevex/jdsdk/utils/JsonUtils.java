/*
 * Reads an int key, giving the default when it is absent or not a number.
 */
package com.eldevex.jdsdk.utils;

import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject json, String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }
}
