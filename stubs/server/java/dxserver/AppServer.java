/*
 * Requests outside /uploads/ and /files/ go through handle, which picks one Endpoint by exact path
 * and merges the query and then the body (multipart or URL-encoded) into one form, so a body field
 * overrides a query field of the same name. Endpoints run one at a time under the server's own
 * lock, and that lock lets favorite, editUserInfo and ossUploadImage change the loaded data and
 * the upload map in place. A Failure becomes its status inside the JSON while HTTP itself always
 * answers 200, and any other exception becomes status 500. The /uploads/ and /files/ contexts win
 * by their longer path prefix: uploads are read from memory under the same lock, and files are
 * read from disk by their last path segment only.
 */
package dxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.TreeSet;

/**
 * Stand-in for the app's backend (its real server can't be had here). Plain HTTP on 127.0.0.1;
 * every endpoint takes a form post (or query) and answers {"status", "msg", "data"}. State lives
 * in memory, loaded at start from app-data.json beside this file; an unknown token answers 403.
 * Start: mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=dxserver.AppServer [-Ddxserver.port=PORT]
 */
public class AppServer {

    public static final File DATA = new File("stubs/server/java/dxserver/app-data.json");

    /** One endpoint: the posted form in, the whole reply out (see ok); throw Failure for an error status. */
    interface Endpoint {
        JSONObject answer(Map<String, String> form) throws Exception;
    }

    static class Failure extends Exception {
        final int status;

