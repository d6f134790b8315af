/*
 * Fetches MPS play info for one media id. runInBackground signs a GET against the region's mts
 * endpoint and sends it. It then turns the JSON reply into a MediaListInfo or an AliyunErrorCode
 * failure, delivered through the BaseRequest callbacks. All inputs are fixed in the constructor,
 * so each instance describes one request.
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

import org.json.JSONException;
import org.json.JSONObject;

public class MtsPlayInfoRequest extends BaseRequest {

    private static final String TAG = MtsPlayInfoRequest.class.getSimpleName();
    private String accessKey;
    private String accessSecret;
    private String token;
    private String playDomain;
    private String mediaId;
    private String authInfo;
    private String region;
    private String encryptRand;
    private String hlsUriToken;
    /**
     * Weak so the request does not keep the context alive; error descriptions get null once it is
     * collected.
     */
    private WeakReference<Context> contextRef;
    public MtsPlayInfoRequest(Context context, String region, String mediaId, String authInfo, String accessKey, String accessSecret, String token, String playDomain,String encryptRand,String hlsUriToken, OnRequestListener requestListener) {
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
        this.hlsUriToken = hlsUriToken;
    }

    @Override
    public void runInBackground() {
        PublicParams publicParams = new PublicParams(accessKey, accessSecret);

        MtsPlayInfoParams getVideoPlayInfoParams = new MtsPlayInfoParams(mediaId,
                authInfo,
                token,
                playDomain,
                encryptRand,
                hlsUriToken);
        RequestSigner signer = new RequestSigner(accessKey, accessSecret);

        String urlSigned = signer.sign("https://mts."+ region +".aliyuncs.com/", "GET", publicParams.toMap(), getVideoPlayInfoParams.toMap());

        // 实际网络请求（日志中不输出带凭证的查询参数）
        int queryStart = urlSigned == null ? -1 : urlSigned.indexOf('?');
        VcPlayerLog.d(TAG, "mts url = " + (queryStart < 0 ? urlSigned : urlSigned.substring(0, queryStart)));

        try {
            String responseStr = HttpClientUtil.doHttpGet(urlSigned);
            VcPlayerLog.d(TAG, "mts response : " + responseStr);
            // An empty or null body counts as a data error with no request id.
            if (TextUtils.isEmpty(responseStr)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
            } else {
                JSONObject responseJson = new JSONObject(responseStr);

                String requestId = JsonUtil.getString(responseJson, "RequestId");

                // 错误回调
                if (responseJson.has("StatusCode") && responseJson.has("ResponseStr")) {
                    // A reply carrying both StatusCode and ResponseStr is treated as a service
                    // error and reported with its RequestId; any other JSON object is parsed as
                    // play info.
                    VcPlayerLog.e(TAG, " mts response error :  " + JsonUtil.getString(responseJson, "ResponseStr"));

                    sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(contextRef.get()), requestId);
                } else {// 成功回调
                    MediaListInfo mediaListInfo = MediaListInfo.parse(responseJson);
                    sendSuccessResult(mediaListInfo, requestId);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON maps to a data error; this catch has to come before the generic one,
            // which maps any other exception to no network.
            e.printStackTrace();
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
        } catch (Exception e) {
            e.printStackTrace();
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(), AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(contextRef.get()), "");
        }
    }
}
