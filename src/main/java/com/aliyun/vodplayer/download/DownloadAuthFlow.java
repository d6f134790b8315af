/*
 * Turns STS credentials into a list of downloadable media in two asynchronous stages.
 * requestPlayAuth fetches a play-auth string, and startDownloadFlow wraps it with the vidSts
 * fields and passes it to a DownloadMediaFlow. Failures from either stage, and the final media
 * list, go to the one DownloadFlowListener. With a null listener they are only logged.
 */
package com.aliyun.vodplayer.download;

import android.content.Context;

import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.proxy.flow.sts.StsPlayAuthRequest;
import com.aliyun.vodplayer.downloader.AliyunDownloadMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVidSts;
import com.aliyun.vodplayer.utils.BaseRequest;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 对于STS方式鉴权,需要先请求playAuth, 随后和凭证方式获取下载信息流程同样
 */
public class DownloadAuthFlow {

    private final static String TAG = DownloadAuthFlow.class.getSimpleName();

    /**
     * Holds the application context weakly, so get() returns null once it is collected, and that
     * null is passed on to the requests.
     */
    private WeakReference<Context> contextRef;
    private AliyunVidSts vidSts;
    /**
     * Created anew for each successful play-auth response, so this field holds only the latest
     * flow.
     */
    private DownloadMediaFlow downloadFlow;
    private DownloadFlowListener listener;

    public DownloadAuthFlow(Context context, AliyunVidSts vidSts) {
        // Using the application context avoids pinning an Activity. A null context throws
        // NullPointerException here.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
        this.vidSts = vidSts;
    }

    //请求playauth
    public void requestPlayAuth() {
        // This fetches a play auth from the STS credentials. On success the play auth goes to
        // startDownloadFlow, and a failure goes to the listener.
        final StsPlayAuthRequest request = new StsPlayAuthRequest(contextRef.get(), vidSts.getVid(),
                vidSts.getAcId(), vidSts.getAkSceret(), vidSts.getSecurityToken(), new BaseRequest.OnRequestListener() {
            @Override
            public void onSuccess(Object result, String requestId) {
                // The success result is cast to String, so any other result type throws
                // ClassCastException.
                String authString = (String) result;
                VcPlayerLog.d(TAG, "GetPlayAuthRequest success");
                startDownloadFlow(authString);
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                VcPlayerLog.d(TAG, "GetPlayAuthRequest onFail: code = " + code);
                if (listener != null) {
                    listener.onFail(code, msg, requestId);
                }
            }
        });
        request.setRuninThread(true);
        request.get();
    }

    private void startDownloadFlow(String authString) {
        // The play auth is combined with vid, title, quality and force-quality from vidSts, so the
        // download continues exactly as for the play-auth path.
        AliyunPlayAuth.AliyunPlayAuthBuilder apab = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        apab.setForceQuality(vidSts.isForceQuality());
        apab.setPlayAuth(authString);
        apab.setQuality(vidSts.getQuality());
        apab.setVid(vidSts.getVid());
        apab.setTitle(vidSts.getTitle());
        AliyunPlayAuth playAuth = apab.build();
        downloadFlow = new DownloadMediaFlow(contextRef.get(), playAuth);
        // The relay reads this object's listener only when a callback fires, so a listener set
        // later still receives the outcome.
        downloadFlow.setListener(new DownloadFlowListener() {
            @Override
            public void onFail(int code, String reason, String requestId) {
                VcPlayerLog.d(TAG, "authFlow onFail: code = " + code);
                if (listener != null) {
                    listener.onFail(code, reason, requestId);
                }
            }

            @Override
            public void onSuccess(List<AliyunDownloadMediaInfo> medialist) {
                VcPlayerLog.d(TAG, "authFlow onSuccess:  ");
                if (listener != null) {
                    listener.onSuccess(medialist);
                }
            }
        });
        // start runs after setListener, so an early failure such as an unparsable play auth still
        // reaches the relay.
        downloadFlow.start();
    }

    /**
     * Replaces any previous listener. Passing null suppresses every outcome.
     */
    public void setListener(DownloadFlowListener listener) {
        this.listener = listener;
    }
}
