/*
 * Holds one downloadable stream's URL, source key, circle count and the AliyunDownloadMediaInfo
 * shown to callers. Each field is set and read through plain accessors with no checks, so it stays
 * null or 0 until set.
 */
package com.aliyun.vodplayer.proxy.download.model;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

/**
 * 一路可下载的流: 下载地址、解密用的 key 和循环次数，以及给调用者的下载信息。
 */
public class DownloadMediaInfo {
    private String url;
    private String sourceKey;
    private int circleCount;
    private AliyunDownloadMediaInfo mediaInfo;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public void setSourceKey(String sourceKey) {
        this.sourceKey = sourceKey;
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    public AliyunDownloadMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(AliyunDownloadMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
