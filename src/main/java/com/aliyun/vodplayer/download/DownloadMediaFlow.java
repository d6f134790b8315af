/*
 * Builds the list of downloadable renditions for one video through a chain of callbacks. start
 * parses the play auth and requestVideoConfig asks the server for the download mode.
 * handleDownloadMode then either rejects "off" or records the mode and runs the base play-auth
 * flow, whose result feeds buildDownloadMediaInfos through deliverDownloadInfos. The stages share
 * state through fields: downloadMode and encryptionMode are set before runBaseFlow, and mediaInfo
 * and playInfoSource are set before the list is built.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.download.model.DownloadMediaInfo;
import com.aliyun.vodplayer.proxy.download.model.DownloadModeResponse;
import com.aliyun.vodplayer.download.flow.request.GetVideoConfigRequest;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.proxy.flow.playauth.model.PlayAuthInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.utils.BaseRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 多码率下载逻辑
 */
public class DownloadMediaFlow {

    private WeakReference<Context> contextRef;
    private AliyunPlayAuth playAuth;
    private DownloadFlowListener listener;
    /**
     * Filled from the base flow on success. Its poster URL, title and video id are copied into
     * every entry.
     */
    private AliyunMediaInfo mediaInfo;
    /**
     * Supplies the play-info list filtered by encryptionMode and the client rand used to derive
     * each key.
     */
    private QualityChooser playInfoSource;
    private String downloadMode = null;

    /**
     * Stays null unless the server mode is "on-encryption" or "on-normal", and is passed unchanged
     * to getPlayInfoList.
     */
    private QualityChooser.DefinitionType encryptionMode;

    public DownloadMediaFlow(Context context, AliyunPlayAuth playAuth) {
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.playAuth = playAuth;
    }

    /**
     * 请求获取下载模式配置
     */
    private void requestVideoConfig(final PlayAuthInfo playAuthInfo) {
        // The credentials come from the parsed play auth, while the video id comes from the
        // play-auth object itself.
        GetVideoConfigRequest request = new GetVideoConfigRequest(contextRef.get(), playAuthInfo.getAuthInfo(), playAuthInfo.getAkId()
                , playAuthInfo.getAkSecret(), playAuthInfo.getRegion(), playAuthInfo.getToken(), playAuth.getVideoId(), new BaseRequest.OnRequestListener() {
            @Override
            public void onSuccess(Object result, String requestId) {
                // The success result is cast to DownloadModeResponse, so another result type
                // throws ClassCastException.
                DownloadModeResponse response = (DownloadModeResponse) result;
                handleDownloadMode(response, requestId);
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (listener != null) {
                    listener.onFail(code, msg, requestId);
                }
            }
        });
        request.get();
    }

    /**
     * 处理获取到下载模式配置
     */
    private void handleDownloadMode(DownloadModeResponse response, String requestId) {
        downloadMode = response.getDownloadMode();
        VcPlayerLog.d("downloadMode", " downloadMode = " + downloadMode);
        // The mode string is dereferenced here, so the response must carry one.
        if (downloadMode.equals("off")) {
            // 无权限
            if (listener != null) {
                Context context = contextRef.get();
                listener.onFail(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_PERMISSION.getDescription(context),
                        requestId);
            }
        } else {
            // 加密模式或普通模式下载
            if (downloadMode.equals("on-encryption") ||
                    downloadMode.equals("on-normal")) {
                // For example, "on-normal" sets EncryptionNormal. Any other value except "off"
                // leaves encryptionMode unchanged but still continues to the base flow.
                encryptionMode = QualityChooser.DefinitionType.EncryptionNormal;
            }
            // Called statically on TBMPlayer, so the mode is shared process-wide rather than held
            // by this instance.
            TBMPlayer.setDownloadMode(downloadMode);
            // 已经设置下载模式, 此时获取到下载信息
            runBaseFlow();
        }
    }

    /**
     * 发送初始化下载信息
     */
    private void deliverDownloadInfos(String requestId) {
        // Only entries that carry an AliyunDownloadMediaInfo are kept, and a null list from the
        // builder is handled like an empty one.
        List<DownloadMediaInfo> downloadMediaInfos = buildDownloadMediaInfos();
        List<AliyunDownloadMediaInfo> aliyunDownloadMediaInfos = new ArrayList<AliyunDownloadMediaInfo>();
        if (downloadMediaInfos != null && !downloadMediaInfos.isEmpty()) {
            for (DownloadMediaInfo downloadMediaInfo : downloadMediaInfos) {
                AliyunDownloadMediaInfo mediaInfo = downloadMediaInfo.getMediaInfo();
                if (mediaInfo != null) {
                    aliyunDownloadMediaInfos.add(mediaInfo);
                }
            }
        }
        // An empty result becomes a NO_MATCH failure. This happens when no play info matched
        // encryptionMode or when no entry had media info.
        if (aliyunDownloadMediaInfos.isEmpty()) {
            listener.onFail(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getDescription(contextRef.get()),
                    requestId);
        } else {
            listener.onSuccess(aliyunDownloadMediaInfos);
        }
    }

