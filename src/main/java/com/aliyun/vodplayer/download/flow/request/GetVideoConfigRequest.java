/*
 * Fetches a video's download-mode configuration from the VOD service. It builds a GET request from
 * the access key, secret, security token, auth info and video id, signs it and sends it. The
 * outcome is reported through the BaseRequest result methods, either as a parsed
 * DownloadModeResponse or as an error code. An empty body, an error-shaped JSON body, malformed
 * JSON and any other exception each map to a separate error.
 */
package com.aliyun.vodplayer.download.flow.request;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.signature.PublicParams;
import com.aliyun.vodplayer.signature.RequestSigner;
import com.aliyun.vodplayer.proxy.download.model.DownloadModeResponse;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoConfigRequest extends BaseRequest {

    private static final String TAG = GetVideoConfigRequest.class.getSimpleName();

    /**
     * Used only to look up error descriptions. A collected context passes null to getDescription.
     */
    private WeakReference<Context> contextRef;
    private String vid = null;
    private String accessKey = null;
    private String accessSecret = null;
    private String authInfo = null;
    private String region = null;
    private String securityToken = null;

    /**
     * The parameter order differs from the field order: authInfo comes before the key pair, and
     * vid comes last.
     */
    public GetVideoConfigRequest(Context context, String authInfo, String accessKey,
                                 String accessSecret, String region, String securityToken, String vid,
                                 OnRequestListener listener) {
        super(context, listener);
        this.contextRef = new WeakReference<>(context);
        this.vid = vid;
        this.authInfo = authInfo;
        this.accessKey = accessKey;
        this.accessSecret = accessSecret;
        this.region = region;
        this.securityToken = securityToken;
    }

    @Override
    public void runInBackground() {
        // The API version is added to the common parameters before sign, so it is part
        // of what gets signed.
        PublicParams publicParams = new PublicParams(accessKey, accessSecret);
        VideoConfigParams getVideoConfigParams = new VideoConfigParams(authInfo, securityToken, vid);
        // The public params and the signer take the same key pair, and the request-specific params
        // are signed as a separate map.
        RequestSigner signer = new RequestSigner(accessKey, accessSecret);
        Map<String, String> paramsMap = publicParams.toMap();
        paramsMap.put("Version", "2017-03-21");
        String url = signer.sign("https://vod." + region + ".aliyuncs.com/",
                "GET", paramsMap, getVideoConfigParams.toMap());
        // 签名后的url含有凭证信息, 不写入日志
        VcPlayerLog.d(TAG, "GetVideoConfigRequest send request");
        try {
            String response = HttpClientUtil.doHttpGet(url);
            VcPlayerLog.d(TAG, "GetVideoConfigRequest url response = " + response);
            // A null or empty body counts as a data error with no request id.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                        AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
            } else {
                JSONObject responseObject = new JSONObject(response);
                // Read before the error check, so a service error can still carry its request id.
                String requestId = JsonUtil.getString(responseObject, "RequestId");
                // A body that holds both StatusCode and ResponseStr is treated as a service error
                // and not parsed as a config.
                if (responseObject.has("StatusCode") && responseObject.has("ResponseStr")) {
                    sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(),
                            AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(contextRef.get()),
                            requestId);
                } else {
                    DownloadModeResponse videoConfig = DownloadModeResponse.fromJson(responseObject);
                    sendSuccessResult(videoConfig, requestId);
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(),
                    AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(contextRef.get()), "");
        } catch (Exception ex) {
            ex.printStackTrace();
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(),
                    AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(contextRef.get()), "");
        }
    }
}
