/*
 * Holds the source of one playback in four slots, one per source type: local file or URL, vid
 * source, vid with STS, or play auth. The slots are independent, so setting one does not clear the
 * others, and the reader decides which slot to use.
 */
package com.aliyun.vodplayer.proxy;

import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.media.AliyunVidSts;

/**
 * 一次播放的数据源，交给对应的播放流程。
 */
public class DataSourceProxy {
    private AliyunLocalSource localSource;
    private AliyunVidSource vidSource;
    private AliyunVidSts vidSts;
    private AliyunPlayAuth playAuth;

    public AliyunLocalSource getLocalSource() {
        return localSource;
    }

    public void setLocalSource(AliyunLocalSource localSource) {
        this.localSource = localSource;
    }

    public AliyunVidSource getVidSource() {
        return vidSource;
    }

    public void setVidSource(AliyunVidSource vidSource) {
        this.vidSource = vidSource;
    }

    public AliyunVidSts getVidSts() {
        return vidSts;
    }

    public void setVidSts(AliyunVidSts vidSts) {
        this.vidSts = vidSts;
    }

    public AliyunPlayAuth getPlayAuth() {
        return playAuth;
    }

    public void setPlayAuth(AliyunPlayAuth playAuth) {
        this.playAuth = playAuth;
    }
}
