/*
 * Holds the request parameters for the GetVideoConfig action of one video as a string map.
 */
package com.aliyun.vodplayer.download.flow.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 点播 GetVideoConfig(视频的下载模式)的参数。
 */
public class VideoConfigParams {
    private final Map<String, String> map = new HashMap<>();

    public VideoConfigParams(String authInfo, String securityToken, String videoId) {
        map.put("Action", "GetVideoConfig");
        map.put("VideoId", videoId);
        map.put("AuthInfo", authInfo);
        map.put("SecurityToken", securityToken);
    }

    /**
     * Returns the live map, so changes made by the caller alter these parameters.
     */
    public Map<String, String> toMap() {
        return map;
    }
}
