/*
 * Stand-in for the app operator's servers: the feed API (config entry feed.pre.api.url) and the
 * account API (feed.app.singup). Every request is one PostParamBean/AccountParamBean JSON with a
 * "mode"; every answer is computed from the data set (Store) and the request, in the shapes the
 * app's beans map: {status, message, content{...}} with totalPage/currentPage/isNextPage on pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.Store.arr;
import static stubserver.Store.intOf;
import static stubserver.Store.obj;
import static stubserver.Store.str;

final class Feed {

    /** The message the app matches to send the user back to the login screen. */
    static final String EXPIRED = "Token已过期，请重新登录！";

    /** Item fields that are the server's own or too heavy for a list row. */
    private static final Set<String> HIDDEN = new HashSet<String>(Arrays.asList("kind", "categories", "summary",
            "imageUrls", "gallery", "episodes", "candidates", "tags", "recommend", "adSpace", "filters", "images",
            "videos", "likers", "prizes", "shakesPerDay", "votesPerDay", "memberId", "media", "deleted"));

    /** PostParamBean fields; any other key of a filtercontent request is a filter. */
    private static final Set<String> PARAMS = new HashSet<String>(Arrays.asList("terminal", "mode", "menuId",
            "categoryId", "pageSize", "currentPage", "lat", "lon", "id", "memberId", "title", "keyword"));

    private final Store s;
    private final Random random = new Random();

    Feed(Store store) {
        this.s = store;
    }

    /** Answers one request. authorization is the Authorization header, or null. */
    JsonObject handle(JsonObject req, String authorization) {
        synchronized (s) {
            String mode = p(req, "mode");
            if (mode == null) {
                return fail("缺少mode参数");
            }
            return dispatch(mode, req, authorization);
        }
    }

    private JsonObject dispatch(String mode, JsonObject req, String auth) {
        switch (mode) {
            // ---- menus and pages
            case "home": return home();
            case "mainmenu": return mainMenu(req);
            case "find": return find();
            case "personalmenu": return personalMenu();
            case "launcher": return launcher();
            case "category": return category(p(req, "id"));
            case "livecategory": return liveCategory();
            case "live":
            case "broadcast": return channels(mode);
            case "channelline": return epg(p(req, "channelId"), intOf(req, "day", 0));
            case "config": return config(req);
            case "weather": return weatherItems();
            // ---- lists
            case "content": return content(req);
            case "pollingactivity": return pollingActivity(req);
            case "filtercontent": return filterContent(req);
            case "search": return search(req);
            case "follow": return followList(req);
            case "personalcenter": return personalCenter(req);
            case "myfavorites": return myFavorites(req, auth);
            case "myfollows": return myFollows(req, auth);
            case "mylottery": return myLottery(req);
            // ---- details
            case "summary": return summary(req);
            case "spotlight": return spotlight(p(req, "id"));
            case "pollingrank": return pollingRank(p(req, "id"));
            case "searchpollingitem":
            case "searchcandidate": return searchCandidates(p(req, "id"), p(req, "keyword"));
            case "followlink": return followLink(p(req, "branchId"));
            // ---- what the app sends
            case "sendfollow": return sendFollow(req, auth);
            case "deletefollow": return deleteFollow(req, auth);
            case "sendfavorites": return favorite(req, auth, true);
            case "deletefavorites": return favorite(req, auth, false);
            case "sendnewslike":
            case "sendlike":
            case "sendquestionlike":
            case "sendpaikerlike": return like(req, auth);
            case "report": return report(req, auth);
            case "publish": return publish(req, auth);
            case "addpaiker": return addPost(req, auth, "paiker", "paiker_all", p(req, "content"), null);
            case "addlocalcity": return addPost(req, auth, "localcity", p(req, "categoryId"), localCityText(req), null);
            case "updatelocalcity": return updateLocalCity(req, auth);
            case "publishquestion": return addPost(req, auth, "hangfeng", p(req, "departmentId"), p(req, "content"), "question");
            case "publishresponse": return publishResponse(req, auth);
            case "deletepublish":
            case "deletemoments":
            case "deletepaiker":
            case "deletelocalcity": return deletePost(req, auth, "deletepublish".equals(mode));
            case "followandunfollow": return followUser(req, auth);
            case "updatesignature": return updateSignature(req, auth);
            case "sendpolling": return sendPolling(req, auth);
            case "activitysignup": return activitySignup(req);
            case "credit": return credit(req, auth);
            case "link": return link(req);
            case "feedback": return feedback(req);
            case "sendvote": return sendVote(req, auth);
            case "shake": return shake(req, auth);
            // ---- hangfeng (questions to departments)
            case "homequestionlist": return questions(req, null);
            case "latestquestionlist": return questions(req, p(req, "departmentId"));
            case "departmentdetail": return department(req);
            case "questiondetail": return questionDetail(p(req, "questionId"));
            // ---- account
            case "signup": return signUp(req);
            case "signin": return signIn(req);
            case "forgotpassword": return forgotPassword(req);
            case "update": return updateAccount(req, auth, false);
            case "updateAll": return updateAccount(req, auth, true);
            case "fetchsmscode": return fetchSmsCode(p(req, "phone"));
            case "checksmscode": return checkSmsCode(p(req, "phone"), p(req, "verifyCode"));
            default:
                if (p(req, "questionId") != null) {
                    return responses(req);
                }
                if (mode.startsWith("my")) {
                    return myPosts(req, auth);
                }
                return fail("不支持的mode: " + mode);
        }
    }

    // =========================================================================================
    // menus and pages

    private JsonObject home() {
        JsonArray model = new JsonArray();
        for (JsonElement e : s.menus.getAsJsonArray("home")) {
            JsonObject sec = e.getAsJsonObject();
            JsonObject m = new JsonObject();
            m.addProperty("type", str(sec, "type"));
            if (sec.has("menus")) {
                m.add("menuItems", menuItems(arr(sec, "menus"), null));
            }
            if (sec.has("items")) {
                m.add("items", itemViews(byIds(arr(sec, "items")), null));
            }
            model.add(m);
        }
        JsonObject c = new JsonObject();
        c.add("dataModel", model);
        JsonObject a = ok(c);
        a.addProperty("isNextPage", false);
        return a;
    }

    private JsonObject mainMenu(JsonObject req) {
        JsonObject mm = s.menus.getAsJsonObject("mainmenu");
        JsonObject c = new JsonObject();
        c.addProperty("title", str(mm, "title"));
        c.addProperty("fileName", p(req, "fileName") == null ? "mainmenu" : p(req, "fileName"));
        String dflt = str(mm, "defaultItem");
        c.add("leftItems", menuItems(arr(mm, "leftItems"), dflt));
        c.add("rightItems", menuItems(arr(mm, "rightItems"), null));
        c.add("personnalItems", menuItems(arr(mm, "personnalItems"), null));
        return ok(c);
    }

    private JsonObject find() {
        JsonArray cats = new JsonArray();
        for (JsonElement e : s.menus.getAsJsonArray("find")) {
            JsonObject g = new JsonObject();
            g.addProperty("title", str(e.getAsJsonObject(), "title"));
            g.add("menuItems", menuItems(arr(e.getAsJsonObject(), "menus"), null));
            cats.add(g);
        }
        JsonObject c = new JsonObject();
        c.add("menuCategory", cats);
        return ok(c);
    }

    private JsonObject personalMenu() {
        JsonObject c = new JsonObject();
        JsonArray items = menuItems(s.menus.getAsJsonArray("personalmenu"), null);
        c.add("items", items);
        c.add("personnalItems", items.deepCopy());
        return ok(c);
    }

    private JsonObject launcher() {
        JsonArray items = new JsonArray();
        for (JsonElement e : s.menus.getAsJsonArray("launcher")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("id", str(l, "id"));
            v.addProperty("title", str(l, "title"));
            v.addProperty("type", str(l, "type"));
            v.addProperty("imageUrl", img(str(l, "image")));
            JsonArray thumbs = new JsonArray();
            thumbs.add(img(str(l, "image")));
            v.add("thumbUrls", thumbs);
            v.addProperty("duration", intOf(l, "duration", 0));
            JsonObject target = s.items.get(str(l, "target"));
            if (target != null) {
                v.add("targetView", target(target));
                v.addProperty("linkUrl", s.base + "/share/news.html?id=" + str(target, "id"));
            }
            items.add(v);
        }
        return okItems(items);
    }

    private JsonArray menuItems(JsonArray ids, String defaultId) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject m = menuDef(id.getAsString());
            if (m == null) {
                continue;
            }
            String mid = str(m, "id");
            JsonObject params = new JsonObject();
            params.addProperty("id", mid);
            params.addProperty("flavor", "paiker".equals(mid) ? "paikeListContent" : str(m, "flavor"));
            if (m.has("linkUrl")) {
                params.addProperty("linkUrl", str(m, "linkUrl"));
            }
            JsonObject tv = new JsonObject();
            tv.addProperty("type", "native");
            tv.addProperty("flavor", str(m, "flavor"));
            tv.addProperty("title", str(m, "title"));
            tv.add("params", params);
            JsonObject v = new JsonObject();
            v.addProperty("id", mid);
            v.addProperty("title", str(m, "title"));
            v.addProperty("subTitle", str(m, "description"));
            v.addProperty("description", str(m, "description"));
            v.addProperty("icon", img(str(m, "icon")));
            v.addProperty("leftIcon", img(str(m, "icon")));
            v.addProperty("rightIcon", "");
            // The app shows a "new" mark when the code differs from the one it saw last.
            v.addProperty("code", String.valueOf(menuList(mid).size()));
            v.addProperty("isDefault", mid.equals(defaultId));
            v.add("targetView", tv);
            out.add(v);
        }
        return out;
    }

    private JsonObject menuDef(String id) {
        for (JsonElement e : s.menus.getAsJsonArray("menus")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject category(String id) {
        JsonObject cat = id == null ? null : obj(s.menus.getAsJsonObject("categories"), id);
        if (cat == null) {
            return fail("栏目不存在: " + id);
        }
        JsonArray items = new JsonArray();
        for (JsonElement e : arr(cat, "items")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject params = new JsonObject();
            params.addProperty("id", str(d, "id"));
            params.addProperty("title", str(d, "title"));
            params.addProperty("flavor", str(d, "flavor"));
            params.addProperty("type", d.has("type") ? str(d, "type") : "list");
            params.addProperty("menuId", str(d, "menuId"));
            params.addProperty("fromFlag", "0");
            if (d.has("filters")) {
                params.add("filters", obj(s.menus, "filters").get(str(d, "filters")).deepCopy());
            }
            JsonObject v = new JsonObject();
            v.addProperty("title", str(d, "title"));
            v.addProperty("iconUrl", img(d.has("icon") ? str(d, "icon") : "cat_" + str(d, "id")));
            v.addProperty("isDefault", d.has("isDefault") && d.get("isDefault").getAsBoolean());
            v.add("params", params);
            if ("vodlist".equals(str(d, "menuId"))) {
                List<JsonObject> progs = categoryList(str(d, "id"));
                v.add("programs", itemViews(progs.subList(0, Math.min(6, progs.size())), null));
            }
            items.add(v);
        }
        JsonObject c = new JsonObject();
        c.addProperty("type", str(cat, "type"));
        c.addProperty("menuId", cat.has("menuId") ? str(cat, "menuId") : id);
        c.add("items", items);
        return ok(c);
    }

    private JsonObject liveCategory() {
        JsonArray items = new JsonArray();
        for (JsonElement e : s.menus.getAsJsonArray("livecategory")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject params = new JsonObject();
            params.addProperty("id", str(d, "id"));
            params.addProperty("menuId", str(d, "id"));
            params.addProperty("flavor", "content");
            JsonObject v = new JsonObject();
            v.addProperty("title", str(d, "title"));
            v.addProperty("iconUrl", img(str(d, "icon")));
            v.addProperty("isDefault", items.size() == 0);
            v.add("params", params);
            items.add(v);
        }
        JsonObject c = new JsonObject();
        c.addProperty("type", "slide");
        c.addProperty("menuId", "live");
        c.add("items", items);
        return ok(c);
    }

    private JsonObject channels(String kind) {
        JsonArray items = new JsonArray();
        for (JsonObject ch : s.channels.values()) {
            if (kind.equals(str(ch, "kind"))) {
                items.add(channelView(ch));
            }
        }
        return okItems(items);
    }

    private JsonObject channelView(JsonObject ch) {
        JsonObject v = new JsonObject();
        v.addProperty("channelId", str(ch, "channelId"));
        v.addProperty("id", str(ch, "channelId"));
        v.addProperty("title", str(ch, "title"));
        v.addProperty("description", str(ch, "description"));
        v.addProperty("imageUrl", img(str(ch, "image")));
        v.addProperty("videoPlayUrl", liveUrl(ch));
        JsonObject onAir = null;
        for (JsonElement p : epgPrograms(ch, 0)) {
            if (p.getAsJsonObject().get("isLive").getAsBoolean()) {
                onAir = p.getAsJsonObject();
            }
        }
        v.addProperty("subtitle", onAir == null ? "" : str(onAir, "name"));
        v.addProperty("type", str(ch, "kind"));
        return v;
    }

    private String liveUrl(JsonObject ch) {
        return s.base + "/media/live/" + str(ch, "media") + ".m3u8";
    }

    private JsonObject epg(String channelId, int day) {
        JsonObject ch = channelId == null ? null : s.channels.get(channelId);
        if (ch == null) {
            return fail("频道不存在: " + channelId);
        }
        JsonArray programs = epgPrograms(ch, day);
        JsonObject c = new JsonObject();
        c.addProperty("channelId", channelId);
        c.addProperty("day", day);
        c.addProperty("date", Store.format(Store.dayStart(day).getTime(), "yyyy-MM-dd"));
        c.add("programs", programs);
        JsonObject a = ok(c);
        a.add("programs", programs.deepCopy());
        return a;
    }

    /** The channel's day schedule laid on the day offset; started programmes can be replayed. */
    private JsonArray epgPrograms(JsonObject ch, int day) {
        JsonArray sched = arr(ch, "schedule");
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < sched.size(); i++) {
            JsonArray slot = sched.get(i).getAsJsonArray();
            long start = at(day, slot.get(0).getAsString());
            long end = i + 1 < sched.size() ? at(day, sched.get(i + 1).getAsJsonArray().get(0).getAsString())
                    : Store.dayStart(day + 1).getTimeInMillis();
            String stamp = Store.format(new java.util.Date(start), "yyyyMMddHHmm");
            JsonObject p = new JsonObject();
            p.addProperty("name", slot.get(1).getAsString());
            p.addProperty("start", Store.format(new java.util.Date(start), "yyyyMMdd HH:mm"));
            p.addProperty("end", Store.format(new java.util.Date(end), "yyyyMMdd HH:mm"));
            p.addProperty("ppt", "_" + stamp + ".m3u8");
            p.addProperty("videoPlayUrl", s.base + "/media/live/" + str(ch, "media") + "_" + stamp + ".m3u8");
            p.addProperty("isPlay", start <= now);
            p.addProperty("isLive", start <= now && now < end);
            out.add(p);
        }
        return out;
    }

    private static long at(int day, String hhmm) {
        Calendar c = Store.dayStart(day);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hhmm.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(hhmm.substring(3, 5)));
        return c.getTimeInMillis();
    }

    /** Mode config: a named config (config_name, e.g. credit) or the app config itself. */
    private JsonObject config(JsonObject req) {
        String name = p(req, "config_name");
        if (name == null) {
            return appConfig("on".equals(p(req, "greeting")) || Boolean.getBoolean("stubserver.greeting"),
                    p(req, "redirected") == null);
        }
        JsonObject named = obj(obj(s.config, "named"), name);
        if (named == null) {
            return fail("配置不存在: " + name);
        }
        return ok(named.deepCopy());
    }

    /**
     * The config ConfigManager parses: base.dataSource[], base.services[] and, unless this is the
     * answer to a redirect already, the redirect rules.
     */
    JsonObject appConfig(boolean greeting, boolean withRedirect) {
        JsonObject baseObj = new JsonObject();
        baseObj.add("dataSource", s.config.getAsJsonArray("dataSource").deepCopy());
        JsonArray services = s.config.getAsJsonArray("services").deepCopy();
        if (greeting) {
            services.add(s.config.getAsJsonObject("greeting").deepCopy());
        }
        baseObj.add("services", services);
        JsonObject a = new JsonObject();
        a.addProperty("status", "success");
        a.addProperty("message", "");
        a.addProperty("problems", "");
        a.add("base", baseObj);
        if (withRedirect) {
            a.add("redirect", s.config.getAsJsonObject("redirect").deepCopy());
        }
        return a;
    }

    // =========================================================================================
    // lists

    /** Items of a menu: its own items and those in any of its categories. */
    private List<JsonObject> menuList(String menuId) {
        Set<String> cats = new HashSet<String>();
        JsonObject mine = obj(s.menus.getAsJsonObject("categories"), menuId);
        for (JsonElement e : arr(mine, "items")) {
            cats.add(str(e.getAsJsonObject(), "id"));
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject it : live()) {
            boolean in = menuId != null && menuId.equals(str(it, "menuId"));
            for (JsonElement c : arr(it, "categories")) {
                in |= cats.contains(c.getAsString());
            }
            if (in && !"ad".equals(str(it, "kind"))) {
                out.add(it);
            }
        }
        return s.newestFirst(out);
    }

    private List<JsonObject> categoryList(String categoryId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject it : live()) {
            for (JsonElement c : arr(it, "categories")) {
                if (c.getAsString().equals(categoryId)) {
                    out.add(it);
                    break;
                }
            }
        }
        return s.newestFirst(out);
    }

    private List<JsonObject> live() {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject it : s.items.values()) {
            if (!it.has("deleted")) {
                out.add(it);
            }
        }
        return out;
    }

    private JsonObject content(JsonObject req) {
        String menuId = p(req, "menuId");
        String categoryId = p(req, "categoryId");
        List<JsonObject> list = chipList(menuId, categoryId);
        if (list == null) {
            list = categoryId != null && !categoryId.isEmpty() && !"all".equals(categoryId)
                    ? categoryList(categoryId) : menuList(menuId);
        }
        JsonObject c = new JsonObject();
        int page = intOf(req, "currentPage", 0);
        if (page == 0 && list.size() >= 4 && categoryDef(categoryId) != null && categoryDef(categoryId).has("gallery")) {
            List<JsonObject> top = new ArrayList<JsonObject>(list);
            Collections.sort(top, (a, b) -> s.clickCount(b) - s.clickCount(a));
            c.add("galleryItems", itemViews(top.subList(0, 3), null));
        }
        return page(req, c, itemViews(list, p(req, "memberId")));
    }

    /**
     * A filter grid sends its chip's value (all, 2, 3) in place of its category: the items of the
     * menu's filter-grid category that the chip lets through, or null when no chip has that value.
     */
    private List<JsonObject> chipList(String menuId, String value) {
        for (JsonElement e : arr(obj(s.menus.getAsJsonObject("categories"), menuId), "items")) {
            JsonObject d = e.getAsJsonObject();
            if (!"filterGridContent".equals(str(d, "flavor")) || !d.has("filters")) {
                continue;
            }
            for (JsonElement f : obj(s.menus, "filters").getAsJsonArray(str(d, "filters"))) {
                String key = str(f.getAsJsonObject(), "key");
                for (JsonElement v : arr(f.getAsJsonObject(), "values")) {
                    if (str(v.getAsJsonObject(), "id").equals(value)) {
                        List<JsonObject> out = new ArrayList<JsonObject>();
                        for (JsonObject it : categoryList(str(d, "id"))) {
                            if ("all".equals(value) || value.equals(str(obj(it, "filters"), key))) {
                                out.add(it);
                            }
                        }
                        return out;
                    }
                }
            }
        }
        return null;
    }

    private JsonObject categoryDef(String categoryId) {
        if (categoryId == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> e : s.menus.getAsJsonObject("categories").entrySet()) {
            for (JsonElement d : arr(e.getValue().getAsJsonObject(), "items")) {
                if (categoryId.equals(str(d.getAsJsonObject(), "id"))) {
                    return d.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject pollingActivity(JsonObject req) {
        List<JsonObject> polls = new ArrayList<JsonObject>();
        for (JsonObject it : menuList("polling")) {
            if ("polling".equals(str(it, "kind"))) {
                polls.add(it);
            }
        }
        return page(req, new JsonObject(), itemViews(polls, null));
    }

    /** Filters by the "key":"value" pairs the filter bar splices in, then sorts; lat/lon give distances. */
    private JsonObject filterContent(JsonObject req) {
        List<JsonObject> list = menuList(p(req, "menuId"));
        double lat = parse(p(req, "lat"));
        double lon = parse(p(req, "lon"));
        final boolean located = !Double.isNaN(lat) && !Double.isNaN(lon);
        String sort = "default";
        List<JsonObject> kept = new ArrayList<JsonObject>();
        outer:
        for (JsonObject it : list) {
            for (Map.Entry<String, JsonElement> f : req.entrySet()) {
                String key = f.getKey();
                if (PARAMS.contains(key) || !f.getValue().isJsonPrimitive()) {
                    continue;
                }
                String want = f.getValue().getAsString();
                if ("sort".equals(key)) {
                    sort = want;
                    continue;
                }
                if (want.isEmpty() || "all".equals(want) || "0".equals(want)) {
                    continue;
                }
                if (!want.equals(str(obj(it, "filters"), key))) {
                    continue outer;
                }
            }
            kept.add(it);
        }
        JsonArray views = itemViews(kept, null);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement v : views) {
            JsonObject row = v.getAsJsonObject();
            JsonObject cmd = obj(row, "commodity");
            if (located && cmd != null) {
                row.addProperty("distance", Math.round(distance(lat, lon, parse(str(cmd, "latitude")), parse(str(cmd, "longitude")))));
            }
            rows.add(row);
        }
        final String by = sort;
        Collections.sort(rows, (a, b) -> {
            JsonObject ca = obj(a, "commodity");
            JsonObject cb = obj(b, "commodity");
            if ("distance".equals(by) && located) {
                return Long.compare(a.has("distance") ? a.get("distance").getAsLong() : Long.MAX_VALUE,
                        b.has("distance") ? b.get("distance").getAsLong() : Long.MAX_VALUE);
            } else if ("star".equals(by) && ca != null && cb != null) {
                return Double.compare(parse(str(cb, "star")), parse(str(ca, "star")));
            } else if ("price".equals(by) && ca != null && cb != null) {
                return Double.compare(parse(str(ca, "price")), parse(str(cb, "price")));
            }
            return 0;
        });
        JsonArray sorted = new JsonArray();
        for (JsonObject r : rows) {
            sorted.add(r);
        }
        JsonObject c = new JsonObject();
        c.addProperty("sort", sort);
        return page(req, c, sorted);
    }

    /**
     * Full-text search (keyword, searchType all|article|diagram|video, day all|0|-1|-3|-7|-30) or
     * a menu search (menuId, categoryId, title).
     */
    private JsonObject search(JsonObject req) {
        String keyword = p(req, "keyword");
        boolean global = keyword != null || p(req, "searchType") != null;
        String words = global ? keyword : p(req, "title");
        String type = p(req, "searchType") == null ? "all" : p(req, "searchType");
        String day = p(req, "day") == null ? "all" : p(req, "day");
        List<JsonObject> pool;
        if (global) {
            pool = s.newestFirst(live());
        } else if (p(req, "categoryId") != null && !p(req, "categoryId").isEmpty()) {
            pool = categoryList(p(req, "categoryId"));
        } else if (p(req, "menuId") != null && !"home".equals(p(req, "menuId"))) {
            pool = menuList(p(req, "menuId"));
        } else {
            pool = s.newestFirst(live());
        }
        long todayStart = Store.dayStart(0).getTimeInMillis();
        List<JsonObject> hits = new ArrayList<JsonObject>();
        for (JsonObject it : pool) {
            String kind = str(it, "kind");
            if (global && !kindMatches(type, kind)) {
                continue;
            }
            if (!"all".equals(day) && !day.isEmpty()) {
                int d = Integer.parseInt(day);
                long t = Store.parseDate(str(it, "date"));
                long from = d == 0 ? todayStart : todayStart + d * 86400000L;
                long to = d == -1 ? todayStart : Long.MAX_VALUE;
                if (t < from || t >= to) {
                    continue;
                }
            }
            if (words != null && !words.trim().isEmpty() && !text(it).contains(words.trim().toLowerCase(Locale.ROOT))) {
                continue;
            }
            hits.add(it);
        }
        JsonObject c = new JsonObject();
        c.addProperty("keyword", words);
        c.addProperty("searchType", type);
        c.addProperty("day", day);
        return page(req, c, itemViews(hits, null));
    }

    private static boolean kindMatches(String searchType, String kind) {
        switch (searchType) {
            case "article": return "article".equals(kind) || "text".equals(kind);
            case "diagram": return "gallery".equals(kind);
            case "video": return "video".equals(kind) || "multiVideo".equals(kind);
            default: return !"ad".equals(kind) && !"post".equals(kind) && !"question".equals(kind) && !"lottery".equals(kind);
        }
    }

    private static String text(JsonObject it) {
        StringBuilder sb = new StringBuilder();
        for (String k : new String[] {"title", "description", "summary", "content", "author"}) {
            if (str(it, k) != null) {
                sb.append(str(it, k).replaceAll("<[^>]*>", "")).append('\n');
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /** Comments on an item; fromFlag "1" gives the editors' replies, "0" the users'. */
    private JsonObject followList(JsonObject req) {
        String id = p(req, "id");
        String flag = p(req, "fromFlag");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject f : id == null ? new ArrayList<JsonObject>() : s.followsOf(id)) {
            boolean editor = f.has("editor") && f.get("editor").getAsBoolean();
            if ("1".equals(flag) && !editor || "0".equals(flag) && editor) {
                continue;
            }
            list.add(0, f); // latest added first, so comments of the same second stay newest first
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        return page(req, c, followViews(s.newestFirst(list)));
    }

    /** A person's page: their posts with their user header, or their fans / the people they follow. */
    private JsonObject personalCenter(JsonObject req) {
        String person = p(req, "personalCenterMemberId");
        if (person == null || person.isEmpty()) {
            person = p(req, "memberId");
        }
        if (person == null || !s.users.containsKey(person)) {
            return fail("用户不存在");
        }
        String viewer = p(req, "memberId");
        String menuId = p(req, "menuId");
        JsonArray rows = new JsonArray();
        if ("fanslist".equals(menuId) || "followlist".equals(menuId)) {
            for (String r : s.relations) {
                String[] ab = r.split(">");
                if ("fanslist".equals(menuId) && ab[1].equals(person)) {
                    rows.add(userView(ab[0], viewer));
                } else if ("followlist".equals(menuId) && ab[0].equals(person)) {
                    rows.add(userView(ab[1], viewer));
                }
            }
            return page(req, new JsonObject(), rows);
        }
        List<JsonObject> posts = new ArrayList<JsonObject>();
        for (JsonObject it : live()) {
            if (person.equals(str(it, "memberId"))) {
                posts.add(it);
            }
        }
        JsonObject c = new JsonObject();
        c.add("user", userView(person, viewer));
        return page(req, c, itemViews(s.newestFirst(posts), viewer));
    }

    private JsonObject myFavorites(JsonObject req, String auth) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        String filter = p(req, "menuId");
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<String> ids = new ArrayList<String>(s.favSet(uid(w.user)));
        Collections.reverse(ids);
        for (String id : ids) {
            JsonObject it = s.items.get(id);
            if (it != null && !it.has("deleted") && favoriteMatches(filter, it)) {
                list.add(it);
            }
        }
        return page(req, new JsonObject(), itemViews(list, uid(w.user)));
    }

    private static boolean favoriteMatches(String filter, JsonObject it) {
        String kind = str(it, "kind");
        if (filter == null || filter.isEmpty() || "all".equals(filter) || "myfavorites".equals(filter)) {
            return true;
        }
        switch (filter) {
            case "news": return "article".equals(kind) || "text".equals(kind) || "special".equals(kind) || "link".equals(kind);
            case "photo": return "gallery".equals(kind);
            case "video": return "video".equals(kind) || "multiVideo".equals(kind);
            default: return filter.equals(str(it, "menuId"));
        }
    }

    private JsonObject myFollows(JsonObject req, String auth) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject f : s.follows) {
            if (uid(w.user).equals(str(f, "memberId")) && s.items.containsKey(str(f, "contentId"))) {
                mine.add(f);
            }
        }
        return page(req, new JsonObject(), followViews(s.newestFirst(mine)));
    }

    /** The member's own posts (mymoments, mypublish, ...); menuId narrows them to one menu. */
    private JsonObject myPosts(JsonObject req, String auth) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        String menuId = p(req, "menuId");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject it : live()) {
            if (uid(w.user).equals(str(it, "memberId"))
                    && (menuId == null || menuId.isEmpty() || menuId.equals(str(it, "menuId")) || s.users.containsKey(menuId))) {
                list.add(it);
            }
        }
        return page(req, new JsonObject(), itemViews(s.newestFirst(list), uid(w.user)));
    }

    private JsonObject myLottery(JsonObject req) {
        String member = p(req, "memberId");
        JsonArray rows = new JsonArray();
        List<JsonObject> recs = new ArrayList<JsonObject>(s.records("lottery"));
        Collections.reverse(recs);
        for (JsonObject r : recs) {
            if (member != null && member.equals(str(r, "memberId")) && !"谢谢参与".equals(str(r, "prize"))) {
                JsonObject v = new JsonObject();
                v.addProperty("id", str(r, "id"));
                v.addProperty("title", str(r, "prize"));
                v.addProperty("categoryName", str(r, "activity"));
                v.addProperty("date", str(r, "date"));
                v.addProperty("templateId", "text");
                rows.add(v);
            }
        }
        return page(req, new JsonObject(), rows);
    }

    // =========================================================================================
    // details

    private JsonObject summary(JsonObject req) {
        String id = p(req, "id");
        if (p(req, "pollingItemId") != null) {
            return candidateSummary(id, p(req, "pollingItemId"));
        }
        if (id == null && p(req, "categoryId") != null) {
            // The VOD listing asks "summary" with menu vod and a category.
            return page(req, new JsonObject(), itemViews(categoryList(p(req, "categoryId")), null));
        }
        if (id != null && s.channels.containsKey(id)) {
            return liveSummary(s.channels.get(id));
        }
        JsonObject it = id == null ? null : s.items.get(id);
        if (it == null || it.has("deleted")) {
            return fail("内容不存在或已删除");
        }
        countClick(id);

        JsonObject c = itemView(it, p(req, "memberId"));
        String kind = str(it, "kind");
        String html = str(it, "summary");
        if (html == null) {
            html = "<p>" + (str(it, "content") != null ? str(it, "content") : str(it, "description")) + "</p>";
        }
        if ("leaderspeech".equals(p(req, "menuId"))) {
            html = Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
        }
        c.addProperty("summary", html);
        c.addProperty("handleFlag", p(req, "handleFlag"));
        c.addProperty("menuId", str(it, "menuId"));
        JsonArray thumbs = arr(c, "thumbUrls");
        if (!c.has("thumbUrl") && thumbs.size() > 0) {
            c.addProperty("thumbUrl", thumbs.get(0).getAsString());
        }
        JsonArray images = it.has("imageUrls") ? arr(it, "imageUrls").deepCopy() : arr(it, "images").deepCopy();
        c.add("imageUrls", images);
        c.addProperty("type", c.has("videoPlayUrl") ? "video" : "ad".equals(kind) ? "ad" : images.size() > 0 ? "image" : "text");
        if (str(it, "videoPlayUrl") != null) {
            c.addProperty("videoUrl", str(it, "videoPlayUrl"));
        }
        List<JsonObject> hot = s.newestFirst(s.followsOf(id));
        c.add("hotFollows", followViews(hot.subList(0, Math.min(5, hot.size()))));
        if (it.has("adSpace") && s.items.containsKey(str(it, "adSpace"))) {
            c.add("adSpace", itemView(s.items.get(str(it, "adSpace")), null));
        }
        if (it.has("recommend")) {
            c.add("recommendItems", itemViews(byIds(arr(it, "recommend")), null));
        }
        if ("gallery".equals(kind)) {
            JsonArray g = new JsonArray();
            for (JsonElement e : arr(it, "gallery")) {
                JsonObject gi = new JsonObject();
                gi.addProperty("imageUrl", str(e.getAsJsonObject(), "image"));
                gi.addProperty("title", str(e.getAsJsonObject(), "title"));
                gi.addProperty("description", str(e.getAsJsonObject(), "description"));
                g.add(gi);
            }
            c.add("galleryItems", g);
        }
        if ("video".equals(kind) || "multiVideo".equals(kind)) {
            JsonArray eps = episodes(it);
            c.add("episodes", eps);
            playFirst(c, eps);
            c.addProperty("introduce", str(it, "description"));
        }
        if ("polling".equals(kind)) {
            c.add("pollingItems", candidates(it, null));
        }
        if ("special".equals(kind)) {
            c.add("tags", spotlight(id).getAsJsonObject("content").get("tags"));
        }
        return ok(c);
    }

    private void countClick(String id) {
        Integer n = s.clicks.get(id);
        s.clicks.put(id, n == null ? 1 : n + 1);
    }

    private JsonArray episodes(JsonObject it) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(it, "episodes")) {
            JsonObject ep = e.getAsJsonObject();
            String url = s.base + "/media/vod/" + str(ep, "media");
            JsonObject v = new JsonObject();
            v.addProperty("id", str(ep, "id"));
            v.addProperty("subtitle", str(ep, "subtitle"));
            v.addProperty("videoPlayUrl", url);
            v.addProperty("videoUrl", url);
            v.addProperty("videoName", str(ep, "media"));
            v.addProperty("videoSize", Media.mp4Size(str(ep, "media")));
            v.addProperty("time", str(ep, "time"));
            v.addProperty("isPlay", true);
            v.add("thumbUrls", arr(it, "thumbUrls").deepCopy());
            out.add(v);
        }
        return out;
    }

    /** A video's own URLs are its first episode's. */
    private static void playFirst(JsonObject v, JsonArray eps) {
        if (eps.size() > 0) {
            v.addProperty("videoUrl", str(eps.get(0).getAsJsonObject(), "videoUrl"));
            v.addProperty("videoPlayUrl", str(eps.get(0).getAsJsonObject(), "videoPlayUrl"));
        }
    }

    private JsonObject liveSummary(JsonObject ch) {
        JsonObject c = channelView(ch);
        c.addProperty("channel", str(ch, "title"));
        c.addProperty("videoUrl", liveUrl(ch));
        c.addProperty("videoCoverImgUrl", img(str(ch, "image")));
        c.addProperty("summary", "<p>" + str(ch, "description") + "</p>");
        c.add("episodes", new JsonArray());
        return ok(c);
    }

    private JsonObject spotlight(String id) {
        JsonObject it = item(id, "special");
        if (it == null) {
            return fail("专题不存在");
        }
        JsonArray tags = new JsonArray();
        int i = 0;
        for (JsonElement e : arr(it, "tags")) {
            JsonObject t = e.getAsJsonObject();
            JsonArray views = itemViews(byIds(arr(t, "items")), null);
            JsonObject v = new JsonObject();
            v.addProperty("title", str(t, "title"));
            v.addProperty("tagNumber", String.valueOf(++i));
            v.addProperty("tagTotal", String.valueOf(views.size()));
            v.add("items", views);
            tags.add(v);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("title", str(it, "title"));
        c.addProperty("topBigUrl", str(it, "topBigUrl"));
        c.addProperty("description", str(it, "description"));
        c.add("tags", tags);
        return ok(c);
    }

    /** The candidates of a poll as list rows, with votes and rank, optionally matching a keyword. */
    private JsonArray candidates(JsonObject poll, String keyword) {
        JsonArray out = new JsonArray();
        String pollId = str(poll, "id");
        for (JsonElement e : arr(poll, "candidates")) {
            JsonObject cand = e.getAsJsonObject();
            String text = str(cand, "name") + " " + str(cand, "introduce");
            if (keyword != null && !keyword.trim().isEmpty() && !text.contains(keyword.trim())) {
                continue;
            }
            out.add(candidateView(poll, cand));
        }
        return out;
    }

    private JsonObject candidateView(JsonObject poll, JsonObject cand) {
        String pollId = str(poll, "id");
        String cid = str(cand, "pollingItemId");
        JsonObject tv = new JsonObject();
        tv.addProperty("id", cid);
        tv.addProperty("menuId", "polling");
        tv.addProperty("type", "pollingitem");
        tv.addProperty("pollingId", pollId);
        tv.addProperty("pollingItemId", cid);
        JsonObject v = new JsonObject();
        v.addProperty("id", cid);
        v.addProperty("pollingItemId", cid);
        v.addProperty("pollingId", pollId);
        v.addProperty("name", str(cand, "name"));
        v.addProperty("title", str(cand, "name"));
        v.addProperty("introduce", str(cand, "introduce"));
        v.addProperty("thumbUrl", str(cand, "thumbUrl"));
        JsonArray thumbs = new JsonArray();
        thumbs.add(str(cand, "thumbUrl"));
        v.add("thumbUrls", thumbs);
        v.addProperty("curVoteNumber", String.valueOf(s.votes.get(pollId).get(cid)));
        v.addProperty("rank", String.valueOf(s.rank(pollId, cid)));
        v.addProperty("templateId", "app_polling");
        v.add("targetView", tv);
        return v;
    }

    private JsonObject candidateSummary(String pollId, String candidateId) {
        JsonObject poll = pollId == null ? null : s.items.get(pollId);
        JsonObject cand = null;
        for (JsonElement e : arr(poll, "candidates")) {
            if (candidateId.equals(str(e.getAsJsonObject(), "pollingItemId"))) {
                cand = e.getAsJsonObject();
            }
        }
        if (cand == null) {
            return fail("选项不存在");
        }
        JsonObject c = candidateView(poll, cand);
        c.addProperty("id", pollId);
        c.addProperty("authority", str(poll, "authority"));
        c.addProperty("voteBeginTime", str(poll, "voteBeginTime"));
        c.addProperty("voteEndTime", str(poll, "voteEndTime"));
        c.addProperty("summary", str(cand, "summary"));
        c.add("imageUrls", arr(cand, "imageUrls").deepCopy());
        if (cand.has("videoUrl")) {
            c.addProperty("videoUrl", str(cand, "videoUrl"));
            c.addProperty("videoPlayUrl", str(cand, "videoUrl"));
            c.addProperty("videoCoverImgUrl", str(cand, "thumbUrl"));
        }
        return ok(c);
    }

    private JsonObject pollHeader(JsonObject poll) {
        JsonObject c = new JsonObject();
        for (String k : new String[] {"id", "title", "description", "thumbUrl", "authority", "voteBeginTime", "voteEndTime"}) {
            c.addProperty(k, str(poll, k));
        }
        c.addProperty("curVoteNumber", String.valueOf(voteTotal(str(poll, "id"))));
        return c;
    }

    private int voteTotal(String pollId) {
        int total = 0;
        for (int v : s.votes.get(pollId).values()) {
            total += v;
        }
        return total;
    }

    private JsonObject pollingRank(String id) {
        JsonObject poll = item(id, "polling");
        if (poll == null) {
            return fail("投票不存在");
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : candidates(poll, null)) {
            rows.add(e.getAsJsonObject());
        }
        Collections.sort(rows, (a, b) -> intOf(a, "rank", 0) - intOf(b, "rank", 0));
        JsonArray sorted = new JsonArray();
        for (JsonObject r : rows) {
            sorted.add(r);
        }
        JsonObject c = pollHeader(poll);
        c.add("pollingItems", sorted);
        return ok(c);
    }

    private JsonObject searchCandidates(String id, String keyword) {
        JsonObject poll = item(id, "polling");
        if (poll == null) {
            return fail("投票不存在");
        }
        JsonObject c = pollHeader(poll);
        c.addProperty("keyword", keyword);
        c.add("pollingItems", candidates(poll, keyword));
        return ok(c);
    }

    private JsonObject followLink(String branchId) {
        if (branchId == null) {
            return fail("缺少branchId");
        }
        JsonObject link = new JsonObject();
        link.addProperty("followLink", s.base + "/share/branch.html?branchId=" + branchId);
        JsonArray items = new JsonArray();
        items.add(link);
        return okItems(items);
    }

    // =========================================================================================
    // what the app sends

    private JsonObject sendFollow(JsonObject req, String auth) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        String id = p(req, "id");
        String text = p(req, "content");
        if (id == null || !s.items.containsKey(id)) {
            return fail("内容不存在");
        }
        if (text == null || text.trim().isEmpty()) {
            return fail("评论内容不能为空");
        }
        JsonObject f = new JsonObject();
        f.addProperty("id", s.newId("f"));
        f.addProperty("contentId", id);
        f.addProperty("menuId", p(req, "menuId"));
        f.addProperty("memberId", uid(w.user));
        String parent = p(req, "memberParentId");
        if (parent != null && s.users.containsKey(parent)) {
            f.addProperty("toMemberId", parent);
        }
        f.addProperty("content", text.trim());
        f.addProperty("date", Store.now());
        f.addProperty("star", intOf(req, "star", -1));
        if (w.user.has("editor")) {
            f.addProperty("editor", true);
        }
        s.follows.add(f);
        addCredit(w.user, "comment");
        JsonObject c = new JsonObject();
        c.add("follow", followView(f));
        c.addProperty("id", str(f, "id"));
        c.addProperty("followCount", s.followsOf(id).size());
        return ok(c);
    }

    private JsonObject deleteFollow(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        JsonObject f = s.follow(p(req, "id"));
        if (f == null) {
            return fail("评论不存在");
        }
        if (mayNotDelete(w.user, f)) {
            return fail("只能删除自己的评论");
        }
        s.follows.remove(f);
        JsonObject c = new JsonObject();
        c.addProperty("id", str(f, "id"));
        c.addProperty("followCount", s.followsOf(str(f, "contentId")).size());
        return ok(c);
    }

    private JsonObject favorite(JsonObject req, String auth, boolean add) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        String id = p(req, "id");
        if (id == null || !s.items.containsKey(id)) {
            return fail("内容不存在");
        }
        LinkedHashSet<String> set = s.favSet(uid(w.user));
        if (add) {
            if (!set.add(id)) {
                return fail("已经收藏过了");
            }
        } else if (!set.remove(id)) {
            return fail("没有收藏该内容");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("isFavorite", add);
        c.addProperty("favoriteCount", set.size());
        return ok(c);
    }

    /** Likes for articles, posts, paike clips and questions; one per member and item. */
    private JsonObject like(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        String id = p(req, "questionId") != null ? p(req, "questionId") : p(req, "id");
        String member = memberId(w, req);
        if (id == null || !s.items.containsKey(id)) {
            return fail("内容不存在");
        }
        if (member == null || !s.users.containsKey(member)) {
            return fail("请先登录");
        }
        if (!s.likeSet(id).add(member)) {
            return fail("您已经赞过了");
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("likeCount", s.likeCount(s.items.get(id)));
        c.add("likeUser", likeUsers(s.items.get(id)));
        return ok(c);
    }

    private JsonObject report(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        String target = p(req, "reportContentId");
        String reason = p(req, "reportReason");
        if (target == null || !s.items.containsKey(target) && s.follow(target) == null) {
            return fail("举报的内容不存在");
        }
        if (reason == null || reason.trim().isEmpty()) {
            return fail("请选择举报原因");
        }
        String member = memberId(w, req);
        int count = 0;
        for (JsonObject r : s.records("report")) {
            if (target.equals(str(r, "reportContentId"))) {
                count++;
                if (member != null && member.equals(str(r, "memberId"))) {
                    return fail("您已经举报过该内容");
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("memberId", member);
        r.addProperty("menuId", p(req, "menuId"));
        r.addProperty("reportContentId", target);
        r.addProperty("reportReason", reason);
        r.addProperty("date", Store.now());
        s.records("report").add(r);
        JsonObject c = new JsonObject();
        c.addProperty("reportCount", count + 1);
        return ok(c);
    }

    /** publish: a post made of text, named images and named videos; the files come by upload. */
    private JsonObject publish(JsonObject req, String auth) {
        Who w = who(req, auth, true);
        if (w.error != null) {
            return w.error;
        }
        String menuId = p(req, "menuId") == null ? "expose" : p(req, "menuId");
        JsonObject a = addPost(req, auth, menuId, p(req, "categoryId"), p(req, "content"), null);
        if ("success".equals(str(a, "status"))) {
            a.addProperty("id", str(a.getAsJsonObject("content"), "id"));
        }
        return a;
    }

    private JsonObject addPost(JsonObject req, String auth, String menuId, String categoryId, String text, String kind) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        JsonArray images = arrayParam(req, "images");
        JsonArray videos = arrayParam(req, "videos");
        if (p(req, "videoUrl") != null && !p(req, "videoUrl").isEmpty()) {
            videos.add(p(req, "videoUrl"));
        }
        if ((text == null || text.trim().isEmpty()) && images.size() == 0 && videos.size() == 0) {
            return fail("发布内容不能为空");
        }
        String id = "question".equals(kind) ? s.newId("q") : s.newPostId();
        JsonObject it = new JsonObject();
        it.addProperty("id", id);
        it.addProperty("kind", kind == null ? "post" : kind);
        it.addProperty("menuId", menuId);
        JsonArray cats = new JsonArray();
        if (categoryId != null && !categoryId.isEmpty()) {
            cats.add(categoryId);
        } else {
            JsonObject mine = obj(s.menus.getAsJsonObject("categories"), menuId);
            if (arr(mine, "items").size() > 0) {
                cats.add(str(arr(mine, "items").get(0).getAsJsonObject(), "id"));
            }
        }
        it.add("categories", cats);
        if (categoryId != null && "hangfeng".equals(menuId)) {
            it.addProperty("departmentId", categoryId);
        }
        String template = "moments".equals(menuId) ? "post_2" : "paiker".equals(menuId) ? "paiker" : "post";
        it.addProperty("templateId", template);
        it.addProperty("type", "question".equals(kind) ? "question" : template);
        String type = p(req, "type");
        if (type == null || !Arrays.asList("text", "image", "video").contains(type)) {
            type = videos.size() > 0 ? "video" : images.size() > 0 ? "image" : "text";
        }
        it.addProperty("contentType", type);
        it.addProperty("showType", "video".equals(type) ? "video" : "article");
        it.addProperty("memberId", uid(w.user));
        setText(it, text == null ? "" : text.trim());
        it.addProperty("date", Store.now());
        it.addProperty("likeCount", 0);
        it.addProperty("clickCount", 0);
        it.add("images", uploadUrls(id, images));
        JsonArray vids = new JsonArray();
        for (JsonElement e : videos) {
            JsonObject v = new JsonObject();
            v.addProperty("name", e.getAsString());
            v.addProperty("upload", true);
            v.addProperty("picture", s.base + "/files/img/" + id + "_v.png");
            vids.add(v);
        }
        it.add("videos", vids);
        s.items.put(id, it);
        addCredit(w.user, "publish");
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.add("item", itemView(it, uid(w.user)));
        return ok(c);
    }

    private String uploadUrl(String postId, String name) {
        return name.startsWith("http://") || name.startsWith("https://") ? name : s.base + "/uploads/" + postId + "/" + name;
    }

    private JsonArray uploadUrls(String postId, JsonArray names) {
        JsonArray out = new JsonArray();
        for (JsonElement e : names) {
            out.add(uploadUrl(postId, e.getAsString()));
        }
        return out;
    }

    /** A post's text is its content and description; its title is the first 20 characters. */
    private static void setText(JsonObject post, String text) {
        post.addProperty("title", text.length() > 20 ? text.substring(0, 20) : text);
        post.addProperty("content", text);
        post.addProperty("description", text);
    }

    /** addlocalcity/updatelocalcity splice "key":value pairs in; title and content are among them. */
    private static String localCityText(JsonObject req) {
        String t = p(req, "content");
        if (t == null) {
            t = p(req, "title");
        }
        return t == null ? p(req, "description") : t;
    }

    private JsonObject updateLocalCity(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        JsonObject it = s.items.get(p(req, "id"));
        if (it == null || it.has("deleted")) {
            return fail("帖子不存在");
        }
        if (w.user == null || !uid(w.user).equals(str(it, "memberId"))) {
            return fail("只能编辑自己的帖子");
        }
        String text = localCityText(req);
        if (text != null) {
            setText(it, text);
        }
        JsonArray images = arrayParam(req, "images");
        if (images.size() > 0) {
            it.add("images", uploadUrls(str(it, "id"), images));
        }
        if (p(req, "categoryId") != null) {
            JsonArray cats = new JsonArray();
            cats.add(p(req, "categoryId"));
            it.add("categories", cats);
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", str(it, "id"));
        c.add("item", itemView(it, uid(w.user)));
        return ok(c);
    }

    private JsonObject publishResponse(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        JsonObject copy = req.deepCopy();
        copy.addProperty("id", p(req, "questionId"));
        JsonObject a = sendFollow(copy, auth);
        if ("success".equals(str(a, "status"))) {
            JsonObject f = s.follow(str(a.getAsJsonObject("content"), "id"));
            JsonArray imgs = arrayParam(req, "images");
            if (imgs.size() > 0) {
                f.add("images", imgs);
            }
        }
        return a;
    }

    private JsonObject deletePost(JsonObject req, String auth, boolean ownerOnly) {
        Who w = who(req, auth, ownerOnly);
        if (w.error != null) {
            return w.error;
        }
        JsonObject it = s.items.get(p(req, "id"));
        if (it == null || it.has("deleted") || str(it, "memberId") == null) {
            return fail("帖子不存在");
        }
        if (mayNotDelete(w.user, it)) {
            return fail("只能删除自己的帖子");
        }
        it.addProperty("deleted", true);
        JsonObject c = new JsonObject();
        c.addProperty("id", str(it, "id"));
        return ok(c);
    }

    private JsonObject followUser(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        String a = w.user != null ? uid(w.user) : p(req, "followMemberId");
        String b = p(req, "followedMemberId");
        if (a == null || !s.users.containsKey(a) || b == null || !s.users.containsKey(b)) {
            return fail("用户不存在");
        }
        if (a.equals(b)) {
            return fail("不能关注自己");
        }
        boolean follow = !"unfollow".equals(p(req, "menuId"));
        boolean changed = follow ? s.relations.add(a + ">" + b) : s.relations.remove(a + ">" + b);
        if (!changed) {
            return fail(follow ? "已经关注过了" : "还没有关注");
        }
        JsonObject c = new JsonObject();
        c.addProperty("fansCount", s.fans(b));
        c.addProperty("attentionCount", s.attentions(a));
        c.addProperty("isAttention", follow);
        return ok(c);
    }

    private JsonObject updateSignature(JsonObject req, String auth) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        String sig = p(req, "signature");
        if (sig == null || sig.trim().isEmpty()) {
            return fail("签名不能为空");
        }
        w.user.addProperty("signature", sig.trim());
        JsonObject c = new JsonObject();
        c.addProperty("signature", sig.trim());
        return ok(c);
    }

    /**
     * A vote: the poll must be open; a poll with authority "Y" needs a valid token. Each voter (the
     * member, or the device for visitors) may vote for each candidate votesPerDay times a day.
     */
    private JsonObject sendPolling(JsonObject req, String auth) {
        JsonObject poll = item(p(req, "id"), "polling");
        if (poll == null) {
            return fail("投票不存在");
        }
        boolean needLogin = "Y".equals(str(poll, "authority"));
        Who w = who(req, auth, needLogin);
        if (w.error != null) {
            return w.error;
        }
        String cid = p(req, "pollingItemId");
        Map<String, Integer> counts = s.votes.get(str(poll, "id"));
        if (cid == null || !counts.containsKey(cid)) {
            return fail("投票选项不存在");
        }
        long now = System.currentTimeMillis();
        if (now < Store.parseDate(str(poll, "voteBeginTime"))) {
            return fail("投票尚未开始");
        }
        if (now > Store.parseDate(str(poll, "voteEndTime"))) {
            return fail("投票已经结束");
        }
        String voter = w.user != null ? uid(w.user) : p(req, "deviceId");
        if (voter == null || voter.isEmpty()) {
            return fail("无法识别投票人");
        }
        int allowed = intOf(poll, "votesPerDay", 1);
        int used = 0;
        for (JsonObject v : s.voteLog) {
            if (str(poll, "id").equals(str(v, "pollId")) && cid.equals(str(v, "pollingItemId"))
                    && voter.equals(str(v, "voter")) && Store.today().equals(str(v, "day"))) {
                used++;
            }
        }
        if (used >= allowed) {
            return fail("今天已经为该选项投过票了，明天再来吧");
        }
        counts.put(cid, counts.get(cid) + 1);
        JsonObject log = new JsonObject();
        log.addProperty("pollId", str(poll, "id"));
        log.addProperty("pollingItemId", cid);
        log.addProperty("voter", voter);
        log.addProperty("day", Store.today());
        s.voteLog.add(log);
        JsonObject c = new JsonObject();
        c.addProperty("curVoteNumber", String.valueOf(counts.get(cid)));
        c.addProperty("rank", String.valueOf(s.rank(str(poll, "id"), cid)));
        c.addProperty("dropNumber", String.valueOf(allowed - used - 1));
        return ok(c);
    }

    private JsonObject activitySignup(JsonObject req) {
        String activity = p(req, "activityId");
        String phone = p(req, "signupCellphone");
        String name = p(req, "signupName");
        if (activity == null || !s.items.containsKey(activity)) {
            return fail("活动不存在");
        }
        if (name == null || name.trim().isEmpty()) {
            return fail("请填写姓名");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请填写正确的手机号");
        }
        int number = Math.max(1, intOf(req, "signupNumber", 1));
        int total = 0;
        for (JsonObject r : s.records("signup")) {
            if (activity.equals(str(r, "activityId"))) {
                if (phone.equals(str(r, "signupCellphone"))) {
                    return fail("该手机号已经报名");
                }
                total += intOf(r, "signupNumber", 1);
            }
        }
        JsonObject r = req.deepCopy();
        r.addProperty("signupNumber", number);
        r.addProperty("date", Store.now());
        s.records("signup").add(r);
        JsonObject c = new JsonObject();
        c.addProperty("num", total + number);
        return ok(c);
    }

    /** Credit for an action, by the rules of config "credit"; onceByDay/onceOnly are enforced. */
    private JsonObject credit(JsonObject req, String auth) {
        Who w = loggedIn(req, auth);
        if (w.error != null) {
            return w.error;
        }
        String action = p(req, "action");
        JsonObject rule = creditRule(action);
        if (rule == null) {
            return fail("没有该积分规则: " + action);
        }
        int added = addCredit(w.user, action);
        if (added == 0) {
            return fail("该操作的积分已经领取过了");
        }
        JsonObject c = new JsonObject();
        c.addProperty("credit", intOf(w.user, "credit", 0));
        c.addProperty("addCount", added);
        return ok(c);
    }

    private JsonObject creditRule(String action) {
        for (JsonElement e : arr(obj(obj(s.config, "named"), "credit"), "items")) {
            if (e.getAsJsonObject().get("actionType").getAsString().equals(action)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds the credit an action earns, if its rule allows it now; returns what was added. */
    private int addCredit(JsonObject user, String action) {
        JsonObject rule = creditRule(action);
        if (rule == null) {
            return 0;
        }
        String type = str(rule, "type");
        for (JsonObject r : s.records("credit")) {
            if (uid(user).equals(str(r, "memberId")) && action.equals(str(r, "action"))
                    && ("onceOnly".equals(type) || "onceByDay".equals(type) && Store.today().equals(str(r, "day")))) {
                return 0;
            }
        }
        int add = intOf(rule, "addCount", 0);
        user.addProperty("credit", intOf(user, "credit", 0) + add);
        JsonObject r = new JsonObject();
        r.addProperty("memberId", uid(user));
        r.addProperty("action", action);
        r.addProperty("day", Store.today());
        r.addProperty("addCount", add);
        s.records("credit").add(r);
        return add;
    }

    private JsonObject link(JsonObject req) {
        String id = p(req, "id");
        if (id == null) {
            return fail("缺少id");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("fromFlag", p(req, "fromFlag"));
        r.addProperty("date", Store.now());
        s.records("link").add(r);
        int n = 0;
        for (JsonObject x : s.records("link")) {
            n += id.equals(str(x, "id")) ? 1 : 0;
        }
        if (s.items.containsKey(id)) {
            countClick(id);
        }
        JsonObject c = new JsonObject();
        c.addProperty("clickCount", n);
        return ok(c);
    }

    private JsonObject feedback(JsonObject req) {
        if (p(req, "content") == null || p(req, "content").trim().isEmpty()) {
            return fail("反馈内容不能为空");
        }
        String email = p(req, "email");
        if (email != null && !email.isEmpty() && !email.contains("@")) {
            return fail("邮箱格式不正确");
        }
        JsonObject r = req.deepCopy();
        r.addProperty("date", Store.now());
        s.records("feedback").add(r);
        return ok(new JsonObject());
    }

    /** sendvote: a choice (content) on an item; answers every choice's share in percent. */
    private JsonObject sendVote(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        String id = p(req, "id");
        String choice = p(req, "content");
        String member = memberId(w, req);
        if (id == null || choice == null || choice.isEmpty()) {
            return fail("缺少投票内容");
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject r : s.records("sendvote")) {
            if (id.equals(str(r, "id"))) {
                mine.add(r);
                if (member != null && member.equals(str(r, "memberId"))) {
                    return fail("您已经投过票了");
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("memberId", member);
        r.addProperty("content", choice);
        s.records("sendvote").add(r);
        mine.add(r);
        Map<String, Integer> counts = new java.util.LinkedHashMap<String, Integer>();
        for (JsonObject x : mine) {
            Integer n = counts.get(str(x, "content"));
            counts.put(str(x, "content"), n == null ? 1 : n + 1);
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject i = new JsonObject();
            i.addProperty("title", e.getKey());
            i.addProperty("percent", String.valueOf(Math.round(e.getValue() * 100.0 / mine.size())));
            items.add(i);
        }
        return okItems(items);
    }

    /** A lottery draw (the shake page's call): limited per member and day, prizes in turn. */
    private JsonObject shake(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error != null) {
            return w.error;
        }
        JsonObject act = item(p(req, "id"), "lottery");
        if (act == null) {
            return fail("活动不存在");
        }
        if (w.user == null) {
            return fail("请先登录");
        }
        long now = System.currentTimeMillis();
        if (now < Store.parseDate(str(act, "activityBeginTime")) || now > Store.parseDate(str(act, "activityEndTime"))) {
            return fail("不在活动时间内");
        }
        int today = 0;
        for (JsonObject r : s.records("lottery")) {
            today += uid(w.user).equals(str(r, "memberId")) && Store.today().equals(str(r, "day")) ? 1 : 0;
        }
        if (today >= intOf(act, "shakesPerDay", 3)) {
            return fail("今天的次数已经用完了");
        }
        JsonArray prizes = arr(act, "prizes");
        String prize = prizes.get(s.records("lottery").size() % prizes.size()).getAsString();
        JsonObject r = new JsonObject();
        r.addProperty("id", s.newId("lot"));
        r.addProperty("memberId", uid(w.user));
        r.addProperty("activity", str(act, "title"));
        r.addProperty("prize", prize);
        r.addProperty("day", Store.today());
        r.addProperty("date", Store.now());
        s.records("lottery").add(r);
        JsonObject c = new JsonObject();
        c.addProperty("prize", prize);
        c.addProperty("left", intOf(act, "shakesPerDay", 3) - today - 1);
        return ok(c);
    }

    // =========================================================================================
    // hangfeng: questions to departments

    private JsonObject questions(JsonObject req, String departmentId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject it : live()) {
            if ("question".equals(str(it, "kind"))
                    && (departmentId == null || departmentId.equals(str(it, "departmentId")))) {
                list.add(it);
            }
        }
        JsonObject c = new JsonObject();
        if (departmentId != null && s.departments.containsKey(departmentId)) {
            c.add("department", s.departments.get(departmentId).deepCopy());
        }
        return page(req, c, itemViews(s.newestFirst(list), null));
    }

    private JsonObject department(JsonObject req) {
        String id = p(req, "departmentId");
        JsonObject d = id == null ? null : s.departments.get(id);
        if (d == null) {
            JsonArray all = new JsonArray();
            for (JsonObject x : s.departments.values()) {
                all.add(x.deepCopy());
            }
            return page(req, new JsonObject(), all);
        }
        JsonObject a = questions(req, id);
        JsonObject c = a.getAsJsonObject("content");
        for (Map.Entry<String, JsonElement> e : d.entrySet()) {
            c.add(e.getKey(), e.getValue().deepCopy());
        }
        return a;
    }

    private JsonObject questionDetail(String id) {
        JsonObject it = item(id, "question");
        if (it == null || it.has("deleted")) {
            return fail("问题不存在");
        }
        JsonObject c = itemView(it, null);
        c.add("imageUrls", arr(it, "images").deepCopy());
        JsonArray all = followViews(s.followsOf(id));
        c.add("hotFollows", all);
        c.addProperty("responseCount", all.size());
        if (s.departments.containsKey(str(it, "departmentId"))) {
            c.addProperty("departmentName", str(s.departments.get(str(it, "departmentId")), "title"));
        }
        return ok(c);
    }

    private JsonObject responses(JsonObject req) {
        return page(req, new JsonObject(), followViews(s.newestFirst(s.followsOf(p(req, "questionId")))));
    }

    // =========================================================================================
    // account

    private JsonObject signUp(JsonObject req) {
        String name = p(req, "name");
        String password = p(req, "password");
        String phone = p(req, "phone");
        if (name == null || name.trim().isEmpty()) {
            return fail("请输入用户名");
        }
        if (password == null || password.length() < 6) {
            return fail("密码至少6位");
        }
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        for (JsonObject u : s.users.values()) {
            if (name.equals(str(u, "name"))) {
                return fail("用户名已被注册");
            }
            if (phone.equals(str(u, "phone"))) {
                return fail("手机号已被注册");
            }
        }
        JsonObject sms = s.smsCodes.get(phone);
        if (sms == null || !str(sms, "code").equals(p(req, "verifyCode"))) {
            return fail("验证码错误");
        }
        JsonObject u = new JsonObject();
        u.addProperty("uid", s.newId("u"));
        u.addProperty("name", name.trim());
        u.addProperty("uName", name.trim());
        u.addProperty("password", password);
        u.addProperty("phone", phone);
        u.addProperty("email", p(req, "email") == null ? "" : p(req, "email"));
        u.addProperty("gender", p(req, "gender") == null ? "" : p(req, "gender"));
        u.addProperty("uHead", p(req, "avatar") == null || p(req, "avatar").isEmpty()
                ? s.base + "/files/img/head_default.png" : uploadUrl("avatar", p(req, "avatar")));
        u.addProperty("signature", "");
        u.addProperty("credit", 0);
        u.addProperty("date", Store.now());
        s.users.put(str(u, "uid"), u);
        s.smsCodes.remove(phone);
        addCredit(u, "regist");
        JsonObject referrer = s.userByLogin(p(req, "recommendNo"));
        if (referrer != null) {
            referrer.addProperty("credit", intOf(referrer, "credit", 0) + 10);
        }
        return account(u, s.issueToken(str(u, "uid")));
    }

    private JsonObject signIn(JsonObject req) {
        JsonObject u = s.userByLogin(p(req, "name"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (!str(u, "password").equals(p(req, "password"))) {
            return fail("密码错误");
        }
        addCredit(u, "login");
        return account(u, s.issueToken(str(u, "uid")));
    }

    private JsonObject forgotPassword(JsonObject req) {
        String phone = p(req, "phone");
        JsonObject sms = phone == null ? null : s.smsCodes.get(phone);
        if (sms == null || !sms.get("verified").getAsBoolean()) {
            return fail("请先验证手机号");
        }
        JsonObject u = s.userByLogin(phone);
        if (u == null) {
            return fail("该手机号未注册");
        }
        String password = p(req, "password");
        if (password == null || password.length() < 6) {
            return fail("密码至少6位");
        }
        u.addProperty("password", password);
        s.smsCodes.remove(phone);
        // A new password ends the old sessions.
        s.tokens.values().removeIf(t -> str(u, "uid").equals(str(t, "uid")));
        return account(u, null);
    }

    /** update (one field named by type) and updateAll (every given field). */
    private JsonObject updateAccount(JsonObject req, String auth, boolean all) {
        Who w = who(req, auth, all);
        if (w.error != null) {
            return w.error;
        }
        JsonObject u = w.user != null ? w.user : s.users.get(p(req, "id"));
        if (u == null) {
            return fail("用户不存在");
        }
        if (p(req, "id") != null && !p(req, "id").equals(uid(u))) {
            return fail("只能修改自己的资料");
        }
        if (p(req, "password") != null && all && !str(u, "password").equals(p(req, "oldPassword"))) {
            return fail("原密码错误");
        }
        if (p(req, "password") != null && p(req, "password").length() < 6) {
            return fail("密码至少6位");
        }
        String type = p(req, "type");
        String[][] fields = {{"name", "name"}, {"nickname", "uName"}, {"password", "password"}, {"email", "email"},
            {"phone", "phone"}, {"avatar", "uHead"}, {"gender", "gender"}};
        int changed = 0;
        for (String[] f : fields) {
            String v = p(req, f[0]);
            if (v == null || !all && !f[0].equals(type)) {
                continue;
            }
            if ("phone".equals(f[0]) && !v.matches("1\\d{10}")) {
                return fail("请输入正确的手机号");
            }
            if ("avatar".equals(f[0])) {
                v = uploadUrl("avatar", v);
            }
            u.addProperty(f[1], v);
            if ("name".equals(f[0]) && !all) {
                u.addProperty("uName", v);
            }
            changed++;
        }
        if (changed == 0) {
            return fail("没有要修改的内容");
        }
        return account(u, null);
    }

    private JsonObject fetchSmsCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        JsonObject old = s.smsCodes.get(phone);
        if (old != null && System.currentTimeMillis() - old.get("sentAt").getAsLong() < 60000L) {
            return fail("验证码已发送，请60秒后再试");
        }
        JsonObject sms = new JsonObject();
        // The six-digit code is only stored with its send time and a verified flag; nothing here
        // texts it to the phone, and the answer carries only a message, so unlike a real SMS
        // verification service this stub never delivers the code to the user.
        sms.addProperty("code", String.format("%06d", random.nextInt(1000000)));
        sms.addProperty("sentAt", System.currentTimeMillis());
        sms.addProperty("verified", false);
        s.smsCodes.put(phone, sms);
        JsonObject a = ok(new JsonObject());
        a.addProperty("message", "验证码已发送");
        return a;
    }

    private JsonObject checkSmsCode(String phone, String code) {
        JsonObject sms = phone == null ? null : s.smsCodes.get(phone);
        if (sms == null) {
            return fail("请先获取验证码");
        }
        if (System.currentTimeMillis() - sms.get("sentAt").getAsLong() > 10 * 60000L) {
            return fail("验证码已过期");
        }
        if (!str(sms, "code").equals(code)) {
            return fail("验证码错误");
        }
        sms.addProperty("verified", true);
        return ok(new JsonObject());
    }

    /** Account answers carry the user both in content and at the top level (AccountParamBean). */
    private JsonObject account(JsonObject u, String token) {
        JsonObject c = new JsonObject();
        c.addProperty("id", uid(u));
        c.addProperty("uid", uid(u));
        c.addProperty("name", str(u, "name"));
        c.addProperty("nickname", str(u, "uName"));
        c.addProperty("uName", str(u, "uName"));
        c.addProperty("avatar", str(u, "uHead"));
        c.addProperty("uHead", str(u, "uHead"));
        c.addProperty("phone", str(u, "phone"));
        c.addProperty("email", str(u, "email"));
        c.addProperty("gender", str(u, "gender"));
        c.addProperty("signature", str(u, "signature"));
        c.addProperty("credit", intOf(u, "credit", 0));
        if (token != null) {
            c.addProperty("token", token);
        }
        JsonObject a = ok(c);
        for (Map.Entry<String, JsonElement> e : c.entrySet()) {
            a.add(e.getKey(), e.getValue().deepCopy());
        }
        return a;
    }

    // =========================================================================================
    // weather (mode weather)

    JsonObject weatherItems() {
        JsonArray items = new JsonArray();
        for (int d = 0; d < 5; d++) {
            JsonObject day = Hosts.weatherDay(s.weather, "南京", d);
            items.add(day);
        }
        JsonObject c = new JsonObject();
        c.addProperty("city", "南京");
        c.add("items", items);
        return ok(c);
    }

    // =========================================================================================
    // views

    private JsonArray itemViews(List<JsonObject> list, String viewer) {
        JsonArray out = new JsonArray();
        for (JsonObject it : list) {
            out.add(itemView(it, viewer));
        }
        return out;
    }

    /** The item with that id if it is of that kind, else null. */
    private JsonObject item(String id, String kind) {
        JsonObject it = id == null ? null : s.items.get(id);
        return it != null && kind.equals(str(it, "kind")) ? it : null;
    }

    private List<JsonObject> byIds(JsonArray ids) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement id : ids) {
            JsonObject it = s.items.get(id.getAsString());
            if (it != null && !it.has("deleted")) {
                out.add(it);
            }
        }
        return out;
    }

    /** A ContentItem row: the item's own fields plus counts, targetView and, for posts, people. */
    private JsonObject itemView(JsonObject it, String viewer) {
        JsonObject v = new JsonObject();
        for (Map.Entry<String, JsonElement> e : it.entrySet()) {
            if (!HIDDEN.contains(e.getKey())) {
                v.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        String id = str(it, "id");
        String kind = str(it, "kind");
        List<JsonObject> fs = s.followsOf(id);
        v.addProperty("clickCount", s.clickCount(it));
        v.addProperty("likeCount", s.likeCount(it));
        v.addProperty("followCount", fs.size());
        v.add("targetView", target(it));
        if ("polling".equals(kind)) {
            v.addProperty("curVoteNumber", String.valueOf(voteTotal(id)));
        }
        if ("video".equals(kind) || "multiVideo".equals(kind)) {
            playFirst(v, episodes(it));
        }
        if (str(it, "memberId") != null) {
            v.add("user", userView(str(it, "memberId"), viewer));
            v.add("likeUser", likeUsers(it));
            JsonArray hot = new JsonArray();
            JsonArray editors = new JsonArray();
            for (JsonObject f : s.newestFirst(fs)) {
                JsonArray into = f.has("editor") ? editors : hot;
                if (into.size() < 3) {
                    into.add(followView(f));
                }
            }
            v.add("hotFollows", hot);
            v.add("xiaobianFollows", editors);
            v.addProperty("responseCount", fs.size());
            JsonArray thumbs = arr(it, "images").deepCopy();
            JsonArray videos = new JsonArray();
            for (JsonElement e : arr(it, "videos")) {
                JsonObject d = e.getAsJsonObject();
                boolean uploaded = d.has("upload");
                String src = uploaded ? uploadUrl(id, str(d, "name")) : s.base + "/media/post/" + str(d, "name");
                byte[] up = uploaded ? s.uploads.get(id + "/" + str(d, "name")) : null;
                JsonObject vv = new JsonObject();
                vv.addProperty("srcUrl", src);
                vv.addProperty("videoPlayUrl", src);
                vv.addProperty("pictureUrl", str(d, "picture"));
                vv.addProperty("fileSize", uploaded ? (up == null ? 0 : up.length) : Media.mp4Size(str(d, "name")));
                videos.add(vv);
                if (thumbs.size() == 0) {
                    thumbs.add(str(d, "picture"));
                }
            }
            v.add("thumbUrls", thumbs);
            v.add("videos", videos);
            if (viewer != null) {
                v.addProperty("isLike", s.likeSet(id).contains(viewer));
            }
        }
        if (viewer != null && s.favSet(viewer).contains(id)) {
            v.addProperty("isFavorite", true);
        }
        return v;
    }

    private JsonObject target(JsonObject it) {
        String kind = str(it, "kind");
        String type;
        switch (kind == null ? "" : kind) {
            case "gallery": type = "photo"; break;
            case "video":
            case "multiVideo": type = "player"; break;
            case "polling": type = "polling"; break;
            case "special": type = "spotlight"; break;
            case "link":
            case "ad":
            case "lottery": type = "web"; break;
            case "commodity": type = "commodity"; break;
            case "post": type = "post"; break;
            case "question": type = "question"; break;
            default: type = "news";
        }
        JsonObject tv = new JsonObject();
        tv.addProperty("id", str(it, "id"));
        tv.addProperty("menuId", str(it, "menuId"));
        tv.addProperty("type", type);
        tv.addProperty("handleFlag", "1");
        tv.addProperty("linkUrl", str(it, "linkUrl") != null ? str(it, "linkUrl")
                : s.base + "/share/" + str(it, "menuId") + ".html?menuId=" + str(it, "menuId") + "&id=" + str(it, "id") + "&handleFlag=1");
        return tv;
    }

    private JsonObject followView(JsonObject f) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(f, "id"));
        v.addProperty("contentId", str(f, "contentId"));
        v.add("user", userView(str(f, "memberId"), null));
        if (str(f, "toMemberId") != null) {
            v.add("toUser", userView(str(f, "toMemberId"), null));
        }
        JsonObject parent = s.follow(str(f, "parentId"));
        if (parent != null) {
            v.addProperty("original", str(parent, "content"));
        }
        v.addProperty("content", str(f, "content"));
        v.addProperty("date", str(f, "date"));
        v.addProperty("star", intOf(f, "star", -1));
        v.addProperty("fromFlag", f.has("editor") ? "1" : "0");
        if (f.has("images")) {
            v.add("images", f.get("images").deepCopy());
        }
        JsonObject it = s.items.get(str(f, "contentId"));
        if (it != null) {
            v.add("targetView", target(it));
            v.addProperty("title", str(it, "title"));
        }
        return v;
    }

    private JsonArray followViews(List<JsonObject> follows) {
        JsonArray out = new JsonArray();
        for (JsonObject f : follows) {
            out.add(followView(f));
        }
        return out;
    }

    private JsonObject userView(String uid, String viewer) {
        JsonObject u = s.users.get(uid);
        JsonObject v = new JsonObject();
        v.addProperty("uid", uid);
        if (u == null) {
            return v;
        }
        v.addProperty("uName", str(u, "uName"));
        v.addProperty("uHead", str(u, "uHead"));
        v.addProperty("date", str(u, "date"));
        v.addProperty("signature", str(u, "signature"));
        v.addProperty("attentionCount", s.attentions(uid));
        v.addProperty("fansCount", s.fans(uid));
        v.addProperty("credit", intOf(u, "credit", 0));
        v.addProperty("isAttention", viewer != null && s.relations.contains(viewer + ">" + uid));
        return v;
    }

    private JsonArray likeUsers(JsonObject it) {
        JsonArray out = new JsonArray();
        for (String uid : s.likeSet(str(it, "id"))) {
            out.add(userView(uid, null));
        }
        return out;
    }

    // =========================================================================================
    // answers and request helpers

    /** Pages rows by pageSize/currentPage (0-based) into content.items and the paging fields. */
    private static JsonObject page(JsonObject req, JsonObject content, JsonArray rows) {
        int size = intOf(req, "pageSize", 15);
        size = size <= 0 ? 15 : size;
        int cur = Math.max(0, intOf(req, "currentPage", 0));
        int total = (rows.size() + size - 1) / size;
        JsonArray pageRows = new JsonArray();
        for (int i = cur * size; i < Math.min(rows.size(), (cur + 1) * size); i++) {
            pageRows.add(rows.get(i));
        }
        content.add("items", pageRows);
        JsonObject a = ok(content);
        for (JsonObject o : new JsonObject[] {a, content}) {
            o.addProperty("totalPage", total);
            o.addProperty("currentPage", cur);
            o.addProperty("pageSize", size);
            o.addProperty("totalCount", rows.size());
            o.addProperty("isNextPage", cur + 1 < total);
        }
        return a;
    }

    static JsonObject ok(JsonObject content) {
        JsonObject a = new JsonObject();
        a.addProperty("status", "success");
        a.addProperty("message", "成功");
        a.add("content", content);
        return a;
    }

    /** An answer whose content is just the items. */
    private static JsonObject okItems(JsonArray items) {
        JsonObject c = new JsonObject();
        c.add("items", items);
        return ok(c);
    }

    static JsonObject fail(String message) {
        JsonObject a = new JsonObject();
        a.addProperty("status", "failure");
        a.addProperty("message", message);
        return a;
    }

    /** A request field as text; null when missing, null or not a plain value. */
    static String p(JsonObject req, String key) {
        JsonElement e = req.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static JsonArray arrayParam(JsonObject req, String key) {
        JsonArray out = new JsonArray();
        JsonElement e = req.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonPrimitive() && !x.getAsString().isEmpty()) {
                    out.add(x.getAsString());
                }
            }
        } else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
            out.add(e.getAsString());
        }
        return out;
    }

    private String img(String name) {
        return name == null ? null : s.base + "/files/img/" + name + ".png";
    }

    private static String uid(JsonObject user) {
        return str(user, "uid");
    }

    /** True when a known user is neither the owner of what they would delete nor an editor. */
    private static boolean mayNotDelete(JsonObject user, JsonObject owned) {
        return user != null && !uid(user).equals(str(owned, "memberId")) && !user.has("editor");
    }

    /** The asking member's id: the known user's, else the request's memberId as sent. */
    private static String memberId(Who w, JsonObject req) {
        return w.user == null ? p(req, "memberId") : uid(w.user);
    }

    private static double parse(String v) {
        try {
            return v == null ? Double.NaN : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** Who is asking: the token's user, the memberId's user, or the answer to send instead. */
    private static final class Who {
        JsonObject user;
        JsonObject error;
    }

    /**
     * A sent Authorization header must hold a live token (else the expired-token answer); when
     * headerRequired, it must be sent. Without a header the request's memberId is taken as is,
     * since several callers post without one.
     */
    private Who who(JsonObject req, String auth, boolean headerRequired) {
        Who w = new Who();
        String token = auth == null ? "" : auth.trim();
        if (token.startsWith("Bearer ")) {
            token = token.substring(7).trim();
        }
        if (!token.isEmpty() && !"null".equals(token)) {
            w.user = s.userByToken(token);
            String member = p(req, "memberId");
            if (w.user == null) {
                w.error = fail(EXPIRED);
            } else if (member != null && !member.isEmpty() && !"0".equals(member) && !member.equals(uid(w.user))
                    && s.users.containsKey(member)) {
                w.error = fail("登录用户与请求的用户不一致");
            }
            return w;
        }
        if (headerRequired) {
            w.error = fail(EXPIRED);
            return w;
        }
        String member = p(req, "memberId");
        w.user = member == null ? null : s.users.get(member);
        return w;
    }

    /** who() for what only a member may do: no member gives the log-in answer. */
    private Who loggedIn(JsonObject req, String auth) {
        Who w = who(req, auth, false);
        if (w.error == null && w.user == null) {
            w.error = fail("请先登录");
        }
        return w;
    }
}
