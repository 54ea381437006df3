/*
 * Stand-in for the other hosts the app's code names: the weather code lists
 * (www.weather.com.cn /data/list3/city*.xml), the 36wu weather API (api.36wu.com /Weather/...),
 * and the analytics services of com.alnonia.tracker (beacon collectors /gs.gif and /recv/gs.gif,
 * the codeless rules /js/Clients/<client>/ubcfg.json, the QR session tokens
 * /api/v3/qrcode/tokens/<token>, the codeless editor page /WebPicker/...) and of
 * com.alnonia.videotracker (the config text <profileId>.js, the collectors it names, and the
 * SDK error report POSTs). Requests reach it directly or through the JVM's http.proxyHost.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.Store.arr;
import static stubserver.Store.str;

/**
 * Dispatches each request by its path alone, whatever the host, to a reply built from the Store's
 * tables instead of live data. Code lists and 36wu-style weather come from fixed lists plus a hash
 * of district name and date. Beacons of every kind are only appended to Store.beacons and
 * acknowledged. An unmatched path gives null, leaving the request to the caller's other handlers.
 */
final class Hosts {

    private static final Pattern CODE_LIST = Pattern.compile("^/data/list3/city(\\d*)\\.xml$");
    private static final Pattern TRACKER_CONFIG = Pattern.compile("^.*/(\\d+)\\.js$");
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final Store s;

    Hosts(Store store) {
        this.s = store;
    }

