/*
 * Callbacks a download item goes through: waiting, started, progress in percent, stopped,
 * completed, failed with code and request id, and an updated m3u8 index.
 */
package com.aliyun.vodplayer.downloader;

/**
 * 下载任务的状态回调(主线程)。
 */
public interface AliyunDownloadInfoListener {
    void onWait(AliyunDownloadMediaInfo info);

    void onStart(AliyunDownloadMediaInfo info);

    void onProgress(AliyunDownloadMediaInfo info, int percent);

    void onStop(AliyunDownloadMediaInfo info);

    void onCompletion(AliyunDownloadMediaInfo info);

    void onError(AliyunDownloadMediaInfo info, int code, String msg, String requestId);

    void onM3u8IndexUpdate(AliyunDownloadMediaInfo info, int index);
}
