/*
 * Turns a play-auth credential into its parts. fromPlayAuth Base64-decodes the credential and
 * hands the JSON to parse. parse copies the temporary keys, token, AuthInfo, region, play domain
 * and optional VideoMeta into a new instance that is read through getters. A JSON failure in
 * fromPlayAuth gives null rather than an exception.
 */
package com.aliyun.vodplayer.proxy.flow.playauth.model;

import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.EncodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析后的播放凭证: 临时 AccessKey、STS token、AuthInfo、区域、播放域名和视频信息。
 */
public class PlayAuthInfo {
    private String akId;
    private String akSecret;
    private String token;
    private String authInfo;
    private String region;
    private String playDomain;
    private VideoInfo videoInfo;

    public static PlayAuthInfo parse(JSONObject json) throws JSONException {
        PlayAuthInfo info = new PlayAuthInfo();
        // AccessKeyId, AccessKeySecret, SecurityToken and Region are required: getString throws
        // JSONException if one is missing, whereas AuthInfo and PlayDomain fall back to an empty
        // string.
        info.akId = json.getString("AccessKeyId");
        info.akSecret = json.getString("AccessKeySecret");
        info.token = json.getString("SecurityToken");
        info.authInfo = json.optString("AuthInfo");
        info.region = json.getString("Region");
        info.playDomain = json.optString("PlayDomain");
        JSONObject meta = json.optJSONObject("VideoMeta");
        // Without VideoMeta, the video info stays null.
        if (meta != null) {
            info.videoInfo = new VideoInfo(meta);
        }
        return info;
    }

    /**
     * The credential is Base64 of the JSON above; null when it does not decode or parse.
     */
    public static PlayAuthInfo fromPlayAuth(AliyunPlayAuth playAuth) {
        // A null playAuth gives null without any decoding.
        String json = playAuth != null ? EncodeUtils.getDecodeBase64(playAuth.getPlayAuth()) : null;
        try {
            return json != null ? parse(new JSONObject(json)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAkId() {
        return akId;
    }

    public String getAkSecret() {
        return akSecret;
    }

    public String getToken() {
        return token;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public String getRegion() {
        return region;
    }

    public String getPlayDomain() {
        return playDomain;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
