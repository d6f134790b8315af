/*
 * A download calls this to get a new play auth for the item's vid, quality, format, title and
 * encryption flag.
 */
package com.aliyun.vodplayer.downloader;

import com.aliyun.vodplayer.media.AliyunPlayAuth;

/**
 * 下载开始时向调用者要一个新的播放凭证(在下载线程中调用)。
 */
public interface AliyunRefreshPlayAuthCallback {
    AliyunPlayAuth refreshPlayAuth(String vid, String quality, String format, String title, boolean encript);
}
