/*
 * Drives the play flow for a vid source through MPS. load() runs loadMediaInfo, which here
 * succeeds at once, and then refreshInfo calls fetchMediaList. Its MtsPlayInfoRequest stores the
 * MediaListInfo with the client random attached and forwards the outcome to the inherited
 * listener. The stored mediaListInfo is the state that later calls read: getMediaInfo lists its
 * qualities and durations, and createQualityChooser hands its play infos and random to a
 * QualityChooser, so both see null data until a fetch has succeeded. Credentials, region, domain
 * and quality come from the AliyunVidSource taken from the DataSourceProxy.
 */
package com.aliyun.vodplayer.source.vid;

import android.content.Context;

import com.alivc.player.TBMPlayer;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.proxy.flow.playauth.model.VideoInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.MediaListInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfoList;
import com.aliyun.vodplayer.proxy.DataSourceProxy;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunVidSource;
import com.aliyun.vodplayer.request.playinfo.MtsPlayInfoRequest;
import com.aliyun.vodplayer.utils.BaseRequest;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 使用vid方式 播放视频的VID信息数据流向。
 */
public class MtsMediaSource extends BasePlayFlow {
    private AliyunVidSource vidSource;
    /**
     * Null until a fetch succeeds, and replaced on each later successful fetch.
     */
    protected MediaListInfo mediaListInfo;
    /**
     * Random generated for the latest fetch; its encrypted form goes out with the request and the
     * plain value is stored on the result.
     */
    protected String clientRand;
    private WeakReference<Context> contextRef;
    public MtsMediaSource(Context context, DataSourceProxy dataSource) {
        contextRef = new WeakReference<>(context);
        vidSource = dataSource.getVidSource();
    }

    /**
     * Runs before each fetch; a subclass can override it, and it must call the callback's
     * onSuccess for load() to go on to fetch.
     */
    protected void loadMediaInfo(Context context, FlowCallback callback) {
        // 默认直接回调成功
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    private void clearState() {
    }

    private void refreshInfo() {
        // Relays the fetch outcome to listener, dropping it when no listener is set.
        fetchMediaList(contextRef.get(), new FlowCallback() {
            @Override
            public void onError2(int code, String msg, String requestId) {
                if (listener != null) {
                    listener.onError2(code, msg, requestId);
                }
            }
            @Override
            public void onSuccess(String requestId) {
                if (listener != null) {
                    listener.onSuccess(requestId);
                }
            }
        });
    }

    @Override
    public boolean isForceQuality() {
        return vidSource.isFourceQuality();
    }

    /**
     * 加载媒体信息。
     */
    @Override
    public void load() {
        loadMediaInfo(contextRef.get(), new FlowCallback() {
            @Override
            public void onError2(int code, String msg, String requestId) {
                if (listener != null) {
                    listener.onError2(code, msg, requestId);
                }
            }

            @Override
            public void onSuccess(String requestId) {
                // Reached only after loadMediaInfo succeeds; a failure there goes to listener and
                // no fetch starts.
                clearState();
                refreshInfo();
            }
        });
    }

    private VideoInfo getVideoInfo() {
        return null;
    }


    /**
     * Reads every parameter through the helpers below, which return null when no vid source is
     * set, and runs the request on the thread choice from getRunInThread.
     */
    protected void fetchMediaList(Context context, final FlowCallback callback) {
        String region = getRegion();
        String acid = getAcId();
        String acKey = getAcKey();
        String authInfo = getAuthInfo();
        String token = getStsToken();
        String domain = getDomain();
        String mediaId = getVid();
        String hlsUriToken = getHlsUriToken();
        // 生成客户端随机数并加密，随请求一起发送
        clientRand = TBMPlayer.getClientRand();
        String encryptRand = TBMPlayer.getEncryptRand(clientRand);
        //通过 MPS (Media Processing ) 服务获取视频播放信息
        MtsPlayInfoRequest mediaListRequest = new MtsPlayInfoRequest(context, region, mediaId, authInfo, acid, acKey, token, domain,encryptRand,
                hlsUriToken, new BaseRequest.OnRequestListener() {

            public void onMediaListSuccess(MediaListInfo mediaListInfo, String requestId) {
                // Stores the result and attaches the random used for this request, which
                // getMediaRand later hands to QualityChooser.
                MtsMediaSource.this.mediaListInfo = mediaListInfo;
                MtsMediaSource.this.mediaListInfo.setClientRand(clientRand);
                if (callback != null) {
                    callback.onSuccess(requestId);
                }
            }

            @Override
            public void onFail(int errorCode, String message, String requestId) {
                if (callback != null) {
                    callback.onError2(errorCode, message, requestId);
                }
            }

            @Override
            public void onSuccess(Object result, String requestId) {
                // The request delivers an Object that is cast here, so the request has to produce
                // a MediaListInfo.
                onMediaListSuccess((MediaListInfo) result, requestId);
            }
        });

        mediaListRequest.setRuninThread(getRunInThread());
        mediaListRequest.get();
    }

    @Override
    public String getQuality() {
        // Defaults to "OD" when there is no vid source or it has no quality.
        String result = "OD";
        if (vidSource != null) {
            if (vidSource.getQuality() != null) {
                result = vidSource.getQuality();
            }
        }
        return result;
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo mediaInfo = new AliyunMediaInfo();

        PlayInfoList playInfoList = getPlayInfoList();
        // Without a fetched list, duration is left unset and no qualities are added.
        if (playInfoList != null) {
            List<PlayInfo> playInfo = playInfoList.getPlayInfos();
            int duration = 0;
            if (playInfo != null) {
                for (PlayInfo info : playInfo) {
                    // 设置视频时长、清晰度
                    String quality = QualityChooser.qualityName(info);

                    VcPlayerLog.d("VidFlow", "quality = " + quality);
                    mediaInfo.addQuality(quality, info.getSize());
                    // Each entry adds its quality and size. The duration ends up as the last
                    // entry's value, or 0 for an empty list.
                    duration = info.getDuration();
                }
            }
            mediaInfo.setDuration(duration);
        }

        // 设置视频标题、封面
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null) {
            mediaInfo.setTitle(videoInfo.getTitle());
            mediaInfo.setStatus(videoInfo.getStatus());
            mediaInfo.setVideoId(videoInfo.getVideoId());
            mediaInfo.setPostUrl(videoInfo.getPostUrl());
        }

        return mediaInfo;
    }

