package com.aliyun.vodplayer.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class EncodeUtils {
    /**
     * The decoded UTF-8 text, or null for null or text that is not Base64.
     */
    public static String getDecodeBase64(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // Bytes that are not valid UTF-8 become replacement characters instead of failing.
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
