/*
 * Reuses the GetPlayInfo parameter map for the media-processing PlayInfo call by editing the map
 * that toMap returns.
 */
package com.aliyun.vodplayer.request.playinfo;

import java.util.Map;

/**
 * 媒体处理服务 PlayInfo 的参数: 同 GetPlayInfo，以 MediaId 指明视频，另带 HlsUriToken。
 */
public class MtsPlayInfoParams extends VodPlayInfoParams {

    public MtsPlayInfoParams(String mediaId, String authInfo, String securityToken, String playDomain, String encryptRand, String hlsUriToken) {
        // VideoId is stored as null, which RequestSigner leaves out of the signed query; Action is
        // then overwritten, and MediaId and HlsUriToken are added.
        super(null, authInfo, securityToken, playDomain, encryptRand);
        Map<String, String> map = toMap();
        map.put("Action", "PlayInfo");
        map.put("MediaId", mediaId);
        map.put("HlsUriToken", hlsUriToken);
    }
}
