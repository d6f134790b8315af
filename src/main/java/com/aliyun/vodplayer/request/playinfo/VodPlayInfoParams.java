/*
 * Builds the GetPlayInfo parameter map once, at construction.
 */
package com.aliyun.vodplayer.request.playinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 点播 GetPlayInfo 的参数。
 */
public class VodPlayInfoParams {
    private final Map<String, String> map = new HashMap<>();

    public VodPlayInfoParams(String videoId, String authInfo, String securityToken, String playDomain, String encryptRand) {
        map.put("Action", "GetPlayInfo");
        map.put("VideoId", videoId);
        map.put("AuthInfo", authInfo);
        map.put("SecurityToken", securityToken);
        map.put("PlayDomain", playDomain);
        map.put("Rand", encryptRand);
    }

    /**
     * Returns the live map, not a copy, which is how MtsPlayInfoParams edits it; null values stay
     * in the map, and RequestSigner skips them when signing.
     */
    public Map<String, String> toMap() {
        return map;
    }
}
