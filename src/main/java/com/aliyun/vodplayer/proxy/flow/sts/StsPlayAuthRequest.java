/*
 * Exchanges STS credentials for a play-auth credential in one request. runInBackground merges
 * PublicParams with the GetVideoPlayAuth parameters and signs them with RequestSigner into a GET
 * URL. It fetches that URL with HttpClientUtil and passes either the PlayAuth string or an error
 * code to BaseRequest's success or failure sender. The failure code tells apart an empty or
 * unparsable body, an error answer from the service and a request that threw.
 */
package com.aliyun.vodplayer.proxy.flow.sts;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.player.AliyunErrorCode;
import com.alivc.player.VcPlayerLog;
import com.aliyun.vodplayer.signature.PublicParams;
import com.aliyun.vodplayer.signature.RequestSigner;
import com.aliyun.vodplayer.utils.BaseRequest;
import com.aliyun.vodplayer.utils.HttpClientUtil;
import com.aliyun.vodplayer.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs a GetVideoPlayAuth GET with STS credentials to the VOD endpoint of cn-shanghai and reports
 * the play-auth credential (a String), or an error code, through the listener.
 */
public class StsPlayAuthRequest extends BaseRequest {

    private static final String TAG = StsPlayAuthRequest.class.getSimpleName();
    /**
     * Held weakly so a pending request does not keep the context alive; here it is only read for
     * error descriptions.
     */
    private final WeakReference<Context> contextRef;
    private final String vid;
    private final String accessKeyId;
    private final String accessKeySecret;
    private final String securityToken;

    public StsPlayAuthRequest(Context context, String vid, String accessKeyId, String accessKeySecret, String securityToken, OnRequestListener listener) {
        super(context, listener);
        contextRef = new WeakReference<>(context);
        this.vid = vid;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    @Override
    public void runInBackground() {
        Map<String, String> publicParams = new PublicParams(accessKeyId, accessKeySecret).toMap();
        // Overrides the default Version before signing, so the signed query carries this one.
        publicParams.put("Version", "2017-03-21");
        Map<String, String> params = new HashMap<>();
        params.put("Action", "GetVideoPlayAuth");
        params.put("VideoId", vid);
        // The STS token travels as an ordinary parameter, so the signature covers it like the
        // rest.
        params.put("SecurityToken", securityToken);
        // A null vid or token is left out of the query by the signer rather than sent empty.
        String url = new RequestSigner(accessKeyId, accessKeySecret).sign("https://vod.cn-shanghai.aliyuncs.com/", "GET", publicParams, params);
        // May be null once the context has been collected; it is only passed to getDescription.
        Context context = contextRef.get();
        try {
            String response = HttpClientUtil.doHttpGet(url);
            // An empty or null body is reported as a data error with no request id.
            if (TextUtils.isEmpty(response)) {
                sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(context), "");
                return;
            }
            JSONObject json = new JSONObject(response);
            // Read before the error check so that both the failure and the success path can report
            // the service's request id.
            String requestId = JsonUtil.getString(json, "RequestId");
            // An answer with both StatusCode and ResponseStr is the error shape; it is logged and
            // reported as a request error.
            if (json.has("StatusCode") && json.has("ResponseStr")) {
                VcPlayerLog.e(TAG, "play auth error: " + JsonUtil.getString(json, "ResponseStr"));
                sendFailResult(AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_REQUEST_ERROR.getDescription(context), requestId);
            } else {
                // A body without PlayAuth makes getString throw, which lands in the data-error
                // branch below.
                sendSuccessResult(json.getString("PlayAuth"), requestId);
            }
        } catch (JSONException e) {
            sendFailResult(AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getCode(), AliyunErrorCode.ALIVC_ERR_DATA_ERROR.getDescription(context), "");
        } catch (Exception e) {
            VcPlayerLog.e(TAG, "play auth request failed: " + e);
            sendFailResult(AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getCode(), AliyunErrorCode.ALIVC_ERR_NO_NETWORK.getDescription(context), "");
        }
    }
}