    /** Answers a request meant for one of these hosts, or null when the path is none of theirs. */
    StubServer.Reply route(String method, String host, String path, Map<String, String> q, byte[] body) {
        Matcher m = CODE_LIST.matcher(path);
        if (m.matches()) {
            return codeList(m.group(1), q.get("level"));
        }
        if (path.startsWith("/Weather/")) {
            return StubServer.Reply.json(weather36(path.substring("/Weather/".length()), q.get("district"), q.get("authkey")));
        }
        if (path.endsWith("/gs.gif") || path.startsWith("/vt/")) {
            beacon(path.startsWith("/vt/") ? "videotracker" : "tracker", method, host, path, q, body);
            return path.startsWith("/vt/") ? StubServer.Reply.text(200, "text/plain", "ok")
                    : new StubServer.Reply(200, "image/gif", Media.pixel());
        }
        if (path.startsWith("/js/Clients/") && path.endsWith("/ubcfg.json")) {
            JsonArray rules = s.tracker.getAsJsonArray("codeless");
            return new StubServer.Reply(200, "application/json; charset=UTF-8", rules.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (path.startsWith("/api/v3/qrcode/tokens/")) {
            String token = path.substring("/api/v3/qrcode/tokens/".length());
            if (token.isEmpty()) {
                return StubServer.Reply.text(404, "text/plain", "no token");
            }
            return StubServer.Reply.text(200, "text/plain", "session-" + Integer.toHexString(token.hashCode()) + "-" + (s.startedAt / 1000));
        }
        if (path.startsWith("/WebPicker/")) {
            return StubServer.Reply.text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>可视化埋点</title></head>"
                    + "<body><h1>可视化埋点配置</h1><pre id=\"data\">" + StubServer.html(q.get("data")) + "</pre>"
                    + "<script>function save(){ if (window.alnoniaNative) alnoniaNative.save(); }"
                    + "function cancel(){ if (window.alnoniaNative) alnoniaNative.cancel(); }</script>"
                    + "<button onclick=\"save()\">保存</button><button onclick=\"cancel()\">取消</button></body></html>");
        }
        m = TRACKER_CONFIG.matcher(path);
        if (m.matches()) {
            beacon("videotracker-config", method, host, path, q, body);
            return StubServer.Reply.text(200, "text/plain; charset=UTF-8", videoTrackerConfig(m.group(1)));
        }
        if ("POST".equals(method) && "/".equals(path)) {
            beacon("diagnostics", method, host, path, q, body);
            return StubServer.Reply.text(200, "text/plain", "ok");
        }
        return null;
    }

    private void beacon(String kind, String method, String host, String path, Map<String, String> q, byte[] body) {
        JsonObject b = new JsonObject();
        b.addProperty("kind", kind);
        b.addProperty("method", method);
        b.addProperty("host", host);
        b.addProperty("path", path);
        b.addProperty("time", Store.now());
        JsonObject params = new JsonObject();
        for (Map.Entry<String, String> e : q.entrySet()) {
            params.addProperty(e.getKey(), e.getValue());
        }
        b.add("params", params);
        if (body != null && body.length > 0) {
            b.addProperty("body", new String(body, StandardCharsets.UTF_8));
        }
        synchronized (s) {
            s.beacons.add(b);
        }
    }

    /**
     * The video tracker's config as its ConfigAnalysis reads it: one key=value per line
     * (samplerate 0..1, sendfrequency in ms, backgroundlc, then one addr / realaddr line per
     * collector), "#" starting a comment line.
     */
    private String videoTrackerConfig(String profileId) {
        JsonObject c = s.tracker.getAsJsonObject("videoConfig");
        StringBuilder sb = new StringBuilder("# video tracker config of profile " + profileId + "\n");
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement v : e.getValue().getAsJsonArray()) {
                    sb.append(e.getKey()).append('=').append(v.getAsString()).append('\n');
                }
            } else {
                sb.append(e.getKey()).append('=').append(e.getValue().getAsString()).append('\n');
            }
        }
        return sb.toString();
    }

    // ---- weather code lists: "code|name,code|name" ---------------------------------------------

    private StubServer.Reply codeList(String code, String level) {
        JsonArray list;
        if (code.isEmpty()) {
            list = s.weather.getAsJsonArray("provinces");
        } else if (code.length() == 2) {
            list = arr(s.weather.getAsJsonObject("cities"), code);
        } else {
            list = arr(s.weather.getAsJsonObject("districts"), code);
        }
        if (list.size() == 0) {
            return StubServer.Reply.text(404, "text/plain", "");
        }
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : list) {
            JsonArray pair = e.getAsJsonArray();
            sb.append(sb.length() == 0 ? "" : ",").append(pair.get(0).getAsString()).append('|').append(pair.get(1).getAsString());
        }
        return StubServer.Reply.text(200, "text/plain; charset=UTF-8", sb.toString());
    }

    // ---- 36wu-style weather ----------------------------------------------------------------------

    private JsonObject weather36(String op, String district, String authkey) {
        JsonObject a = new JsonObject();
        if (authkey == null || authkey.isEmpty()) {
            a.addProperty("status", "failure");
            a.addProperty("message", "缺少authkey");
            return a;
        }
        a.addProperty("status", "success");
        a.addProperty("message", "成功");
        if ("GetAreaList".equals(op)) {
            JsonArray data = new JsonArray();
            for (Map.Entry<String, JsonElement> c : s.weather.getAsJsonObject("districts").entrySet()) {
                for (JsonElement d : c.getValue().getAsJsonArray()) {
                    data.add(area(d.getAsJsonArray().get(0).getAsString()));
                }
            }
            a.add("data", data);
            return a;
        }
        JsonObject area = district == null ? null : findArea(district);
        if (area == null) {
            a.addProperty("status", "failure");
            a.addProperty("message", "没有该地区: " + district);
            return a;
        }
        if ("GetWeatherIndex".equals(op)) {
            JsonObject data = area.deepCopy();
            data.addProperty("date", Store.today());
            JsonArray items = new JsonArray();
            int i = 0;
            for (JsonElement e : s.weather.getAsJsonArray("indexes")) {
                JsonObject idx = e.getAsJsonObject();
                int level = Math.abs((str(area, "district") + i++ + Store.today()).hashCode()) % 3;
                JsonObject v = new JsonObject();
                v.addProperty("name", str(idx, "name"));
                v.addProperty("hint", arr(idx, "levels").get(level).getAsString());
                v.addProperty("des", arr(idx, "hints").get(level).getAsString());
                items.add(v);
            }
            data.add("items", items);
            a.add("data", data);
            return a;
        }
        if (!"GetMoreWeather".equals(op)) {
            a.addProperty("status", "failure");
            a.addProperty("message", "不支持的接口: " + op);
            return a;
        }
        JsonObject data = area.deepCopy();
        StringBuilder index = new StringBuilder();
        for (int d = 1; d <= 6; d++) {
            JsonObject day = weatherDay(s.weather, str(area, "district"), d - 1);
            data.addProperty("date_" + d, str(day, "date") + " " + str(day, "week"));
            data.addProperty("temp_" + d, str(day, "temp"));
            data.addProperty("weather_" + d, str(day, "weather"));
            data.addProperty("wind_" + d, str(day, "wind"));
            data.addProperty("fl_" + d, str(day, "fl"));
            data.addProperty("img_" + (2 * d - 1), str(day, "img"));
            data.addProperty("img_" + (2 * d), str(day, "img"));
            if (d == 1) {
                index.append(str(day, "weather")).append("，").append(str(day, "temp"));
            }
        }
        data.addProperty("index_d", index.toString());
        a.add("data", data);
        return a;
    }

    private JsonObject findArea(String district) {
        for (Map.Entry<String, JsonElement> c : s.weather.getAsJsonObject("districts").entrySet()) {
            for (JsonElement d : c.getValue().getAsJsonArray()) {
                String name = d.getAsJsonArray().get(1).getAsString();
                if (district.startsWith(name) || name.startsWith(district)) {
                    return area(d.getAsJsonArray().get(0).getAsString());
                }
            }
        }
        return null;
    }

    /** {areaid, prov, city, district} for a district code, names taken from the code lists. */
    private JsonObject area(String code) {
        JsonObject a = new JsonObject();
        a.addProperty("areaid", str(s.weather.getAsJsonObject("areaids"), code));
        a.addProperty("prov", name(s.weather.getAsJsonArray("provinces"), code.substring(0, 2)));
        a.addProperty("city", name(arr(s.weather.getAsJsonObject("cities"), code.substring(0, 2)), code.substring(0, 4)));
        a.addProperty("district", name(arr(s.weather.getAsJsonObject("districts"), code.substring(0, 4)), code));
        return a;
    }

    private static String name(JsonArray list, String code) {
        for (JsonElement e : list) {
            if (e.getAsJsonArray().get(0).getAsString().equals(code)) {
                return e.getAsJsonArray().get(1).getAsString();
            }
        }
        return null;
    }

    /**
     * One day's forecast for a district, computed from the climate base, the date and the name,
     * so the same day always reads the same.
     */
    static JsonObject weatherDay(JsonObject weather, String district, int offset) {
        Calendar c = Store.dayStart(offset);
        int seed = Math.abs((district + c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR)).hashCode());
        JsonObject climate = weather.getAsJsonObject("climate");
        int season = (int) Math.round(-Math.cos((c.get(Calendar.DAY_OF_YEAR) - 15) * 2 * Math.PI / 365) * climate.get("spread").getAsInt());
        int high = climate.get("base").getAsInt() + season + seed % 5;
        int low = high - 6 - seed % 4;
        JsonArray kinds = weather.getAsJsonArray("kinds");
        JsonArray kind = kinds.get(seed % kinds.size()).getAsJsonArray();
        JsonArray winds = weather.getAsJsonArray("winds");
        JsonObject d = new JsonObject();
        d.addProperty("city", district);
        d.addProperty("date", Store.format(c.getTime(), "yyyy-MM-dd"));
        d.addProperty("week", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
        d.addProperty("weather", kind.get(0).getAsString());
        d.addProperty("img", kind.get(1).getAsString());
        d.addProperty("temp", high + "℃~" + low + "℃");
        d.addProperty("tempHigh", high);
        d.addProperty("tempLow", low);
        d.addProperty("wind", winds.get((seed / 7) % winds.size()).getAsString());
        d.addProperty("fl", (seed % 3 + 2) + "-" + (seed % 3 + 3) + "级");
        return d;
    }
}
