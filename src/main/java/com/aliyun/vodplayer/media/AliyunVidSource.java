/*
 * Plain holder of the parameters for playing a video by id through the media processing service.
 * It keeps an access key id and secret, an optional STS token, region, auth info, domain, HLS URI
 * token and a wanted quality.
 */
package com.aliyun.vodplayer.media;

/**
 * vid 播放源: 通过媒体处理服务(MTS)获取播放地址，使用 AccessKey(可带 STS token)签名。
 */
public class AliyunVidSource {
    private String vid;
    private String acId;
    private String acKey;
    private String stsToken;
    private String domainRegion;
    private String authInfo;
    private String domain;
    private String hlsUriToken;
    private String quality;
    private boolean fourceQuality;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getAcId() {
        return acId;
    }

    public void setAcId(String acId) {
        this.acId = acId;
    }

    public String getAcKey() {
        return acKey;
    }

    public void setAcKey(String acKey) {
        this.acKey = acKey;
    }

    public String getStsToken() {
        return stsToken;
    }

    public void setStsToken(String stsToken) {
        this.stsToken = stsToken;
    }

    public String getDomainRegion() {
        return domainRegion;
    }

    public void setDomainRegion(String domainRegion) {
        this.domainRegion = domainRegion;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getHlsUriToken() {
        return hlsUriToken;
    }

    public void setHlsUriToken(String hlsUriToken) {
        this.hlsUriToken = hlsUriToken;
    }

    public String getQuality() {
        return quality;
    }

    public boolean isFourceQuality() {
        return fourceQuality;
    }

    /**
     * The quality and its force flag can only be set together, through this method.
     */
    public void setQuality(String quality, boolean forceQuality) {
        this.quality = quality;
        this.fourceQuality = forceQuality;
    }
}
