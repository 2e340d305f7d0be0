/** Stand-in for the app's server: its in-memory state, seeded from /api/seed.json, and the JSON views the handlers share. */
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Store {
    final String base; // http://127.0.0.1:PORT/
    final JSONObject seed;
    final JSONObject config;
    final Map<String, JSONObject> users, posts, comments, replys, products, resales, notices, rewards, flows, blacks, impressions;
    final Map<String, JSONObject> orders = new HashMap<>();
    final List<JSONObject> favorites = new ArrayList<>(); // {user, type: post|product|user, id, created_time}
    final List<JSONObject> records = new ArrayList<>();   // impeach, feedback, wxreply, getui alias: kept, not read back
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Set<String> tokens = new HashSet<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Store(String base) {
        this.base = base;
        seed = JSON.parseObject(readSeed());
        config = seed.getJSONObject("config");
        users = index("users");
        posts = index("posts");
        comments = index("comments");
        replys = index("replys");
        products = index("products");
        resales = index("resales");
        notices = index("notices");
        rewards = index("rewards");
        flows = index("flows");
        blacks = index("blacks");
        impressions = index("impressions");
        for (Object o : seed.getJSONArray("favorites")) {
            favorites.add((JSONObject) o);
        }
        for (JSONObject u : users.values()) {
            u.put("rcid", "rc_" + u.getString("id"));
            u.put("rctoken", token());
        }
    }

    private static String readSeed() {
        try {
            InputStream in = Store.class.getResourceAsStream("/api/seed.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("seed /api/seed.json not on the classpath", e);
        }
    }

    private Map<String, JSONObject> index(String key) {
        Map<String, JSONObject> map = new LinkedHashMap<>();
        for (Object o : seed.getJSONArray(key)) {
            JSONObject item = (JSONObject) o;
            map.put(item.getString("id"), item);
        }
        return map;
    }

    // ---------------------------------------------------------------- basics

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    String code6() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** A media key (upload key or seed image name) as an absolute URL; values starting with http stay. */
    String media(String key) {
        if (key == null || key.isEmpty() || key.startsWith("http")) {
            return key;
        }
        return base + "media/" + key;
    }

    List<String> medias(List<?> keys) {
        List<String> list = new ArrayList<>();
        if (keys != null) {
            for (Object k : keys) {
                list.add(media(String.valueOf(k)));
            }
        }
        return list;
    }

    /** A link of the seed (relative to /rest/v1/) as an absolute URL. */
    String link(String path) {
        if (path == null || path.startsWith("http")) {
            return path;
        }
        return base + "rest/v1/" + path;
    }

    static JSONObject msg(String message) {
        JSONObject o = new JSONObject();
        o.put("message", message);
        return o;
    }

    static JSONObject get(Map<String, JSONObject> map, String id, String missing) {
        JSONObject o = id == null ? null : map.get(id);
        if (o == null) {
            throw new ApiError(400, missing);
        }
        return o;
    }

    JSONObject user(String id) {
        return get(users, id, "用户不存在");
    }

    static List<String> ids(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        return a.toJavaList(String.class);
    }

    static boolean has(JSONObject o, String key, String uid) {
        return uid != null && ids(o, key).contains(uid);
    }

    static int count(JSONObject o, String key) {
        return ids(o, key).size();
    }

    static void add(JSONObject o, String key, String uid) {
        ids(o, key);
        o.getJSONArray(key).add(uid);
    }

    /** Sorts newest first by created_time (ISO strings sort by time), then by id. */
    static List<JSONObject> newest(List<JSONObject> list) {
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int c = b.getString("created_time").compareTo(a.getString("created_time"));
                return c != 0 ? c : Long.compare(Long.parseLong(b.getString("id")), Long.parseLong(a.getString("id")));
            }
        });
        return list;
    }

    // ---------------------------------------------------------------- relations

    JSONObject favorite(String uid, String type, String id) {
        for (JSONObject f : favorites) {
            if (f.getString("user").equals(uid) && f.getString("type").equals(type) && f.getString("id").equals(id)) {
                return f;
            }
        }
        return null;
    }

    /** Favorites of an object that is gone. */
    void dropFavorites(String type, String id) {
        for (JSONObject f : new ArrayList<>(favorites)) {
            if (f.getString("type").equals(type) && f.getString("id").equals(id)) {
                favorites.remove(f);
            }
        }
    }

    /** The table of an object type the app names in "type" params. */
    Map<String, JSONObject> table(String type) {
        switch (type) {
            case "post":
                return posts;
            case "comment":
                return comments;
            case "reply":
                return replys;
            case "impression":
                return impressions;
            case "product":
                return products;
            case "user":
                return users;
            default:
                throw new ApiError(400, "类型不正确");
        }
    }

    boolean follows(String uid, String target) {
        return uid != null && favorite(uid, "user", target) != null;
    }

    int fansCount(String uid) {
        int n = 0;
        for (JSONObject f : favorites) {
            if (f.getString("type").equals("user") && f.getString("id").equals(uid)) {
                n++;
            }
        }
        return n;
    }

    int favoriteCount(String uid, String type) {
        int n = 0;
        for (JSONObject f : favorites) {
            if (f.getString("user").equals(uid) && (type == null ? !f.getString("type").equals("user") : f.getString("type").equals(type))) {
                n++;
            }
        }
        return n;
    }

    int thumbsReceived(String uid) {
        int n = 0;
        for (JSONObject p : posts.values()) {
            if (p.getString("owner").equals(uid)) {
                n += count(p, "thumbups");
            }
        }
        return n;
    }

    int sellingCount(String uid) {
        int n = 0;
        for (JSONObject p : products.values()) {
            if (p.getString("owner").equals(uid) && p.getIntValue("status") == 1) {
                n++;
            }
        }
        return n;
    }

    /** A notice to user {@code to}; nothing when one notifies oneself. */
    void notice(String to, int type, String by, String name, String desc, String action, String object) {
        if (to == null || to.equals(by)) {
            return;
        }
        JSONObject n = new JSONObject();
        n.put("id", newId());
        n.put("user", to);
        n.put("type", type);
        n.put("by", by);
        n.put("name", name);
        n.put("desc", desc);
        n.put("action", action);
        n.put("object", object);
        n.put("created_time", now());
        notices.put(n.getString("id"), n);
    }

    /** Changes a balance and records the flow. */
    void flow(JSONObject user, int amount, String txt) {
        user.put("balance", user.getIntValue("balance") + amount);
        JSONObject f = new JSONObject();
        f.put("id", newId());
        f.put("user", user.getString("id"));
        f.put("amount", amount);
        f.put("txt", txt);
        f.put("created_time", now());
        flows.put(f.getString("id"), f);
    }

    // ---------------------------------------------------------------- shared views

    JSONObject share(String name, String desc, String image, String kind, String id) {
        JSONObject s = new JSONObject();
        s.put("name", name);
        s.put("desc", desc);
        s.put("image", media(image));
        s.put("url", link("h5/?name=" + kind + "&id=" + id));
        return s;
    }

    /** OwnerBean (and ProductDetailBean.OwnerBean) of user {@code uid} as seen by {@code me}. */
    JSONObject owner(String uid, String me) {
        JSONObject u = users.get(uid);
        if (u == null) {
            return null;
        }
        JSONObject o = new JSONObject();
        o.put("id", uid);
        o.put("name", u.getString("name"));
        o.put("avatar", media(u.getString("avatar")));
        o.put("gender", u.getString("gender"));
        o.put("rcid", u.getString("rcid"));
        o.put("has_liked", follows(me, uid));
        o.put("pv", u.getIntValue("pv"));
        o.put("fans_count", fansCount(uid));
        o.put("product_count", sellingCount(uid));
        return o;
    }

    JSONObject liveRoom(JSONObject u) {
        JSONObject room = u.getJSONObject("live_room");
        if (room == null) {
            return null;
        }
        JSONObject r = new JSONObject();
        r.put("time", room.getString("time"));
        r.put("url", link(room.getString("url")));
        return r;
    }

    /** UserInfoBean: another user's home page, or with {@code self} the signed-in user's own profile. */
    JSONObject userInfo(JSONObject u, String me, boolean self) {
        String uid = u.getString("id");
        JSONObject o = owner(uid, me);
        o.put("bg_url", media(u.getString("bg_url")));
        o.put("birthday", u.getString("birthday"));
        o.put("follow_count", favoriteCount(uid, "user"));
        o.put("thumbup_count", thumbsReceived(uid));
        o.put("reward", u.getIntValue("reward"));
        long days = (System.currentTimeMillis() - parseTime(u.getString("joined"))) / 86400000L + 1;
        o.put("days", days + "天");
        o.put("can_product", u.getBooleanValue("can_product"));
        o.put("is_broadcaster", u.getBooleanValue("is_broadcaster"));
        o.put("live_room", liveRoom(u));
        o.put("share", share(u.getString("name") + "的主页", "来龙南人看看" + u.getString("name"), u.getString("avatar"), "user", uid));
        if (self) {
            o.put("mobile", u.getString("mobile"));
            o.put("balance", u.getIntValue("balance"));
            o.put("favorite_count", favoriteCount(uid, null));
            o.put("rctoken", u.getString("rctoken"));
            o.put("cs_rcid", "rc_5");
            o.put("weixin", u.getString("weixin"));
            o.put("qq", u.getString("qq"));
            o.put("weibo", u.getString("weibo"));
            o.put("code", u.getString("code"));
            o.put("invite_page", link("h5/?name=invite&code=" + u.getString("code")));
            o.put("reason", u.getString("shop_reason"));
        }
        return o;
    }

    static long parseTime(String iso) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(iso.substring(0, 19)).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
