/*
 * Plays a vid with STS credentials in two stages. load sends StsPlayAuthRequest with the stored
 * credentials. On success it builds an AliyunPlayAuth from the returned credential plus the vid,
 * title, quality and force flag, then creates and loads a play-auth flow that shares this flow's
 * listener and threading setting. Media info and the quality chooser come from that inner flow
 * once it exists, and a failed request goes straight to the listener's onError2.
 */
package com.aliyun.vodplayer.proxy.flow.sts;

import android.content.Context;

import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.proxy.DataSourceProxy;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.utils.BaseRequest;

import java.lang.ref.WeakReference;

/**
 * vid + STS 播放流程: STS 凭证先换取播放凭证(StsPlayAuthRequest)，再交给 PlayAuthFlow 播放。
 */
public class VidStsFlow extends BasePlayFlow {
    private final WeakReference<Context> contextRef;
    private final AliyunVidSts vidSts;
    /**
     * Stays null until the credential exchange succeeds; the delegating getters check it.
     */
    private BasePlayFlow playAuthFlow;

    public VidStsFlow(Context context, DataSourceProxy dataSource) {
        contextRef = new WeakReference<>(context);
        // The VidSts is taken once at construction; later changes to the data source are not seen.
        vidSts = dataSource.getVidSts();
    }

    @Override
    public boolean isForceQuality() {
        return vidSts.isForceQuality();
    }

    @Override
    public void load() {
        StsPlayAuthRequest request = new StsPlayAuthRequest(contextRef.get(), vidSts.getVid(), vidSts.getAcId(),
                vidSts.getAkSceret(), vidSts.getSecurityToken(), new BaseRequest.OnRequestListener<String>() {
            @Override
            public void onSuccess(String playAuth, String requestId) {
                AliyunPlayAuth.AliyunPlayAuthBuilder builder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
                builder.setVid(vidSts.getVid());
                builder.setPlayAuth(playAuth);
                builder.setTitle(vidSts.getTitle());
                builder.setQuality(vidSts.getQuality());
                builder.setForceQuality(vidSts.isForceQuality());
                // A new inner flow is made on every successful load and replaces any earlier one.
                playAuthFlow = BasePlayFlow.createPlayAuthFlow(contextRef.get(), builder.build());
                // The inner flow inherits the threading setting and the listener, so its callbacks
                // reach the same listener as this flow's own errors.
                playAuthFlow.setRunInThread(getRunInThread());
                playAuthFlow.setListener(listener);
                playAuthFlow.load();
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                if (listener != null) {
                    listener.onError2(code, msg, requestId);
                }
            }
        });
        // The request follows the same threading setting as the flow.
        request.setRuninThread(getRunInThread());
        request.get();
    }

    @Override
    public String getQuality() {
        return vidSts.getQuality();
    }

    /**
     * Null until the play auth is had.
     */
    @Override
    public AliyunMediaInfo getMediaInfo() {
        return playAuthFlow != null ? playAuthFlow.getMediaInfo() : null;
    }

    @Override
    public QualityChooser createQualityChooser() {
        // Null until the credential arrives, as with getMediaInfo.
        return playAuthFlow != null ? playAuthFlow.createQualityChooser() : null;
    }

    @Override
    protected boolean hasDataSource() {
        return vidSts != null;
    }
}
