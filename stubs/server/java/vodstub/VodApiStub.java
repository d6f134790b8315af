/*
 * handle serves /media/ files straight from disk and sends every other request through answer,
 * which checks the signature against keys and then dispatches on Action. GetVideoPlayAuth
 * registers a fresh STS key pair and AuthInfo for the video, which later signed calls may then
 * use, and the play-info actions build one PlayInfo per stream of the video. A string set by
 * replyOnce replaces the next non-media body, keeping that reply's status, and is then cleared.
 * start keeps one instance per JVM in a static field, so later calls return it without opening a
 * second server on port 443.
 */
package vodstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the video cloud's OpenAPI (VOD and media processing), which can't be had here.
 * HTTPS on 127.0.0.1:443 with the self-signed key pair the build makes (target/vodstub.p12); the
 * fixed names vod.cn-shanghai.aliyuncs.com and mts.cn-shanghai.aliyuncs.com reach it through the
 * hosts file the test JVM is given (stubs/server/vod/hosts). It checks each request's HMAC-SHA1
 * signature against the key pairs of stubs/server/vod/videos.json and those it hands out in play
 * auths, answers GetPlayInfo, the media-processing PlayInfo, GetVideoPlayAuth and GetVideoConfig
 * (the video's "downloadMode") from the video list there, and serves the files of stubs/server/vod/media under /media/. Errors come with the
 * HTTP status as {"RequestId", "StatusCode", "ResponseStr"}.
 */
public class VodApiStub implements HttpHandler {
    static final String DIR = "stubs/server/vod/";
    static final String KEY_STORE = "target/vodstub.p12";
    static final char[] PASSWORD = "vodstub".toCharArray();
    private static VodApiStub running;

    /** Key id -> {secret, STS token or null}. */
    private final Map<String, String[]> keys = new ConcurrentHashMap<>();
    /** AuthInfo handed out in a play auth -> its video. */
    private final Map<String, String> authInfos = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> videos = new HashMap<>();
    private volatile String nextReply;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("video API stub: https://127.0.0.1:443 (vod/mts.cn-shanghai.aliyuncs.com)");
    }

    /**
     * Starts the stub once for this JVM.
     */
    public static synchronized VodApiStub start() throws Exception {
        if (running == null) {
            VodApiStub stub = new VodApiStub(new File(DIR + "videos.json"));
            HttpsServer server = httpsServer(443);
            server.createContext("/", stub);
            server.start();
            running = stub;
        }
        return running;
    }

    /**
     * An HTTPS server on 127.0.0.1 with the stub's key pair, not yet started (port 0: a free one).
     */
    public static HttpsServer httpsServer(int port) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    VodApiStub(File data) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
        JSONArray keyList = json.getJSONArray("keys");
        for (int i = 0; i < keyList.length(); i++) {
            JSONObject key = keyList.getJSONObject(i);
            keys.put(key.getString("id"), new String[]{key.getString("secret"), key.optString("token", null)});
        }
        JSONArray videoList = json.getJSONArray("videos");
        for (int i = 0; i < videoList.length(); i++) {
            videos.put(videoList.getJSONObject(i).getString("id"), videoList.getJSONObject(i));
        }
    }

    /**
     * The next API answer is this body instead, as a broken service would send it (tests use it).
     */
    public void replyOnce(String body) {
        nextReply = body;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/media/")) {
            File file = new File(DIR + "media", path.substring(7));
            boolean found = file.isFile() && !path.contains("..");
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(file.toPath()) : new byte[0]);
            return;
        }
        String requestId = UUID.randomUUID().toString();
        int status = 200;
        String body;
        try {
            try {
                body = answer(query(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders().getFirst("Host"))
                        .put("RequestId", requestId).toString();
            } catch (Refusal refusal) {
                status = refusal.status;
                // Unlike the real service, whose error body carries Code and Message fields, this
                // puts the refusal's text in ResponseStr and its status in StatusCode.
                body = new JSONObject().put("RequestId", requestId).put("StatusCode", status)
                        .put("ResponseStr", refusal.getMessage()).toString();
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        if (nextReply != null) {
            body = nextReply;
            nextReply = null;
        }
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject answer(Map<String, String> query, String host) throws Refusal, JSONException {
        checkSignature(query);
        String action = String.valueOf(query.get("Action"));
        if (action.equals("GetVideoPlayAuth")) {
            return playAuth(video(query.get("VideoId")), host);
        }
        String vid = query.get(action.equals("PlayInfo") ? "MediaId" : "VideoId");
        if (!action.equals("PlayInfo") && !action.equals("GetPlayInfo") && !action.equals("GetVideoConfig")) {
            throw new Refusal(400, "InvalidAction.NotFound: " + action);
        }
        JSONObject video = video(vid);
        String authInfo = query.get("AuthInfo");
        if (authInfo != null && !vid.equals(authInfos.get(authInfo))) {
            throw new Refusal(403, "Forbidden.IllegalAuthInfo");
        }
        if (action.equals("GetVideoConfig")) {
            return new JSONObject().put("DownloadMode", video.getString("downloadMode"));
        }
        String playHost = query.containsKey("PlayDomain") ? query.get("PlayDomain") : host;
        JSONArray playInfos = new JSONArray();
        JSONArray streams = video.getJSONArray("streams");
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.getJSONObject(i);
            JSONObject info = new JSONObject()
                    .put("PlayURL", "https://" + playHost + "/media/" + stream.getString("file"))
                    .put("Definition", stream.getString("quality"))
                    .put("Format", stream.getString("format"))
                    .put("Size", new File(DIR + "media", stream.getString("file")).length())
                    .put("Duration", String.valueOf(video.getDouble("duration")))
                    .put("Bitrate", String.valueOf(stream.getDouble("bitrate")))
                    .put("Encrypt", stream.optBoolean("encrypt") ? 1 : 0);
            if (stream.optBoolean("encrypt")) {
                info.put("Rand", UUID.randomUUID().toString()).put("Plaintext", UUID.randomUUID().toString());
            }
            playInfos.put(info);
        }
        return new JSONObject().put("VideoBase", meta(video, playHost))
                .put("PlayInfoList", new JSONObject().put("PlayInfo", playInfos));
    }

    /**
     * A play auth: Base64 of a temporary key pair with its STS token, an AuthInfo for this video,
     * the region and play domain, and the video's meta.
     */
    private JSONObject playAuth(JSONObject video, String host) throws JSONException {
        String keyId = "STS." + UUID.randomUUID();
        String[] key = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        String authInfo = UUID.randomUUID().toString();
        keys.put(keyId, key);
        authInfos.put(authInfo, video.getString("id"));
        JSONObject credential = new JSONObject().put("AccessKeyId", keyId).put("AccessKeySecret", key[0])
                .put("SecurityToken", key[1]).put("AuthInfo", authInfo)
                .put("Region", host.replaceAll("^\\w+\\.|\\.aliyuncs\\.com.*$", "")).put("PlayDomain", host)
                .put("VideoMeta", meta(video, host));
        return new JSONObject().put("VideoMeta", meta(video, host)).put("PlayAuth",
                Base64.getEncoder().encodeToString(credential.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject meta(JSONObject video, String host) throws JSONException {
        return new JSONObject().put("VideoId", video.getString("id")).put("Title", video.getString("title"))
                .put("Status", video.getString("status")).put("Duration", video.getDouble("duration"))
                .put("CoverURL", "https://" + host + "/media/" + video.getString("cover"));
    }

    private JSONObject video(String vid) throws Refusal {
        JSONObject video = vid != null ? videos.get(vid) : null;
        if (video == null) {
            throw new Refusal(404, "InvalidVideo.NotFound: " + vid);
        }
        return video;
    }

    /**
     * Only the key id, STS token and HMAC are checked; Timestamp and SignatureNonce are signed
     * like any other field but never checked, unlike the real service, which refuses expired
     * timestamps and reused nonces.
     */
    private void checkSignature(Map<String, String> query) throws Refusal {
        String signature = query.remove("Signature");
        String[] key = keys.get(String.valueOf(query.get("AccessKeyId")));
        if (key == null) {
            throw new Refusal(404, "InvalidAccessKeyId.NotFound");
        }
        if (key[1] != null && !key[1].equals(query.get("SecurityToken"))) {
            throw new Refusal(403, "InvalidSecurityToken.Mismatch");
        }
        StringBuilder canonical = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(query).entrySet()) {
            canonical.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((key[0] + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] expected = mac.doFinal(("GET&%2F&" + encode(canonical.substring(1))).getBytes(StandardCharsets.UTF_8));
            if (!Base64.getEncoder().encodeToString(expected).equals(signature)) {
                throw new Refusal(400, "SignatureDoesNotMatch");
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
