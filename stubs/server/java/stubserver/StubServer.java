/*
 * Stand-in for the app operator's servers: the config host that res/xml/config.xml names, and
 * every host the downloaded config points at (feed API, account API, uploads, images, media,
 * share and download pages), plus the other hosts the code names (weather code lists, 36wu
 * weather, the analytics collectors and configs; see Hosts). One small HTTP server on
 * 127.0.0.1; requests for other hosts reach it through the JVM's http.proxyHost/http.proxyPort
 * and are answered by the Host they ask for.
 *
 * Run:   java -cp <classes>:<gson.jar> stubserver.StubServer [port [dataDir]]
 *        (or -Dstubserver.port=8090 -Dstubserver.data=stubs/server/data)
 * In a test:  StubServer srv = StubServer.start(0); ... srv.getConfigUrl() ... srv.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static stubserver.Store.arr;
import static stubserver.Store.str;

public final class StubServer {

    public static final int DEFAULT_PORT = 8090;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Feed feed;
    private final Hosts hosts;

    private StubServer(int port, File dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        store = new Store(dataDir, "http://127.0.0.1:" + http.getAddress().getPort());
        feed = new Feed(store);
        hosts = new Hosts(store);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the data set in dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        return new StubServer(port, dataDir);
    }

    /** Starts a server with the data set named by -Dstubserver.data, else stubs/server/data. */
    public static StubServer start(int port) throws IOException {
        return start(port, defaultDataDir());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return store.base;
    }

    /** The value for the first attribute of <config> in res/xml/config.xml. */
    public String getConfigUrl() {
        return store.base + "/config?json={\"terminal\":\"android\",\"mode\":\"config\"}";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        File data = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StubServer s = start(port, data);
        System.out.println("stub server on " + s.getBaseUrl() + " (data " + data.getAbsolutePath() + ")");
        System.out.println("config url: " + s.getConfigUrl());
        System.out.println("as a proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.getPort());
    }

    private static File defaultDataDir() {
        String d = System.getProperty("stubserver.data");
        if (d != null) {
            return new File(d);
        }
        File here = new File("stubs/server/data");
        return here.isDirectory() ? here : new File("../stubs/server/data");
    }

    // ---- HTTP front ----------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        String method = ex.getRequestMethod().toUpperCase();
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                    : ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase();
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            Map<String, String> q = query(uri.getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            reply = route(ex, method, host, path, q, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(Feed.fail("服务器错误: " + e));
            reply.status = 500;
        }
        send(ex, method, reply);
    }

    private Reply route(HttpExchange ex, String method, String host, String path, Map<String, String> q, byte[] body)
            throws IOException {
        String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        boolean weatherHost = name.endsWith("weather.com.cn") || name.endsWith("36wu.com");
        if (!weatherHost) {
            Reply r = app(ex, method, path, q, body);
            if (r != null) {
                return r;
            }
        }
        Reply r = hosts.route(method, host, path, q, body);
        if (r != null) {
            return r;
        }
        if (path.matches("(?i).*\\.(png|jpe?g|gif|webp|bmp)$")) {
            return new Reply(200, "image/png", Media.image(path));
        }
        return Reply.text(404, "text/plain; charset=UTF-8", "not found: " + host + path);
    }

    /** The operator's own paths; null when the path is none of them. */
    private Reply app(HttpExchange ex, String method, String path, Map<String, String> q, byte[] body) throws IOException {
        String ctype = ex.getRequestHeaders().getFirst("Content-Type");
        ctype = ctype == null ? "" : ctype;
        if (path.equals("/config")) {
            JsonObject req = requestJson(q, body, ctype);
            boolean greeting = Boolean.getBoolean("stubserver.greeting") || req != null && "on".equals(Feed.p(req, "greeting"));
            synchronized (store) {
                return Reply.json(feed.appConfig(greeting, req == null || Feed.p(req, "redirected") == null));
            }
        }
        if (path.equals("/api/feed") || path.equals("/api/account")) {
            JsonObject req = requestJson(q, body, ctype);
            if (req == null) {
                return Reply.json(Feed.fail("参数格式错误：需要表单字段json"));
            }
            return Reply.json(feed.handle(req, ex.getRequestHeaders().getFirst("Authorization")));
        }
        if (path.equals("/upload/image") || path.equals("/upload/video")) {
            return upload(path.endsWith("video"), q, body, ctype);
        }
        if (path.startsWith("/uploads/")) {
            byte[] b;
            synchronized (store) {
                b = store.uploads.get(path.substring("/uploads/".length()));
            }
            if (b == null) {
                return Reply.text(404, "text/plain", "not uploaded yet: " + path);
            }
            return new Reply(200, contentType(path), b);
        }
        if (path.startsWith("/files/")) {
            return new Reply(200, "image/png", Media.image(path));
        }
        if (path.startsWith("/media/")) {
            return media(path);
        }
        if (path.equals("/download/video")) {
            // A post's video is asked for by srcUrl, its address on this server.
            String src = q.get("srcUrl");
            if (src != null && src.startsWith(store.base + "/")) {
                return app(ex, "GET", src.substring(store.base.length()), new LinkedHashMap<String, String>(), null);
            }
            String media = episodeMedia(q.get("id"));
            if (media == null) {
                return Reply.text(404, "text/plain", "no such video: " + q.get("id"));
            }
            Reply r = new Reply(200, "video/mp4", Media.mp4(media));
            r.headers.put("Content-Disposition", "attachment; filename=\"" + (q.get("file_name") == null ? media : q.get("file_name")) + "\"");
            return r;
        }
        if (path.equals("/download/app.apk")) {
            Reply r = new Reply(200, "application/vnd.android.package-archive", Media.mp4("app-placeholder"));
            r.headers.put("Content-Disposition", "attachment; filename=\"app.apk\"");
            return r;
        }
        if (path.startsWith("/share/") || path.startsWith("/download/")) {
            return Reply.text(200, "text/html; charset=UTF-8", page(path, q));
        }
        if (path.startsWith("/_stub/")) {
            return inspect(path.substring("/_stub/".length()), q);
        }
        if (path.equals("/") && "GET".equals(method)) {
            return Reply.text(200, "text/plain; charset=UTF-8", "stand-in server\nconfig: " + getConfigUrl()
                    + "\nfeed: " + store.base + "/api/feed (POST json=<PostParamBean>)\n");
        }
        return null;
    }

    /** The "json" form field (urlencoded or multipart), a JSON body, or ?json= in the query. */
    private static JsonObject requestJson(Map<String, String> q, byte[] body, String ctype) {
        String json = q.get("json");
        if (body.length > 0) {
            String lower = ctype.toLowerCase();
            if (lower.startsWith("multipart/")) {
                json = Media.field(body, ctype, "json");
            } else if (lower.startsWith("application/json")) {
                json = new String(body, StandardCharsets.UTF_8);
            } else {
                String form = query(new String(body, StandardCharsets.UTF_8)).get("json");
                json = form != null ? form : json;
            }
        }
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement e = JsonParser.parseString(json);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * UploadImage: ?id=<postId>&file_name=<name>[&category_id=..][&upload_flag=video], one file part.
     * An id that is a member's (a head, from ModifyActivity) keeps the file at its address alone.
     */
    private Reply upload(boolean video, Map<String, String> q, byte[] body, String ctype) {
        String id = q.get("id");
        String[] names = new String[2];
        byte[] data = ctype.toLowerCase().startsWith("multipart/") ? Media.firstPart(body, ctype, names) : body;
        synchronized (store) {
            JsonObject post = id == null ? null : store.items.get(id);
            boolean head = id != null && store.users.containsKey(id);
            if (!head && (post == null || post.has("deleted") || str(post, "memberId") == null)) {
                Reply r = Reply.json(Feed.fail("帖子不存在: " + id));
                r.status = 404;
                return r;
            }
            if (data == null || data.length == 0) {
                Reply r = Reply.json(Feed.fail("没有收到文件"));
                r.status = 400;
                return r;
            }
            String name = q.get("file_name") != null ? q.get("file_name") : names[1];
            video |= "video".equals(q.get("upload_flag"));
            store.uploads.put(id + "/" + name, data);
            String url = store.base + "/uploads/" + id + "/" + name;
            JsonArray list = !head && post.has(video ? "videos" : "images") ? post.getAsJsonArray(video ? "videos" : "images") : new JsonArray();
            boolean listed = head;
            for (JsonElement e : list) {
                listed |= video ? name.equals(str(e.getAsJsonObject(), "name")) : url.equals(e.getAsString());
            }
            if (!listed) {
                if (video) {
                    JsonObject v = new JsonObject();
                    v.addProperty("name", name);
                    v.addProperty("upload", true);
                    v.addProperty("picture", store.base + "/files/img/" + id + "_v.png");
                    list.add(v);
                } else {
                    list.add(url);
                }
                post.add(video ? "videos" : "images", list);
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("url", url);
            c.addProperty("size", data.length);
            c.addProperty("categoryId", q.get("category_id"));
            return Reply.json(Feed.ok(c));
        }
    }

    private Reply media(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".m3u8")) {
            boolean live = path.startsWith("/media/live/") && !path.matches(".*_\\d{12}\\.m3u8$");
            Reply r = Reply.text(200, "application/vnd.apple.mpegurl", Media.playlist(path, live));
            if (!live) {
                r.headers.put("X-Content-Duration", String.valueOf(Media.playlistSeconds()));
            }
            return r;
        }
        if (lower.endsWith(".ts")) {
            return new Reply(200, "video/mp2t", Media.tsSegment());
        }
        Reply r = new Reply(200, lower.endsWith(".mp3") ? "audio/mpeg" : "video/mp4", Media.mp4(path));
        r.headers.put("X-Content-Duration", String.valueOf(mediaSeconds(path)));
        return r;
    }

    /** A media file's running time: its episode's time ([h:]m:ss) in the data, else a second per KiB served. */
    private int mediaSeconds(String path) {
        JsonObject episode = episode("media", path.substring(path.lastIndexOf('/') + 1));
        String time = episode == null ? null : str(episode, "time");
        if (time == null) {
            return Media.mp4Size(path) / 1024;
        }
        int seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    private String episodeMedia(String episodeId) {
        JsonObject episode = episode("id", episodeId);
        return episode == null ? null : str(episode, "media");
    }

    /** The first episode in the data whose field has the value, or null. */
    private JsonObject episode(String field, String value) {
        synchronized (store) {
            for (JsonObject it : store.items.values()) {
                for (JsonElement e : arr(it, "episodes")) {
                    if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
                        return e.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /** Share, download and small web pages, built from the item or data they name. */
    private String page(String path, Map<String, String> q) {
        String title;
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            JsonObject it = q.get("id") == null ? null : store.items.get(q.get("id"));
            if (q.get("vod") != null) {
                title = decode64(q.get("title"));
                body.append("<video controls poster=\"").append(html(q.get("videoCoverImgUrl"))).append("\" src=\"")
                        .append(html(q.get("vod"))).append("\"></video><p>").append(html(decode64(q.get("summary")))).append("</p>");
            } else if (it != null) {
                title = str(it, "title");
                body.append("<p class=\"date\">").append(html(str(it, "date"))).append(' ')
                        .append(html(str(it, "author") == null ? "" : str(it, "author"))).append("</p>");
                for (JsonElement img : arr(it, "thumbUrls")) {
                    body.append("<img src=\"").append(html(img.getAsString())).append("\"/>");
                }
                body.append(str(it, "summary") != null ? str(it, "summary") : "<p>" + html(str(it, "description")) + "</p>");
            } else if (path.endsWith("/weather.html")) {
                title = "城市天气";
                body.append("<table>");
                for (int d = 0; d < 5; d++) {
                    JsonObject day = Hosts.weatherDay(store.weather, "南京", d);
                    body.append("<tr><td>").append(str(day, "date")).append(' ').append(str(day, "week")).append("</td><td>")
                            .append(str(day, "weather")).append("</td><td>").append(str(day, "temp")).append("</td><td>")
                            .append(str(day, "wind")).append("</td></tr>");
                }
                body.append("</table>");
            } else if (path.endsWith("/branch.html") && store.departments.containsKey(q.get("branchId"))) {
                JsonObject d = store.departments.get(q.get("branchId"));
                title = str(d, "title");
                body.append("<p>").append(html(str(d, "description"))).append("</p>");
            } else if (path.startsWith("/download/")) {
                title = "下载数字城市";
                body.append("<p><a href=\"").append(store.base).append("/download/app.apk\">下载安装包</a></p>");
            } else {
                title = "数字城市";
                body.append("<p>").append(html(path)).append("</p>");
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>";
    }

    /** What the server has kept, for tests: /_stub/sms?phone=, /_stub/beacons, /_stub/records. */
    private Reply inspect(String what, Map<String, String> q) {
        synchronized (store) {
            JsonObject a = new JsonObject();
            if ("sms".equals(what)) {
                JsonObject sms = store.smsCodes.get(q.get("phone"));
                a.addProperty("phone", q.get("phone"));
                a.addProperty("code", sms == null ? null : str(sms, "code"));
            } else if ("beacons".equals(what)) {
                JsonArray b = new JsonArray();
                for (JsonObject x : store.beacons) {
                    b.add(x);
                }
                a.add("beacons", b);
            } else if ("records".equals(what)) {
                for (Map.Entry<String, List<JsonObject>> e : store.records.entrySet()) {
                    JsonArray l = new JsonArray();
                    for (JsonObject x : e.getValue()) {
                        l.add(x);
                    }
                    a.add(e.getKey(), l);
                }
                JsonArray votes = new JsonArray();
                for (JsonObject v : store.voteLog) {
                    votes.add(v);
                }
                a.add("votes", votes);
                JsonObject up = new JsonObject();
                for (Map.Entry<String, byte[]> e : store.uploads.entrySet()) {
                    up.addProperty(e.getKey(), e.getValue().length);
                }
                a.add("uploads", up);
            } else {
                return Reply.text(404, "text/plain", "unknown: " + what);
            }
            return Reply.json(a);
        }
    }

    private static void send(HttpExchange ex, String method, Reply r) throws IOException {
        byte[] b = r.body;
        int status = r.status;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && range != null && range.startsWith("bytes=") && !r.type.startsWith("application/json")) {
            String[] se = range.substring(6).split(",")[0].split("-", -1);
            long start = se[0].isEmpty() ? Math.max(0, b.length - Long.parseLong(se[1])) : Long.parseLong(se[0]);
            long end = se[0].isEmpty() || se[1].isEmpty() ? b.length - 1 : Math.min(b.length - 1, Long.parseLong(se[1]));
            if (start >= b.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + b.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(b, (int) start, part, 0, part.length);
            b = part;
            status = 206;
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        for (Map.Entry<String, String> h : r.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        if ("HEAD".equals(method)) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(b.length));
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        ex.close();
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** One answer. */
    static final class Reply {
        int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String text) {
            return new Reply(status, type, text.getBytes(StandardCharsets.UTF_8));
        }

        /** JSON in UTF-8; each boolean "isX" also appears as "x" and each boolean "x" as "isX". */
        static Reply json(JsonObject o) {
            return text(200, "application/json; charset=UTF-8", GSON.toJson(aliasBooleans(o)));
        }
    }

    private static JsonElement aliasBooleans(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                aliasBooleans(x);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            List<Map.Entry<String, JsonElement>> entries = new ArrayList<Map.Entry<String, JsonElement>>(o.entrySet());
            for (Map.Entry<String, JsonElement> en : entries) {
                String k = en.getKey();
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isBoolean()) {
                    String alias = k.length() > 2 && k.startsWith("is") && Character.isUpperCase(k.charAt(2))
                            ? Character.toLowerCase(k.charAt(2)) + k.substring(3)
                            : "is" + Character.toUpperCase(k.charAt(0)) + k.substring(1);
                    if (!o.has(alias)) {
                        o.add(alias, v);
                    }
                } else {
                    aliasBooleans(v);
                }
            }
        }
        return e;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".png") ? "image/png" : p.endsWith(".gif") ? "image/gif"
                : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode64(String s) {
        if (s == null) {
            return "";
        }
        try {
            return new String(java.util.Base64.getMimeDecoder().decode(s.replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
