/*
 * Describes a video: id, title, cover URL, status, duration and a size per quality. Sizes sit in a
 * LinkedHashMap, so qualities come back in first-insertion order. Adding a quality again replaces
 * its size without moving it.
 */
package com.aliyun.vodplayer.media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频信息: 标题、封面、状态、时长(毫秒)和各清晰度的大小。
 */
public class AliyunMediaInfo {
    private String videoId;
    private String title;
    private String postUrl;
    private String status;
    private int duration;
    private final Map<String, Long> qualitySizes = new LinkedHashMap<>();

    public void addQuality(String quality, long size) {
        qualitySizes.put(quality, size);
    }

    public List<String> getQualities() {
        // Returns a copy, so changing the list does not affect this object.
        return new ArrayList<>(qualitySizes.keySet());
    }

    public long getSize(String quality) {
        Long size = qualitySizes.get(quality);
        // An unknown quality reports 0; for example getSize("4K") is 0 when only HD was added.
        return size != null ? size : 0;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
