/*
 * Plain public fields describing a local source, with no checks or conversion on assignment.
 */
package com.aliyun.vodplayer.proxy.flow.local.model;

/**
 * 本地源的信息: 地址、封面、标题、格式、时长(毫秒)、宽高、大小和视频 id。
 */
public class LocalMediaInfo {
    public String source;
    public String coverPath;
    public String title;
    public String format;
    public int duration;
    public int width;
    public int height;
    public int size;
    public String videoId;
}
