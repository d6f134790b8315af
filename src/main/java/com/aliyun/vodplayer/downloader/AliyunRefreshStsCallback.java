/*
 * A download calls this to get new STS credentials for the item's vid, quality, format, title and
 * encryption flag.
 */
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunVidSts;

/**
 * 下载开始时向调用者要新的 STS 凭证(在下载线程中调用)。
 */
public interface AliyunRefreshStsCallback {
    AliyunVidSts refreshSts(String vid, String quality, String format, String title, boolean encript);
}
