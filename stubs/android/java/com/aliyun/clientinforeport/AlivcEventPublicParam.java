/*
 * Each setter overwrites one fixed key of an insertion-ordered map, refreshRequestId stores a
 * fresh random UUID under requestId, and toString prints the whole map.
 */
package com.aliyun.clientinforeport;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the analytics client's common event fields: the analytics service is not rebuilt,
 * so the fields are only kept and shown in the logged events.
 */
public class AlivcEventPublicParam {
    public enum VideoType {vod}

    public enum Ui {saas_player}

    public enum Definition {FD, LD, SD, HD, K2, K4, OD, custom}

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public AlivcEventPublicParam(Context context) {
        fields.put("app", context.getPackageName());
    }

    public void setModule(String module) {
        fields.put("module", module);
    }

    public void setSubModule(String subModule) {
        fields.put("subModule", subModule);
    }

    public void setProduct(String product) {
        fields.put("product", product);
    }

    public void setLogStore(String logStore) {
        fields.put("logStore", logStore);
    }

    public void setAppVersion(String appVersion) {
        fields.put("appVersion", appVersion);
    }

    public void setVideoType(VideoType videoType) {
        fields.put("videoType", videoType);
    }

    public void setUi(Ui ui) {
        fields.put("ui", ui);
    }

    public void setDefinition(Definition definition) {
        fields.put("definition", definition);
    }

    public void setVideoUrl(String videoUrl) {
        fields.put("videoUrl", videoUrl);
    }

    public void refreshRequestId() {
        fields.put("requestId", UUID.randomUUID().toString());
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
