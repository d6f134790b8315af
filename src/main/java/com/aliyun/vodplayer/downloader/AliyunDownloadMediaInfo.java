/*
 * Mutable record of one download item. DownloadFileUtils reads it to build the save path and to
 * store it as JSON. Status holds one of six states, while progress and downloadIndex record how
 * far a download got.
 */
package com.aliyun.vodplayer.downloader;

/**
 * 一个下载项: 视频、清晰度、格式、大小(字节)、时长(毫秒)、是否加密、保存路径和下载状态。
 */
public class AliyunDownloadMediaInfo {

    /**
     * Saved by constant name in the JSON record, so renaming a constant would no longer match
     * records already saved.
     */
    public enum Status {Prepare, Wait, Start, Stop, Complete, Error}

    private String vid;
    private String title;
    private String coverUrl;
    private String quality;
    private String format;
    /**
     * Size in bytes, saved under "size".
     */
    private int size;
    /**
     * Duration in milliseconds, saved under "duration".
     */
    private int duration;
    /**
     * Kept as an int 0 or 1, the same form as AliyunPlayAuth's encryption flag.
     */
    private int encripted;
    /**
     * Also the key of the saved preferences record, so changing it after saving leaves the old
     * record under the old key.
     */
    private String savePath;
    private int progress;
    /**
     * Not part of the saved JSON record.
     */
    private int downloadIndex;
    private Status status;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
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

    public void setFormat(String format) {
        this.format = format;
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

    /**
     * 1 for an encrypted stream, else 0.
     */
    public int isEncripted() {
        return encripted;
    }

    public void setEncripted(int encripted) {
        this.encripted = encripted;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The m3u8 segment a restarted download begins with.
     */
    public int getDownloadIndex() {
        return downloadIndex;
    }

    public void setDownloadIndex(int downloadIndex) {
        this.downloadIndex = downloadIndex;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }
}
