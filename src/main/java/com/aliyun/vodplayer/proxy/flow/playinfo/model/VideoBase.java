/*
 * Reads a video's id, title, status and cover URL from JSON at construction and keeps them
 * unchanged. Each key is read with optString, so a missing one gives an empty string rather than
 * an error.
 */
package com.aliyun.vodplayer.proxy.flow.playinfo.model;

import org.json.JSONObject;

/**
 * 视频基本信息: id、标题、状态和封面。
 */
public class VideoBase {
    private final String videoId;
    private final String title;
    private final String status;
    private final String postUrl;

    public VideoBase(JSONObject json) {
        videoId = json.optString("VideoId");
        title = json.optString("Title");
        status = json.optString("Status");
        // The cover is read from CoverURL but exposed as getPostUrl.
        postUrl = json.optString("CoverURL");
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getPostUrl() {
        return postUrl;
    }
}
