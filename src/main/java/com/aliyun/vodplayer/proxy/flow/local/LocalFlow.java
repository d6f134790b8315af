/*
 * Plays media stored on the device, exposing it as a single fixed quality "OD". load() runs a
 * LocalSourceRequest for the given local source, keeps the returned LocalMediaInfo and then tells
 * the listener. getMediaInfo and createQualityChooser are built from that stored result. Called
 * before a successful load, they still return objects, only with default or empty fields.
 */
package com.aliyun.vodplayer.proxy.flow.local;

import android.content.Context;

import com.aliyun.vodplayer.proxy.DataSourceProxy;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.proxy.flow.local.model.LocalMediaInfo;
import com.aliyun.vodplayer.local.meta.LocalSourceRequest;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfoList;
import com.aliyun.vodplayer.media.AliyunLocalSource;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.utils.BaseRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalFlow extends BasePlayFlow {
    /**
     * The Context is held weakly so the flow does not keep it alive. After it is collected, get()
     * yields null, and that null is what the request receives.
     */
    private WeakReference<Context> contextRef;
    private AliyunLocalSource localSource;
    private LocalMediaInfo localMediaInfo;

    public LocalFlow(Context context, DataSourceProxy dataSource) {
        this.contextRef = new WeakReference<Context>(context);
        localSource = dataSource.getLocalSource();
    }

    @Override
    public boolean isForceQuality() {
        // Returns true because a local file offers only the one "OD" quality listed by the methods
        // below.
        return true;
    }

    @Override
    public void load() {
        LocalSourceRequest request = new LocalSourceRequest(contextRef.get(), localSource, new BaseRequest.OnRequestListener() {
            public void onLocalMediaSuccess(LocalMediaInfo mediaInfo, String requestId) {
                // Stored before the listener runs, so a listener calling getMediaInfo or
                // createQualityChooser from inside onSuccess already sees the loaded data.
                localMediaInfo = mediaInfo;
                if (listener != null) {
                    listener.onSuccess(requestId);
                }
            }

            @Override
            public void onSuccess(Object obj, String requestId) {
                // The cast assumes LocalSourceRequest always delivers a LocalMediaInfo; any other
                // type throws ClassCastException.
                onLocalMediaSuccess((LocalMediaInfo) obj, requestId);
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                // A failure leaves localMediaInfo unchanged, which means null if no earlier load
                // succeeded.
                if (listener != null) {
                    listener.onError2(code, msg, requestId);
                }
            }
        });
        request.get();
    }

    @Override
    public String getQuality() {
        // Same key that getMediaInfo registers and that createQualityChooser puts on its single
        // PlayInfo, so all three agree.
        return "OD";
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        com.aliyun.vodplayer.media.AliyunMediaInfo mediaInfo = new com.aliyun.vodplayer.media.AliyunMediaInfo();
        mediaInfo.addQuality(getQuality(), localMediaInfo != null ? localMediaInfo.size : 0L);
        // The status is a fixed text; the quality size is the loaded one, 0 before load.
        mediaInfo.setStatus("已完成");
        if (localMediaInfo != null) {
            mediaInfo.setDuration(localMediaInfo.duration);
            mediaInfo.setPostUrl(localMediaInfo.coverPath);
            mediaInfo.setTitle(localMediaInfo.title);
        }
        return mediaInfo;
    }

    @Override
    public QualityChooser createQualityChooser() {
        // The list gets exactly one PlayInfo even before load; in that case none of its fields are
        // set.
        PlayInfo info = new PlayInfo();
        if (localMediaInfo != null) {
            info.setUrl(localMediaInfo.source);
            info.setDuration(localMediaInfo.duration);
            info.setSize(localMediaInfo.size);
            info.setVideoId(localMediaInfo.videoId);
            info.setQuality("OD");
        }
        List<PlayInfo> infos = new ArrayList<PlayInfo>();
        infos.add(info);
        PlayInfoList playInfoList = new PlayInfoList(infos);
        // An empty string sits where PlayAuthFlow passes its request's client random; no random is
        // generated for local playback.
        return new QualityChooser(playInfoList, "");
    }

    @Override
    protected boolean hasDataSource() {
        // True as soon as a source was supplied, even before or after a failed load.
        return localSource != null;
    }
}