    @Override
    public QualityChooser createQualityChooser() {
        PlayInfoList playInfoList = getPlayInfoList();
        String clientRand = getMediaRand();
        VcPlayerLog.w("dev1022", "createQualityChooser = VidFlow");
        // Built from the current list and random, both null before a successful fetch, and tagged
        // with SourceType.Mts.
        return new QualityChooser(playInfoList, clientRand, QualityChooser.SourceType.Mts);
    }

    //---------------------------- Helper

    @Override
    protected boolean hasDataSource() {
        // Checks only the vid source, not whether a media list has been fetched.
        return (vidSource != null);
    }

    /**
     * 获取可以用来播放的url信息列表。
     */
    protected PlayInfoList getPlayInfoList() {
        // Null before the first successful fetch.
        return mediaListInfo != null ? mediaListInfo.getPlayInfoList() : null;
    }

    protected String getVid() {
        return vidSource != null ? vidSource.getVid() : null;
    }

    protected String getRegion() {
        return vidSource != null ? vidSource.getDomainRegion() : null;
    }

    protected String getAcId() {
        return vidSource != null ? vidSource.getAcId() : null;
    }

    protected String getAcKey() {
        return vidSource != null ? vidSource.getAcKey() : null;
    }

    protected String getAuthInfo() {
        return vidSource != null ? vidSource.getAuthInfo() : null;
    }

    protected String getStsToken() {
        return vidSource != null ? vidSource.getStsToken() : null;
    }

    protected String getDomain() {
        return vidSource != null ? vidSource.getDomain() : null;
    }

    protected String getHlsUriToken() {
        return vidSource != null ? vidSource.getHlsUriToken() : null;
    }

    protected String getMediaRand() {
        // Reads the random stored on the fetched list rather than the clientRand field, so it
        // matches the request that produced the list.
        return mediaListInfo != null ? mediaListInfo.getClientRand() : null;
    }

}