    /**
     * 执行基础流程: 调用播放鉴权获取播放信息
     */
    private void runBaseFlow() {
        // A fresh play-auth flow is created on each call and loads the media info and quality data
        // itself.
        final BasePlayFlow baseFlow = BasePlayFlow.createPlayAuthFlow(contextRef.get(),
                playAuth);
        baseFlow.setListener(new BasePlayFlow.FlowCallback() {
            @Override
            public void onError2(int code, String msg, String requestId) {
                if (listener != null) {
                    listener.onFail(code, msg, requestId);
                }
            }

            @Override
            public void onSuccess(String requestId) {
                // Both fields must be set before deliverDownloadInfos, because
                // buildDownloadMediaInfos reads them.
                mediaInfo = baseFlow.getMediaInfo();
                playInfoSource = baseFlow.createQualityChooser();
                deliverDownloadInfos(requestId);
            }
        });
        baseFlow.load();
    }

    /**
     * 构造下载列表
     */
    private List<DownloadMediaInfo> buildDownloadMediaInfos() {
        List<PlayInfo> playInfos = playInfoSource.getPlayInfoList(encryptionMode);
        List<DownloadMediaInfo> downloadMediaInfos = null;
        if (playInfos != null && !playInfos.isEmpty()) {
            downloadMediaInfos = new ArrayList<DownloadMediaInfo>();
            DownloadMediaInfo downloadMediaInfo;
            AliyunDownloadMediaInfo mediaInfo;
            for (PlayInfo playInfo : playInfos) {
                // Each rendition's key comes from the chooser's shared client rand plus that
                // rendition's own rand and plaintext. The circle count uses the two rands.
                String rand = playInfo.getRand();
                String plainText = playInfo.getPlaintext();
                String clientRand = playInfoSource.getClientRand();
                String key = TBMPlayer.getKey(clientRand, rand, plainText);
                int circleCount = TBMPlayer.getCircleCount(clientRand, rand, "");
                // 保存信息
                downloadMediaInfo = new DownloadMediaInfo();
                downloadMediaInfo.setCircleCount(circleCount);
                downloadMediaInfo.setSourceKey(key);
                downloadMediaInfo.setUrl(playInfo.getUrl());
                // 外部回调信息
                mediaInfo = new AliyunDownloadMediaInfo();
                // 下载状态
                mediaInfo.setStatus(AliyunDownloadMediaInfo.Status.Prepare);
                // 下载进度
                mediaInfo.setProgress(0);
                // 视频清晰度
                mediaInfo.setQuality(QualityChooser.qualityName(playInfo));
                // 视频格式
                mediaInfo.setFormat(playInfo.getFormat());
                // 视频时长
                mediaInfo.setDuration(playInfo.getDuration());
                // 视频大小
                mediaInfo.setSize(playInfo.getSize());
                // 是否加密
                mediaInfo.setEncripted(playInfo.isEncrypted() ? 1 : 0);
                // 视频封面
                mediaInfo.setCoverUrl(this.mediaInfo.getPostUrl());
                // 视频标题
                mediaInfo.setTitle(this.mediaInfo.getTitle());
                // 设置视频id
                mediaInfo.setVid(this.mediaInfo.getVideoId());
                // 网络视频本地文件
                mediaInfo.setSavePath(DownloadFileUtils.getSavePath(mediaInfo, contextRef.get()));
                // The save path is set after the other fields, so getSavePath receives a filled
                // object.
                VcPlayerLog.d("aa", "downloadNetFlow ..title = " + mediaInfo.getTitle());
                // 保存下载视频信息
                DownloadFileUtils.saveMediaInfo(mediaInfo, contextRef.get());

                // Each entry is persisted while it is built, before the listener is told of
                // success.
                downloadMediaInfo.setMediaInfo(mediaInfo);
                downloadMediaInfos.add(downloadMediaInfo);
            }
        }
        // Stays null when no play info exists for the chosen encryption mode.
        return downloadMediaInfos;
    }

    public void start() {
        // A play auth that cannot be parsed fails with an empty request id, since no request has
        // been sent yet.
        PlayAuthInfo playAuthInfo = PlayAuthInfo.fromPlayAuth(playAuth);
        if (playAuthInfo == null) {
            if (listener != null) {
                Context context = contextRef.get();
                listener.onFail(AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getCode(),
                        AliyunErrorCode.ALIVC_ERROR_PLAYAUTH_PARSE_FAILED.getDescription(context), "");
            }
        } else {
            requestVideoConfig(playAuthInfo);
        }
    }

    public void setListener(DownloadFlowListener listener) {
        this.listener = listener;
    }
}
