package com.aliyun.vodplayer.utils;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * The value as text, or null when the key is missing.
     */
    public static String getString(JSONObject json, String key) {
        // A present key gives optString's text form, so numbers and booleans come back as text.
        return json.has(key) ? json.optString(key) : null;
    }
}
