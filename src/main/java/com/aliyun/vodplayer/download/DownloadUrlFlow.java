/*
 * Resolves the URL and decryption data for one downloadable stream described by a play auth.
 * start() runs a play-auth flow with threading off. It then scans the streams QualityChooser keeps
 * for the given type, one per quality and format with the encrypted one preferred. It reports the
 * first stream whose quality name, format and encryption flag all match the auth, or else a
 * no-match error. Both outcomes go to the listener, so setListener must be called before start().
 */
package com.aliyun.vodplayer.download;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.download.model.DownloadMediaInfo;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;

import java.lang.ref.WeakReference;

/**
 * 下载一路流之前取它的地址: 播放凭证流程取出播放列表，再挑出与凭证的清晰度、格式和加密方式相同的流，
 * 带上它的 key 和循环次数(同 DownloadMediaFlow)。
 */
public class DownloadUrlFlow {

    /**
     * Gets the matched stream's URL, key and circle count, or an error code, message and request
     * id.
     */
    public interface UrlFlowListener {
        void onError(int errorCode, String errorMsg, String requestId);

        void onSuccess(DownloadMediaInfo mediaInfo);
    }

    /**
     * Held weakly so a pending flow does not keep the Context alive; get() can return null once it
     * is collected.
     */
    private WeakReference<Context> contextRef;
    private AliyunPlayAuth playAuth;
    /**
     * Filter passed to getPlayInfoList; EncryptionNormal leaves one stream per quality and format.
     */
    private QualityChooser.DefinitionType definition;
    private UrlFlowListener listener;

    public DownloadUrlFlow(Context context, AliyunPlayAuth playAuth, QualityChooser.DefinitionType definition) {
        this.contextRef = new WeakReference<>(context);
        this.playAuth = playAuth;
        this.definition = definition;
    }

    public void setListener(UrlFlowListener listener) {
        this.listener = listener;
    }

    /**
     * Runs its requests on the calling thread (the download task's) and answers there.
     */
    public void start() {
        final BasePlayFlow baseFlow = BasePlayFlow.createPlayAuthFlow(contextRef.get(), playAuth);
        baseFlow.setRunInThread(false);
        baseFlow.setListener(new BasePlayFlow.FlowCallback() {
            @Override
            public void onSuccess(String requestId) {
                QualityChooser chooser = baseFlow.createQualityChooser();
                for (PlayInfo playInfo : chooser.getPlayInfoList(definition)) {
                    // Quality is compared through qualityName, so a stream with an empty quality
                    // matches an auth quality of "OD". Format ignores case, and the auth's int
                    // flag is compared with the stream's encryption as 1 or 0. Example: an auth of
                    // HD, mp4 and 1 matches only the encrypted HD mp4 stream.
                    if (QualityChooser.qualityName(playInfo).equals(playAuth.getQuality())
                            && playInfo.getFormat().equalsIgnoreCase(playAuth.getFormat())
                            && (playInfo.isEncrypted() ? 1 : 0) == playAuth.getIsEncripted()) {
                        String clientRand = chooser.getClientRand();
                        DownloadMediaInfo mediaInfo = new DownloadMediaInfo();
                        // Both values come from the client rand and the stream's rand; the key
                        // also uses the stream's plaintext where the count passes an empty string.
                        mediaInfo.setCircleCount(TBMPlayer.getCircleCount(clientRand, playInfo.getRand(), ""));
                        mediaInfo.setSourceKey(TBMPlayer.getKey(clientRand, playInfo.getRand(), playInfo.getPlaintext()));
                        mediaInfo.setUrl(playInfo.getUrl());
                        listener.onSuccess(mediaInfo);
                        // Stops at the first match, so the no-match error below is sent only when
                        // no stream fits.
                        return;
                    }
                }
                // Passes the flow's request id along with the no-match code.
                listener.onError(AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DOWNLOAD_NO_MATCH.getDescription(contextRef.get()), requestId);
            }

            @Override
            public void onError2(int errorCode, String errorMessage, String requestId) {
                // Errors from the play-auth flow are forwarded unchanged.
                listener.onError(errorCode, errorMessage, requestId);
            }
        });
        baseFlow.load();
    }
}