        Failure(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public final JSONObject data;
    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<>();

    /** Loads the data file and listens on port (0: a free one). */
    public AppServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8));
        endpoints.put("/api/live/getInfoWithId", this::getInfoWithId);
        endpoints.put("/api/live/favorite", this::favorite);
        endpoints.put("/api/user/userInfo", this::userInfo);
        endpoints.put("/api/user/editUserInfo", this::editUserInfo);
        endpoints.put("/api/Timer/area", this::area);
        endpoints.put("/api/ali_oss_upload/ossUploadImage", this::ossUploadImage);
        endpoints.put("/version/v1/slide_item/index", this::slides);
        endpoints.put("/api/live/index", this::liveIndex);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/uploads/", this::serveUpload);
        server.createContext("/files/", this::file);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        AppServer s = new AppServer(Integer.getInteger("dxserver.port", 18080));
        System.out.println("app backend on http://127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        JSONObject reply;
        try {
            if (endpoint == null) {
                throw new Failure(404, "没有这个接口");
            }
            Map<String, String> form = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), form);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), form);
            else parse(new String(body, StandardCharsets.UTF_8), form);
            synchronized (this) {
                reply = endpoint.answer(form);
            }
        } catch (Failure f) {
            reply = new JSONObject(Map.of("status", f.status, "msg", f.getMessage()));
        } catch (Exception e) {
            reply = new JSONObject(Map.of("status", 500, "msg", e.toString()));
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String encoded, Map<String, String> form) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static JSONObject ok(String msg, Object data) throws Exception {
        return new JSONObject().put("status", 200).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
    }

    /** The user the form's token belongs to; 403 for an unknown token. */
    JSONObject user(Map<String, String> form) throws Exception {
        JSONObject user = data.getJSONObject("users").optJSONObject(String.valueOf(form.get("token")));
        if (user == null) throw new Failure(403, "登录已失效，请重新登录");
        return user;
    }

    JSONObject live(Map<String, String> form) throws Exception {
        JSONObject live = data.getJSONObject("lives").optJSONObject(String.valueOf(form.get("live_id")));
        if (live == null) throw new Failure(404, "直播间不存在");
        return live;
    }

    private JSONObject getInfoWithId(Map<String, String> form) throws Exception {
        JSONObject user = user(form);
        String id = form.get("live_id");
        JSONObject live = live(form);
        return ok("成功", new JSONObject().put("id", id).put("title", live.getString("title"))
                .put("live_num", live.get("live_num")).put("db_play_url", fileUrl(live.getString("db_play_url")))
                .put("is_favorite", indexOf(user.getJSONArray("favorites"), id) < 0 ? 0 : 1));
    }

    private JSONObject favorite(Map<String, String> form) throws Exception {
        JSONArray favorites = user(form).getJSONArray("favorites");
        live(form);
        if (indexOf(favorites, form.get("live_id")) < 0) favorites.put(form.get("live_id"));
        return ok("关注成功", null);
    }

    static int indexOf(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i))) return i;
        }
        return -1;
    }

    /** Files uploaded through ossUploadImage, by the path they are served at. */
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Multipart form fields into form: text as UTF-8, a file's bytes one char each (ISO-8859-1). */
    private static void multipart(byte[] body, String boundary, Map<String, String> form) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            String value = part.substring(end + 4, part.length() - 2);
            form.put(name.group(1), part.substring(0, end).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private synchronized void serveUpload(HttpExchange exchange) throws IOException {
        byte[] file = uploads.get(exchange.getRequestURI().getPath());
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null) out.write(file);
        }
    }

    /** The profile: user_login and mobile are the user's nickname and phone. */
    private JSONObject userInfo(Map<String, String> form) throws Exception {
        JSONObject user = user(form);
        return ok("成功", new JSONObject().put("avatar", user.optString("avatar")).put("user_login", user.getString("nickname"))
                .put("sex", user.optString("sex", "0")).put("area", user.optString("area")).put("mobile", user.getString("phone")));
    }

    /** Stores every field sent (user_login as nickname); answers with the token. */
    private JSONObject editUserInfo(Map<String, String> form) throws Exception {
        JSONObject user = user(form);
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (!field.getKey().equals("token") && !field.getKey().equals("type")) {
                user.put(field.getKey().equals("user_login") ? "nickname" : field.getKey(), field.getValue());
            }
        }
        return ok("修改成功", new JSONObject().put("token", form.get("token")));
    }

    /** The data's areas as data[]: {name: {id, province}, city[]: {name: {city}, region[]: {area}}}. */
    private JSONObject area(Map<String, String> form) throws Exception {
        JSONArray provinces = new JSONArray();
        JSONObject areas = data.getJSONObject("areas");
        for (Iterator<String> p = areas.keys(); p.hasNext(); ) {
            String province = p.next();
            JSONArray cities = new JSONArray();
            JSONObject cityAreas = areas.getJSONObject(province);
            for (Iterator<String> c = cityAreas.keys(); c.hasNext(); ) {
                String city = c.next();
                JSONArray regions = new JSONArray();
                JSONArray names = cityAreas.getJSONArray(city);
                for (int i = 0; i < names.length(); i++) regions.put(new JSONObject().put("area", names.getString(i)));
                cities.put(new JSONObject().put("name", new JSONObject().put("city", city)).put("region", regions));
            }
            provinces.put(new JSONObject().put("name", new JSONObject().put("id", provinces.length() + 1).put("province", province))
                    .put("city", cities));
        }
        return ok("成功", provinces);
    }

    /** Stores the uploaded file_names[] and answers with the URL it is served at. */
    private JSONObject ossUploadImage(Map<String, String> form) throws Exception {
        String file = form.get("file_names[]");
        if (file == null) throw new Failure(400, "没有上传文件");
        String path = "/uploads/" + (uploads.size() + 1) + ".jpg";
        uploads.put(path, file.getBytes(StandardCharsets.ISO_8859_1));
        String url = "http://127.0.0.1:" + port() + path;
        return ok("上传成功", new JSONObject().put("file_urls", new JSONArray().put(new JSONObject().put("img", new JSONArray().put(url)))));
    }

    /** The files in files/ beside the data file (slides, covers, replays), at http://127.0.0.1:PORT/files/NAME. */
    private void file(HttpExchange exchange) throws IOException {
        File file = new File(DATA.getParentFile(), "files/" + new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", URLConnection.guessContentTypeFromName(file.getName()));
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private String fileUrl(String name) {
        return "http://127.0.0.1:" + port() + "/files/" + name;
    }

    /** The ads of one screen position (form "position"; none for an unknown one), pictures served here. */
    private JSONObject slides(Map<String, String> form) throws Exception {
        JSONArray given = data.getJSONObject("slides").optJSONArray(String.valueOf(form.get("position")));
        JSONArray ads = new JSONArray();
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject ad = new JSONObject(given.getJSONObject(i).toString());
            ads.put(ad.put("image", fileUrl(ad.getString("image"))));
        }
        return ok("成功", new JSONObject().put("ads", ads));
    }

    /** Every live room by id, as the live list shows it (the app always posts type 2). */
    private JSONObject liveIndex(Map<String, String> form) throws Exception {
        JSONObject lives = data.getJSONObject("lives");
        TreeSet<String> ids = new TreeSet<>();
        for (Iterator<String> keys = lives.keys(); keys.hasNext(); ) ids.add(keys.next());
        JSONArray rooms = new JSONArray();
        for (String id : ids) {
            JSONObject live = lives.getJSONObject(id);
            rooms.put(new JSONObject().put("id", id).put("title", live.getString("title"))
                    .put("subhead", live.getString("subhead")).put("type", live.getString("type"))
                    .put("img", fileUrl(live.getString("img"))).put("des", live.getString("des"))
                    .put("db_play_url", fileUrl(live.getString("db_play_url"))).put("people", live.get("live_num")));
        }
        return ok("成功", rooms);
    }
}
