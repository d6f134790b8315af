/*
 * Play-auth source: video id, auth string, title, wanted quality, whether that quality is forced,
 * format and an int encryption flag. Its fields can be set only through the nested builder.
 */
package com.aliyun.vodplayer.media;

/**
 * 播放凭证方式的播放源，由 AliyunPlayAuthBuilder 构建。
 */
public class AliyunPlayAuth {
    private String vid;
    private String playAuth;
    private String title;
    private String quality;
    private boolean forceQuality;
    private String format;
    private int isEncripted;

    public String getVideoId() {
        return vid;
    }

    public String getPlayAuth() {
        return playAuth;
    }

    public String getTitle() {
        return title;
    }

    public String getQuality() {
        return quality;
    }

    public boolean isForceQuality() {
        return forceQuality;
    }

    public String getFormat() {
        return format;
    }

    /**
     * 1 for encrypted, 0 otherwise; DownloadUrlFlow compares it with a stream's encryption mapped
     * to 1 or 0.
     */
    public int getIsEncripted() {
        return isEncripted;
    }

    /**
     * build() returns the same instance every time, so setters called after build() still change
     * the object already returned.
     */
    public static class AliyunPlayAuthBuilder {
        private final AliyunPlayAuth playAuth = new AliyunPlayAuth();

        public void setVid(String vid) {
            playAuth.vid = vid;
        }

        public void setPlayAuth(String auth) {
            playAuth.playAuth = auth;
        }

        public void setTitle(String title) {
            playAuth.title = title;
        }

        public void setQuality(String quality) {
            playAuth.quality = quality;
        }

        public void setForceQuality(boolean forceQuality) {
            playAuth.forceQuality = forceQuality;
        }

        public void setFormat(String format) {
            playAuth.format = format;
        }

        public void setIsEncripted(int isEncripted) {
            playAuth.isEncripted = isEncripted;
        }

        public AliyunPlayAuth build() {
            return playAuth;
        }
    }
}
