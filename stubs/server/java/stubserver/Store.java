/*
 * Stand-in for the app operator's servers (the feed/config/upload host named by res/xml/config.xml,
 * the weather code and 36wu weather hosts, and the analytics collectors): the data set and the state.
 *
 * Loads the JSON files of stubs/server/data and keeps, in memory, everything the app sends
 * (comments, likes, favourites, votes, posts, uploads, sign-ups, account changes, reports,
 * beacons) so that later reads show it. Nothing here is written back to disk.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the JSON data files through resolve, which turns strings of the form "@+Nd HH:mm" or "@-Nd
 * HH:mm" into dates counted from today's midnight, prefixes /files/, /media/, /share/ and
 * /download/ paths with base, and fills in {base}. The constructor then seeds the maps from the
 * loaded files: items, vote counts, likers, users, tokens, relations, comments, favourites,
 * departments and channels. clickCount and likeCount add what the server has kept to the data's
 * own figures; for likes, it counts only members not already listed in the item's likers. Only
 * newId and newPostId lock this object, so StubServer wraps its other reads and writes in
 * synchronized (store).
 */
final class Store {

    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    private static final Pattern REL_DATE = Pattern.compile("^@([+-])(\\d+)d (\\d\\d):(\\d\\d)$");

    final String base;
    final long startedAt = System.currentTimeMillis();

    final JsonObject config;
    final JsonObject menus;
    final JsonObject live;
    final JsonObject weather;
    final JsonObject tracker;

    /** Content items by id, in data order; posts and questions made by the app are added here. */
    final Map<String, JsonObject> items = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> channels = new LinkedHashMap<String, JsonObject>();
    final Map<String, JsonObject> departments = new LinkedHashMap<String, JsonObject>();
    /** token -> {uid, expiresAt} */
    final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
    /** Comments ("follow" items), oldest first. */
    final List<JsonObject> follows = new ArrayList<JsonObject>();
    /** "follower>followed" pairs. */
    final Set<String> relations = new LinkedHashSet<String>();
    /** memberId -> favourite content ids, oldest first. */
    final Map<String, LinkedHashSet<String>> favorites = new HashMap<String, LinkedHashSet<String>>();
    /** content id -> member ids who liked it (news praise, post likes, question likes). */
    final Map<String, LinkedHashSet<String>> likes = new HashMap<String, LinkedHashSet<String>>();
    /** content id -> reads counted by this server (added to the data set's clickCount). */
    final Map<String, Integer> clicks = new HashMap<String, Integer>();
    /** poll id -> candidate id -> votes. */
    final Map<String, Map<String, Integer>> votes = new HashMap<String, Map<String, Integer>>();
    /** Every accepted vote: {pollId, pollingItemId, voter, day}. */
    final List<JsonObject> voteLog = new ArrayList<JsonObject>();
    /** Other things the app sends, by kind: report, feedback, signup, link, credit, sendvote, lottery. */
    final Map<String, List<JsonObject>> records = new LinkedHashMap<String, List<JsonObject>>();
    /** Beacons and tracker reports received by the analytics stand-ins. */
    final List<JsonObject> beacons = new ArrayList<JsonObject>();
    /** Uploaded files by "postId/fileName". */
    final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
    /** phone -> {code, sentAt, verified}. */
    final Map<String, JsonObject> smsCodes = new HashMap<String, JsonObject>();

    private int seq = 1;

    Store(File dataDir, String base) throws IOException {
        this.base = base;
        config = load(dataDir, "config.json");
        menus = load(dataDir, "menus.json");
        live = load(dataDir, "live.json");
        weather = load(dataDir, "weather.json");
        tracker = load(dataDir, "tracker.json");
        JsonObject contents = load(dataDir, "contents.json");
        JsonObject people = load(dataDir, "people.json");

        for (JsonElement e : contents.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            items.put(str(item, "id"), item);
            if ("polling".equals(str(item, "kind"))) {
                Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
                for (JsonElement c : arr(item, "candidates")) {
                    counts.put(str(c.getAsJsonObject(), "pollingItemId"), c.getAsJsonObject().get("votes").getAsInt());
                }
                votes.put(str(item, "id"), counts);
            }
            for (JsonElement liker : arr(item, "likers")) {
                likeSet(str(item, "id")).add(liker.getAsString());
            }
        }
        for (JsonElement e : people.getAsJsonArray("users")) {
            users.put(str(e.getAsJsonObject(), "uid"), e.getAsJsonObject());
        }
        for (JsonElement e : people.getAsJsonArray("tokens")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject v = new JsonObject();
            v.addProperty("uid", str(t, "uid"));
            v.addProperty("expiresAt", startedAt + t.get("expires").getAsLong() * 3600000L);
            tokens.put(str(t, "token"), v);
        }
        for (JsonElement e : people.getAsJsonArray("relations")) {
            relations.add(str(e.getAsJsonObject(), "follower") + ">" + str(e.getAsJsonObject(), "followed"));
        }
        for (JsonElement e : people.getAsJsonArray("follows")) {
            follows.add(e.getAsJsonObject());
        }
        for (JsonElement e : people.getAsJsonArray("favorites")) {
            favSet(str(e.getAsJsonObject(), "memberId")).add(str(e.getAsJsonObject(), "id"));
        }
        for (JsonElement e : people.getAsJsonArray("departments")) {
            departments.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : live.getAsJsonArray("channels")) {
            channels.put(str(e.getAsJsonObject(), "channelId"), e.getAsJsonObject());
        }
    }

    /** Reads a data file and resolves relative dates, {base} and server paths in its strings. */
    private JsonObject load(File dir, String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        return resolve(JsonParser.parseString(text)).getAsJsonObject();
    }

