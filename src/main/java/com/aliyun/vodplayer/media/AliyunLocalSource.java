/*
 * Plain holder of a local path or URL to play, with an optional cover path and title; nothing is
 * checked when set.
 */
package com.aliyun.vodplayer.media;

/**
 * 本地文件或网络地址的播放源。
 */
public class AliyunLocalSource {
    private String source;
    private String coverPath;
    private String title;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
