/*
 * Produces a signed GET URL for OpenAPI. sign merges and sorts the parameters and builds the
 * canonical query with percentEncode. It then computes an HMAC of the string to sign with the
 * secret and appends the encoded signature to the query.
 */
package com.aliyun.vodplayer.signature;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OpenAPI 签名: 参数按名排序并做百分号编码，"METHOD&%2F&编码后的查询串" 以 "密钥&" 做 HMAC-SHA1。
 */
public class RequestSigner {
    private final String accessKeySecret;

    public RequestSigner(String accessKeyId, String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    /**
     * The signed URL; parameters with a null value are left out.
     */
    public String sign(String baseUrl, String method, Map<String, String> publicParams, Map<String, String> params) {
        // TreeMap orders keys in String order, and params are put last, so on a shared key the
        // request parameter wins over the public one.
        TreeMap<String, String> sorted = new TreeMap<>(publicParams);
        sorted.putAll(params);
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (entry.getValue() != null) {
                query.append('&').append(percentEncode(entry.getKey())).append('=').append(percentEncode(entry.getValue()));
            }
        }
        // Drops the leading '&'; at least one non-null parameter is needed, because an empty query
        // makes substring throw.
        String canonical = query.substring(1);
        // The canonical query is encoded a second time: for Action=GetPlayInfo and Format=JSON
        // this gives GET&%2F&Action%3DGetPlayInfo%26Format%3DJSON.
        String stringToSign = method + "&" + percentEncode("/") + "&" + percentEncode(canonical);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] signature = mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8));
            // The Base64 signature can hold +, / and =, so it is percent-encoded before it goes
            // into the URL.
            return baseUrl + "?" + canonical + "&Signature=" + percentEncode(Base64.encodeToString(signature, Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String percentEncode(String value) {
        try {
            // URLEncoder does form encoding, and the replacements turn it into RFC 3986 form, so
            // "a b*~" becomes "a%20b%2A~". A literal + has already become %2B before the replace,
            // so only spaces are affected.
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