    private JsonElement resolve(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), resolve(en.getValue()));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) {
                out.add(resolve(x));
            }
            return out;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            Matcher m = REL_DATE.matcher(s);
            if (m.matches()) {
                int days = Integer.parseInt(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
                Calendar c = dayStart(days);
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(3)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(4)));
                return new JsonPrimitive(format(c.getTime(), DATE));
            }
            if (s.startsWith("/files/") || s.startsWith("/media/") || s.startsWith("/share/") || s.startsWith("/download/")) {
                return new JsonPrimitive(base + s);
            }
            if (s.contains("{base}")) {
                return new JsonPrimitive(s.replace("{base}", base));
            }
        }
        return e;
    }

    // ---- ids, time ------------------------------------------------------------------------

    synchronized String newId(String prefix) {
        return prefix + (System.currentTimeMillis() % 100000000L) + "" + (seq++);
    }

    /** A published post's id: a plain number, as the publish screen parses it before uploading. */
    synchronized String newPostId() {
        return String.valueOf(90000 + seq++);
    }

    static Calendar dayStart(int offsetDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, offsetDays);
        return c;
    }

    static String format(Date d, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(d);
    }

    static String now() {
        return format(new Date(), DATE);
    }

    static String today() {
        return format(new Date(), "yyyy-MM-dd");
    }

    static long parseDate(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return new SimpleDateFormat(DATE, Locale.CHINA).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- lookups --------------------------------------------------------------------------

    LinkedHashSet<String> likeSet(String contentId) {
        LinkedHashSet<String> s = likes.get(contentId);
        if (s == null) {
            s = new LinkedHashSet<String>();
            likes.put(contentId, s);
        }
        return s;
    }

    LinkedHashSet<String> favSet(String memberId) {
        LinkedHashSet<String> s = favorites.get(memberId);
        if (s == null) {
            s = new LinkedHashSet<String>();
            favorites.put(memberId, s);
        }
        return s;
    }

    List<JsonObject> records(String kind) {
        List<JsonObject> l = records.get(kind);
        if (l == null) {
            l = new ArrayList<JsonObject>();
            records.put(kind, l);
        }
        return l;
    }

    /** The user a token stands for, or null when it is unknown or expired. */
    JsonObject userByToken(String token) {
        JsonObject t = token == null ? null : tokens.get(token.trim());
        if (t == null || t.get("expiresAt").getAsLong() < System.currentTimeMillis()) {
            return null;
        }
        return users.get(str(t, "uid"));
    }

    String issueToken(String uid) {
        String token = "tok-" + java.util.UUID.randomUUID().toString().replace("-", "");
        JsonObject v = new JsonObject();
        v.addProperty("uid", uid);
        v.addProperty("expiresAt", System.currentTimeMillis() + Long.getLong("stubserver.tokenHours", 168L) * 3600000L);
        tokens.put(token, v);
        return token;
    }

    JsonObject userByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (JsonObject u : users.values()) {
            if (login.equals(str(u, "name")) || login.equals(str(u, "phone")) || login.equals(str(u, "email"))
                    || login.equals(str(u, "uid"))) {
                return u;
            }
        }
        return null;
    }

    List<JsonObject> followsOf(String contentId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject f : follows) {
            if (contentId.equals(str(f, "contentId"))) {
                out.add(f);
            }
        }
        return out;
    }

    JsonObject follow(String id) {
        for (JsonObject f : follows) {
            if (id != null && id.equals(str(f, "id"))) {
                return f;
            }
        }
        return null;
    }

    int fans(String uid) {
        int n = 0;
        for (String r : relations) {
            if (r.endsWith(">" + uid)) {
                n++;
            }
        }
        return n;
    }

    int attentions(String uid) {
        int n = 0;
        for (String r : relations) {
            if (r.startsWith(uid + ">")) {
                n++;
            }
        }
        return n;
    }

    int clickCount(JsonObject item) {
        Integer extra = clicks.get(str(item, "id"));
        return intOf(item, "clickCount", 0) + (extra == null ? 0 : extra);
    }

    int likeCount(JsonObject item) {
        LinkedHashSet<String> s = likes.get(str(item, "id"));
        return intOf(item, "likeCount", 0) + (s == null ? 0 : countNotIn(s, arr(item, "likers")));
    }

    private static int countNotIn(Set<String> s, JsonArray base) {
        int n = 0;
        for (String x : s) {
            boolean in = false;
            for (JsonElement b : base) {
                in |= b.getAsString().equals(x);
            }
            n += in ? 0 : 1;
        }
        return n;
    }

    /** Competition rank of a candidate: 1 + the number of candidates with more votes. */
    int rank(String pollId, String candidateId) {
        Map<String, Integer> m = votes.get(pollId);
        if (m == null || !m.containsKey(candidateId)) {
            return 0;
        }
        int mine = m.get(candidateId);
        int r = 1;
        for (int v : m.values()) {
            r += v > mine ? 1 : 0;
        }
        return r;
    }

    /** All items, newest first. */
    List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<JsonObject>(list);
        Collections.sort(out, (a, b) -> Long.compare(parseDate(str(b, "date")), parseDate(str(a, "date"))));
        return out;
    }

    // ---- small JSON helpers ---------------------------------------------------------------

    static String str(JsonObject o, String key) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int intOf(JsonObject o, String key, int dflt) {
        try {
            String s = str(o, key);
            return s == null || s.isEmpty() ? dflt : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray strings(List<String> l) {
        JsonArray a = new JsonArray();
        for (String s : l) {
            a.add(s);
        }
        return a;
    }
}
