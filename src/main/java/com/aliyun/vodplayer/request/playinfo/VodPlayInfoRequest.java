/*
 * Fetches VOD play info for one media id. runInBackground adds a Version entry to the public
 * parameters, signs a GET to the region's vod endpoint and sends it. It delivers either a parsed
 * MediaListInfo or an AliyunErrorCode failure through the BaseRequest callbacks. The flow matches
 * MtsPlayInfoRequest except for the endpoint, the Version entry and the lack of an HLS URI token.
 */
package com.aliyun.vodplayer.request.playinfo;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.proxy.flow.playinfo.model.MediaListInfo;
import com.aliyun.vodplayer.signature.PublicParams;
import com.aliyun.vodplayer.signature.RequestSigner;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VodPlayInfoRequest extends BaseRequest {

    private static final String TAG = VodPlayInfoRequest.class.getSimpleName();
    private String accessKey;
    private String accessSecret;
    private String token;
    private String playDomain;
    private String mediaId;
    private String authInfo;
    private String region;
    private String encryptRand;
    /**
     * Weak so the pending request does not keep the context alive; error descriptions get null
     * after collection.
     */
    private WeakReference<Context> contextRef;
    public VodPlayInfoRequest(Context context, String region, String mediaId, String authInfo, String accessKey, String accessSecret, String token, String playDomain,String encryptRand, OnRequestListener requestListener) {
        super(context, requestListener);

        contextRef = new WeakReference<>(context);
        this.region = region;
        this.mediaId = mediaId;
        this.authInfo = authInfo;
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        this.token = token;
        this.playDomain = playDomain;
        this.encryptRand = encryptRand;
    }

    @Override
    public void runInBackground() {
        PublicParams publicParams = new PublicParams(accessKey, accessSecret);

        VodPlayInfoParams getPlayInfoParams = new VodPlayInfoParams(mediaId,
                authInfo,
                token,
                playDomain,
                encryptRand);
        RequestSigner signer = new RequestSigner(accessKey, accessSecret);

        Map<String,String> publicParamsMap=publicParams.toMap();
        // Added to the map that is passed to sign() together with the other public parameters.
        publicParamsMap.put("Version", "2017-03-21");

        String urlSigned = signer.sign("https://vod."+ region +".aliyuncs.com/", "GET", publicParamsMap, getPlayInfoParams.toMap());

        // 实际网络请求（日志中不输出带凭证的查询参数）
        int queryStart = urlSigned == null ? -1 : urlSigned.indexOf('?');
        // Logs the URL without its query, and the whole value when it has no '?' or is null.
        VcPlayerLog.d(TAG, "getPlayInfo url = " + (queryStart < 0 ? urlSigned : urlSigned.substring(0, queryStart)));

        try {
            String responseStr = HttpClientUtil.doHttpGet(urlSigned);
            VcPlayerLog.d(TAG, "mts response : " + responseStr);
            // A null or empty body is reported as a data error with no request id.
            if (TextUtils.isEmpty(responseStr)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
            } else {
                JSONObject responseJson = new JSONObject(responseStr);

                String requestId = JsonUtil.getString(responseJson, "RequestId");

                // 错误回调
                if (responseJson.has("StatusCode") && responseJson.has("ResponseStr")) {
                    // Both StatusCode and ResponseStr present marks a service error, reported as a
                    // request error carrying the RequestId read above.
                    VcPlayerLog.e(TAG, "vod mts response error: " + JsonUtil.getString(responseJson, "ResponseStr"));

                    sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(contextRef.get()), requestId);
                } else {// 成功回调
                    // Any other object is parsed into MediaListInfo and passed to the listener
                    // with its RequestId.
                    MediaListInfo mediaListInfo = MediaListInfo.parse(responseJson);
                    sendSuccessResult(mediaListInfo, requestId);
                }
            }
        } catch (JSONException e) {
            // Unparseable JSON becomes a data error; this catch must precede the generic one,
            // which turns any other exception into a no-network failure.
            e.printStackTrace();
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
        } catch (Exception e) {
            e.printStackTrace();
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(), AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(contextRef.get()), "");
        }
    }
}
