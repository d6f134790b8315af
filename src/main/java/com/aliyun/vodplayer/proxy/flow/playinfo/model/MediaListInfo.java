/*
 * Parses a play-info answer into its optional VideoBase and a PlayInfoList built from each
 * PlayInfo entry. The client random value is not part of the JSON; it is attached afterwards
 * through setClientRand.
 */
package com.aliyun.vodplayer.proxy.flow.playinfo.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放信息接口的应答: 视频基本信息和播放流列表，加上请求时用的客户端随机数。
 */
public class MediaListInfo {
    private VideoBase videoBase;
    private PlayInfoList playInfoList;
    private String clientRand;

    /**
     * The answer must hold PlayInfoList.PlayInfo; VideoBase is optional.
     */
    public static MediaListInfo parse(JSONObject json) throws JSONException {
        MediaListInfo info = new MediaListInfo();
        // A missing VideoBase leaves videoBase null instead of failing.
        JSONObject base = json.optJSONObject("VideoBase");
        if (base != null) {
            info.videoBase = new VideoBase(base);
        }
        // A missing key or an entry that is not an object throws JSONException, and no partial
        // result is returned; an empty array yields an empty list.
        JSONArray array = json.getJSONObject("PlayInfoList").getJSONArray("PlayInfo");
        List<PlayInfo> playInfos = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            playInfos.add(PlayInfo.parse(array.getJSONObject(i)));
        }
        info.playInfoList = new PlayInfoList(playInfos);
        return info;
    }

    public VideoBase getVideoBase() {
        return videoBase;
    }

    public PlayInfoList getPlayInfoList() {
        return playInfoList;
    }

    public String getClientRand() {
        return clientRand;
    }

    public void setClientRand(String clientRand) {
        this.clientRand = clientRand;
    }
}
