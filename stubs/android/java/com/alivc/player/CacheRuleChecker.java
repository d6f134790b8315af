package com.alivc.player;

import android.text.TextUtils;

/**
 * Stand-in for the player engine's playing-cache rule: a media can be cached into the given folder
 * when its duration (ms) and size (bytes) are within the limits (seconds, MB); a URL can be cached
 * when it is an http(s) file, not a local path or an HLS playlist.
 */
public class CacheRuleChecker {
    private final String cachePath;
    private final int maxDurationS;
    private final long maxSizeMB;

    public CacheRuleChecker(String cachePath, int maxDurationS, long maxSizeMB) {
        this.cachePath = cachePath;
        this.maxDurationS = maxDurationS;
        this.maxSizeMB = maxSizeMB;
    }

    public boolean canCache(long durationMs, long size) {
        return !TextUtils.isEmpty(cachePath)
                && durationMs <= maxDurationS * 1000L
                && size <= maxSizeMB * 1024 * 1024;
    }

    public boolean canUrlCache(String url) {
        return !TextUtils.isEmpty(cachePath) && url != null
                && (url.startsWith("http://") || url.startsWith("https://"))
                && !url.contains(".m3u8");
    }
}
