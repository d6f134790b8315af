/*
 * Builds the common OpenAPI parameters for a signed request; StsPlayAuthRequest takes this map,
 * overrides Version and passes it to RequestSigner.
 */
package com.aliyun.vodplayer.signature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * OpenAPI 的公共参数；Version 默认为媒体处理服务的版本，点播请求自行覆盖。
 */
public class PublicParams {
    private final String accessKeyId;

    public PublicParams(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
    }

    /**
     * Every call gives a new map with a fresh random nonce and the current time, so each request
     * gets its own nonce and timestamp.
     */
    public Map<String, String> toMap() {
        // Locale.US keeps ASCII digits, and the UTC zone matches the literal Z in the pattern,
        // whatever the device settings.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, String> map = new HashMap<>();
        map.put("Format", "JSON");
        map.put("Version", "2014-06-18");
        map.put("AccessKeyId", accessKeyId);
        map.put("SignatureMethod", "HMAC-SHA1");
        map.put("SignatureVersion", "1.0");
        map.put("SignatureNonce", UUID.randomUUID().toString());
        map.put("Timestamp", format.format(new Date()));
        return map;
    }
}
