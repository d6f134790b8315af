/*
 * Reads VideoMeta from a play-auth answer through VideoBase's constructor and adds nothing to it.
 */
package com.aliyun.vodplayer.proxy.flow.playauth.model;

import com.aliyun.vodplayer.proxy.flow.playinfo.model.VideoBase;

import org.json.JSONObject;

/**
 * 播放凭证中携带的视频信息(VideoMeta)，字段同 VideoBase。
 */
public class VideoInfo extends VideoBase {
    public VideoInfo(JSONObject json) {
        super(json);
    }
}
