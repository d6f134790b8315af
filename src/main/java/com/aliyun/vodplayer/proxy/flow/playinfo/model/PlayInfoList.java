/*
 * Wraps the parsed list of PlayInfo entries and returns that same list object, so changes made
 * through getPlayInfos are seen by every holder.
 */
package com.aliyun.vodplayer.proxy.flow.playinfo.model;

import java.util.List;

public class PlayInfoList {
    private final List<PlayInfo> playInfos;

    public PlayInfoList(List<PlayInfo> playInfos) {
        this.playInfos = playInfos;
    }

    public List<PlayInfo> getPlayInfos() {
        return playInfos;
    }
}
