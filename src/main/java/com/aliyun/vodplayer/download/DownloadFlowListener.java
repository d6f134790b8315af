/*
 * Receives either the list of downloadable items or an error code, reason and service request id.
 */
package com.aliyun.vodplayer.download;

import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;

import java.util.List;

/**
 * 获取可下载清晰度列表的回调。
 */
public interface DownloadFlowListener {
    void onSuccess(List<AliyunDownloadMediaInfo> medialist);

    void onFail(int code, String reason, String requestId);
}
