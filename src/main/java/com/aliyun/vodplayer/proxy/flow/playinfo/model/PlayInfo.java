/*
 * Parses one PlayInfoList entry into a stream description. parse reads every field with a default,
 * so missing keys give empty strings, 0 or false rather than errors. The video id is not in the
 * entry, so callers set it afterwards.
 */
package com.aliyun.vodplayer.proxy.flow.playinfo.model;

import org.json.JSONObject;

/**
 * 一路播放流: 地址、清晰度、格式、大小(字节)、时长(毫秒)、码率和加密信息。
 */
public class PlayInfo {
    private String url;
    private String quality;
    private String format;
    private int size;
    private int duration;
    private double bitrate;
    private boolean encrypted;
    private String rand;
    private String plaintext;
    private String videoId;

    /**
     * One entry of the service's PlayInfoList; its Duration is given in seconds.
     */
    public static PlayInfo parse(JSONObject json) {
        PlayInfo info = new PlayInfo();
        info.url = json.optString("PlayURL");
        info.quality = json.optString("Definition");
        info.format = json.optString("Format");
        // A missing Size gives 0.
        info.size = json.optInt("Size");
        // Seconds become ms and the fraction is truncated: 12.5 gives 12500, and 1.0004 gives
        // 1000.
        info.duration = (int) (json.optDouble("Duration", 0) * 1000);
        info.bitrate = json.optDouble("Bitrate", 0);
        // Only an Encrypt of exactly 1 counts as encrypted; a missing key reads as 0, which is not
        // encrypted.
        info.encrypted = json.optInt("Encrypt") == 1;
        info.rand = json.optString("Rand");
        info.plaintext = json.optString("Plaintext");
        return info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getFormat() {
        return format;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getBitrate() {
        return bitrate;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public String getRand() {
        return rand;
    }

    public String getPlaintext() {
        return plaintext;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
