/*
 * Parses the download mode from a service JSON answer into a holder that can only be read.
 */
package com.aliyun.vodplayer.proxy.download.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频的下载模式: "on-normal"、"on-encryption" 或 "off"。
 */
public class DownloadModeResponse {
    private String downloadMode;

    /**
     * Throws JSONException when DownloadMode is missing, so this method never returns a response
     * without a mode.
     */
    public static DownloadModeResponse fromJson(JSONObject json) throws JSONException {
        DownloadModeResponse response = new DownloadModeResponse();
        response.downloadMode = json.getString("DownloadMode");
        return response;
    }

    public String getDownloadMode() {
        return downloadMode;
    }
}
