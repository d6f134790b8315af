/*
 * Plays a video described by a play-auth credential, in two chained steps. load() Base64-decodes
 * and parses the credential into playAuthInfo. Then requestMediaList uses that info's region,
 * keys, token and play domain, together with the video id, to fetch the play-info list into
 * mediaList. Each outcome is relayed to the listener; a credential that is missing or unreadable
 * is reported as a data error with an empty request id. getMediaInfo and createQualityChooser read
 * mediaList and fall back to the credential's video info, so before loading completes they return
 * sparse data.
 */
package com.aliyun.vodplayer.proxy.flow.playauth;

import android.content.Context;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.TBMPlayer;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.proxy.DataSourceProxy;
import com.aliyun.vodplayer.proxy.QualityChooser;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow;
import com.aliyun.vodplayer.proxy.flow.BasePlayFlow.FlowCallback;
import com.aliyun.vodplayer.proxy.flow.playauth.model.PlayAuthInfo;
import com.aliyun.vodplayer.proxy.flow.playauth.model.VideoInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.MediaListInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfo;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.PlayInfoList;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.VideoBase;
import com.aliyun.vodplayer.media.AliyunMediaInfo;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.request.playinfo.VodPlayInfoRequest;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.EncodeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayAuthFlow extends BasePlayFlow {

    private static final String logTag2 = PlayAuthFlow.class.getSimpleName();
    private WeakReference<Context> contextRef;
    private AliyunPlayAuth playAuth;
    /**
     * Null until parsePlayAuth succeeds; every credential-derived getter below returns null until
     * then.
     */
    private PlayAuthInfo playAuthInfo;
    /**
     * Replaced on each successful media-list request and left as it was on failure.
     */
    protected MediaListInfo mediaList;
    /**
     * Overwritten just before each request. The success handler copies the field's value at
     * callback time onto the result.
     */
    protected String clientRand;

    public PlayAuthFlow(Context context, DataSourceProxy proxy) {
        this.contextRef = new WeakReference<Context>(context);
        playAuth = proxy.getPlayAuth();
    }


    /**
     * Null until a media list has arrived.
     */
    private VideoBase getVideoBase() {
        return mediaList != null ? mediaList.getVideoBase() : null;
    }

    // STEP 3
    private void requestPlayInfo() {
        // Relays the media-list outcome unchanged. The listener field is read when the callback
        // fires, not when the request starts.
        requestMediaList(contextRef.get(), new FlowCallback() {
            @Override
            public void onSuccess(String requestId) {
                if (listener != null) {
                    listener.onSuccess(requestId);
                }
            }

            @Override
            public void onError2(int errorCode, String errorMessage, String requestId) {
                if (listener != null) {
                    listener.onError2(errorCode, errorMessage, requestId);
                }
            }
        });
    }

    // STEP 2
    private void reset() {
    }


    /**
     * The credential's own video info, used as a fallback by getMediaInfo and getVid.
     */
    private VideoInfo getVideoInfo() {
        return playAuthInfo != null ? playAuthInfo.getVideoInfo() : null;
    }

    // STEP 1
    protected void parsePlayAuth(Context context, FlowCallback l) {
        // Unlike the other branches, this one calls l without a null check, so l must be non-null
        // when there is no credential.
        if (playAuth == null) {
            l.onError2(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()),"");
        } else {
            // The credential is Base64-encoded JSON. One that does not decode or parse is a data
            // error.
            String playAuthJson = EncodeUtils.getDecodeBase64(playAuth.getPlayAuth());
            // Logs only whether decoding gave a result, not the decoded JSON, which is parsed into
            // the access keys and token read by the getters below.
            VcPlayerLog.d("wangming" + logTag2, "playAuthJson decoded = " + (playAuthJson != null));
            if (null != playAuthJson) {
                try {
                    JSONObject obj = new JSONObject(playAuthJson);
                    // Assigned before onSuccess, because the next step, requestMediaList, reads
                    // all of its parameters from playAuthInfo.
                    playAuthInfo = PlayAuthInfo.parse(obj);
                    if (null != l) {
                        l.onSuccess("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (null != l) {
                        l.onError2(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                                AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
                    }
                }
            } else if (null != l) {
                l.onError2(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
            }
        }
    }

    @Override
    public boolean isForceQuality() {
        // False when no credential was supplied.
        return playAuth != null ? playAuth.isForceQuality() : false;
    }

    @Override
    public void load() {
        // parsePlayAuth reports synchronously, so a valid credential starts the media-list request
        // within this same call. Whether the request itself runs on another thread follows
        // getRunInThread().
        parsePlayAuth(contextRef.get(), new FlowCallback() {
            @Override
            public void onSuccess(String requestId) {
                reset();
                requestPlayInfo();
            }

            @Override
            public void onError2(int errorCode, String errorMsg, String requestId) {
                if (listener != null) {
                    listener.onError2(errorCode, errorMsg, requestId);
                }
            }
        });
    }

    /**
     * 请求MediaList
     */
    protected void requestMediaList(final Context context, final FlowCallback l) {
        // All of these come from playAuthInfo and so are null if called before a successful parse;
        // the video id comes from getVid.
        String region = getRegion();
        String akId = getAkId();
        String akSec = getAkSecret();
        String authInfo = getAuthInfo();
        String token = getToken();
        String playDomain = getPlayDomain();
        String vid = getVid();
        // 生成客户端随机数并加密
        clientRand = TBMPlayer.getClientRand();
        // Only the encrypted form goes into the request. The plain value is kept in clientRand,
        // attached to the media list and later handed to QualityChooser.
        String encryptRand = TBMPlayer.getEncryptRand(clientRand);
        VodPlayInfoRequest request = new VodPlayInfoRequest(contextRef.get(), region, vid, authInfo, akId, akSec, token, playDomain,
                encryptRand, new BaseRequest.OnRequestListener() {
            public void onMediaListSuccess(MediaListInfo mediaListInfo, String requestId) {
                VcPlayerLog.e(logTag2, "MediaInfoRequest onSuccess : mediaListInfo = " + mediaListInfo);
                // Stored before l is told, so later getters see the new list.
                mediaList = mediaListInfo;
                // mediaListInfo is not null-checked, so a null success result throws here.
                mediaList.setClientRand(clientRand);

                if (l != null)
                    l.onSuccess(requestId);
            }

            @Override
            public void onSuccess(Object obj, String requestId) {
                // The cast assumes the request delivers a MediaListInfo; any other type throws
                // ClassCastException.
                onMediaListSuccess((MediaListInfo) obj, requestId);
            }

            @Override
            public void onFail(int code, String msg, String requestId) {
                // A failure leaves mediaList as it was.
                VcPlayerLog.e(logTag2, "MediaInfoRequest fail : code = " + code + ", msg = " + msg);
                if (l != null) {
                    l.onError2(code, msg, requestId);
                }
            }
        });
        // Copies the flag at send time; later calls to setRunInThread do not affect this request.
        request.setRuninThread(getRunInThread());
        request.get();
    }

    @Override
    public String getQuality() {
        // Null when no credential was supplied.
        return playAuth != null ? playAuth.getQuality() : null;
    }

    @Override
    public AliyunMediaInfo getMediaInfo() {
        AliyunMediaInfo mediaInfo = new com.aliyun.vodplayer.media.AliyunMediaInfo();
        PlayInfoList playInfoList = getPlayInfoList();
        if (playInfoList != null) {
            List<PlayInfo> playInfos = playInfoList.getPlayInfos();
            // The loop overwrites the duration on each pass, so it ends with the last entry's
            // value. For example, entries lasting 120, 120 and 118 give 118, and an empty or null
            // list gives 0.
            int duration = 0;
            if (playInfos != null) {
                for (PlayInfo info : playInfos) {
                    String quality = QualityChooser.qualityName(info);
                    VcPlayerLog.d(logTag2, "quality = " + quality);
                    mediaInfo.addQuality(quality, info.getSize());
                    duration = info.getDuration();
                }
            }
            mediaInfo.setDuration(duration);
        }

        // The media list's VideoBase wins. The credential's VideoInfo is used only when there is
        // no media list or it carries no video base.
        VideoBase video = getVideoBase();
        if (video != null) {
            mediaInfo.setTitle(video.getTitle());
            mediaInfo.setStatus(video.getStatus());
            mediaInfo.setVideoId(video.getVideoId());
            mediaInfo.setPostUrl(video.getPostUrl());
        } else {
            VideoInfo videoInfo = getVideoInfo();
            if (videoInfo != null) {
                mediaInfo.setTitle(videoInfo.getTitle());
                mediaInfo.setStatus(videoInfo.getStatus());
                mediaInfo.setVideoId(videoInfo.getVideoId());
                mediaInfo.setPostUrl(videoInfo.getPostUrl());
            }
        }
        return mediaInfo;
    }

    @Override
    public QualityChooser createQualityChooser() {
        // Before a media list arrives, both the list and the client random passed in are null.
        PlayInfoList infos = getPlayInfoList();
        String clientRand = getClientRand();
        VcPlayerLog.w("wm1022", "createQualityChooser = otherFlow");
        return new QualityChooser(infos, clientRand);
    }

    @Override
    protected boolean hasDataSource() {
        // True once a credential object is given, even one that later fails to decode.
        return playAuth != null;
    }

    protected PlayInfoList getPlayInfoList() {
        return mediaList != null ? mediaList.getPlayInfoList() : null;
    }

    protected String getClientRand() {
        return mediaList != null ? mediaList.getClientRand() : null;
    }

    /**
     * Starts as "", then takes the credential's video id, then the parsed VideoInfo's id when
     * present. After a successful parse, the parsed id therefore wins.
     */
    public String getVid() {
        String vid = "";
        if (playAuth != null) {
            vid = playAuth.getVideoId();
        }
        VideoInfo videoInfo = getVideoInfo();
        if (videoInfo != null) {
            vid = videoInfo.getVideoId();
        }
        return vid;
    }

    /**
     * This getter and those below return null until parsePlayAuth has filled playAuthInfo.
     */
    protected String getRegion() {
        return playAuthInfo != null ? playAuthInfo.getRegion() : null;
    }

    protected String getAkId() {
        return playAuthInfo != null ? playAuthInfo.getAkId() : null;
    }

    protected String getAkSecret() {
        return playAuthInfo != null ? playAuthInfo.getAkSecret() : null;
    }

    protected String getAuthInfo() {
        return playAuthInfo != null ? playAuthInfo.getAuthInfo() : null;
    }

    protected String getToken() {
        return playAuthInfo != null ? playAuthInfo.getToken() : null;
    }

    protected String getPlayDomain() {
        return playAuthInfo != null ? playAuthInfo.getPlayDomain() : null;
    }

}
