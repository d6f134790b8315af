package com.alivc.player;

import android.content.Context;

/**
 * Stand-in for the player engine's error codes: the codes the library reports, each with its text.
 */
public enum AliyunErrorCode {
    ALIVC_ERR_NO_NETWORK(4001, "网络不可用"),
    ALIVC_ERROR_NO_INPUTFILE(4003, "没有设置播放源"),
    ALIVC_ERR_REQUEST_ERROR(4004, "服务端返回错误"),
    ALIVC_ERR_DATA_ERROR(4005, "服务端返回数据错误"),
    ALIVC_ERROR_PLAYAUTH_PARSE_FAILED(4006, "播放凭证解析失败"),
    ALIVC_ERR_DOWNLOAD_NO_PERMISSION(4101, "没有下载权限"),
    ALIVC_ERR_DOWNLOAD_NO_MATCH(4102, "没有可下载的清晰度"),
    ALIVC_ERR_DOWNLOAD_NO_ENCRYPT_FILE(4103, "缺少加密校验文件");

    private final int code;
    private final String description;

    AliyunErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription(Context context) {
        return description;
    }
}
