/** Stand-in for the app's server: products (market, shops, my products) and resale. */
package api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class MarketApi implements Api {

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        String me = r.me();
        switch (path) {
            case "products/": {
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject p : s.products.values()) {
                    if (p.getIntValue("status") == 1 && (r.empty("user") || r.str("user").equals(p.getString("owner")))
                            && matches(s, r, p, p.getString("price"))) {
                        list.add(p);
                    }
                }
                String order = r.empty("order_by") ? "rec" : r.str("order_by");
                Store.newest(list);
                if (order.equals("rec") || order.equals("hot")) {
                    final String key = order.equals("rec") ? "rec" : "pv";
                    Collections.sort(list, new Comparator<JSONObject>() {
                        @Override
                        public int compare(JSONObject a, JSONObject b) {
                            return b.getIntValue(key) - a.getIntValue(key);
                        }
                    });
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject p : list) {
                    views.add(item(s, p, me));
                }
                return r.page(views);
            }
            case "product/detail/": {
                JSONObject p = Store.get(s.products, r.str("id"), "宝贝不存在");
                p.put("pv", p.getIntValue("pv") + 1);
                return detail(s, p, me);
            }
            case "product/guess/": {
                JSONObject p = Store.get(s.products, r.str("id"), "宝贝不存在");
                String top = topCategory(s, p.getString("category"));
                List<JSONObject> same = new ArrayList<>();
                List<JSONObject> other = new ArrayList<>();
                for (JSONObject q : s.products.values()) {
                    if (q != p && q.getIntValue("status") == 1) {
                        (top.equals(topCategory(s, q.getString("category"))) ? same : other).add(q);
                    }
                }
                same.addAll(other);
                JSONArray products = new JSONArray();
                for (JSONObject q : same.subList(0, Math.min(4, same.size()))) {
                    products.add(item(s, q, me));
                }
                JSONObject o = new JSONObject();
                o.put("products", products);
                return o;
            }
            case "product/mine/": {
                String uid = r.user().getString("id");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject p : s.products.values()) {
                    if (uid.equals(p.getString("owner")) && (r.empty("status") || r.str("status").equals(p.getString("status")))
                            && matches(s, r, p, p.getString("price"))) {
                        list.add(p);
                    }
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject p : byPrice(r, Store.newest(list))) {
                    views.add(detail(s, p, uid));
                }
                return r.page(views);
            }
            case "product/add/": {
                JSONObject user = r.user();
                if (!user.getBooleanValue("can_product")) {
                    throw new ApiError(400, "您还没有开通店铺");
                }
                JSONObject p = new JSONObject();
                fill(r, p);
                int per = s.config.getJSONObject("product_cost").getIntValue("per");
                if (user.getIntValue("balance") < per) {
                    throw new ApiError(400, "豆豆余额不足，发布宝贝需要" + per + "豆豆");
                }
                s.flow(user, -per, "发布宝贝");
                String id = s.newId();
                p.put("id", id);
                p.put("owner", user.getString("id"));
                p.put("status", 1);
                p.put("pv", 0);
                p.put("rec", 0);
                p.put("created_time", Store.now());
                s.products.put(id, p);
                JSONObject o = Store.msg("发布成功");
                o.put("id", id);
                return o;
            }
            case "product/edit/": {
                JSONObject p = own(r, r.str("id"));
                JSONObject edited = new JSONObject();
                fill(r, edited);
                p.remove("video");
                p.remove("sn");
                p.remove("size");
                p.remove("note");
                p.putAll(edited);
                return Store.msg("修改成功");
            }
            case "product/detail4edit/":
                return detail(s, own(r, r.str("id")), r.me());
            case "product/delete/": {
                List<JSONObject> list = own(r, r.idList("ids"));
                for (JSONObject p : list) {
                    s.products.remove(p.getString("id"));
                    s.dropFavorites("product", p.getString("id"));
                    for (JSONObject resale : new ArrayList<>(s.resales.values())) {
                        if (p.getString("id").equals(resale.getString("product"))) {
                            s.resales.remove(resale.getString("id"));
                        }
                    }
                }
                return Store.msg("删除成功");
            }
            case "product/sold/": {
                int n = 0;
                for (JSONObject p : own(r, r.idList("ids"))) {
                    if (p.getIntValue("status") == 1) {
                        p.put("status", 2);
                        n++;
                    }
                }
                return Store.msg("已下架" + n + "件宝贝");
            }
            case "product/publish/": {
                JSONObject user = r.user();
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject p : own(r, r.idList("ids"))) {
                    if (p.getIntValue("status") != 1) {
                        list.add(p);
                    }
                }
                int cost = s.config.getJSONObject("product_cost").getIntValue("per") * list.size();
                if (user.getIntValue("balance") < cost) {
                    throw new ApiError(400, "豆豆余额不足，上架" + list.size() + "件宝贝需要" + cost + "豆豆");
                }
                if (cost > 0) {
                    s.flow(user, -cost, "上架宝贝" + list.size() + "件");
                }
                for (JSONObject p : list) {
                    p.put("status", 1);
                    p.put("created_time", Store.now());
                }
                return Store.msg("上架成功");
            }
            case "resale/add/": {
                String uid = r.user().getString("id");
                JSONObject p = Store.get(s.products, r.str("src_id"), "宝贝不存在");
                if (p.getIntValue("status") != 1) {
                    throw new ApiError(400, "宝贝已下架");
                }
                String price = r.empty("price") ? "" : r.str("price").trim();
                if (!price.isEmpty() && price(price) == null) {
                    throw new ApiError(400, "价格格式不正确");
                }
                JSONObject resale = new JSONObject();
                String id = s.newId();
                resale.put("id", id);
                resale.put("owner", uid);
                resale.put("product", p.getString("id"));
                resale.put("price", price);
                resale.put("desc", r.empty("desc") ? p.getString("desc") : r.str("desc"));
                resale.put("created_time", Store.now());
                s.resales.put(id, resale);
                return Store.msg("转售成功");
            }
            case "resale/mine/": {
                String uid = r.user().getString("id");
                List<JSONObject> list = new ArrayList<>();
                String k = r.empty("keywords") ? null : r.str("keywords").trim();
                for (JSONObject resale : s.resales.values()) {
                    JSONObject p = s.products.get(resale.getString("product"));
                    String status = p.getIntValue("status") == 1 ? "1" : "2";
                    String price = resale.getString("price").isEmpty() ? p.getString("price") : resale.getString("price");
                    boolean found = k == null || resale.getString("desc").contains(k) || p.getString("desc").contains(k) || k.equals(p.getString("sn"));
                    if (uid.equals(resale.getString("owner")) && (r.empty("status") || r.str("status").equals(status))
                            && found && matches(s, r, p, price, false)) {
                        list.add(resale);
                    }
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject resale : byPrice(r, Store.newest(list))) {
                    JSONObject v = new JSONObject();
                    v.put("id", resale.getString("id"));
                    v.put("desc", resale.getString("desc"));
                    v.put("price", resale.getString("price"));
                    v.put("created_time", resale.getString("created_time"));
                    v.put("product", detail(s, s.products.get(resale.getString("product")), uid));
                    views.add(v);
                }
                return r.page(views);
            }
            case "resale/delete/": {
                String uid = r.user().getString("id");
                List<String> ids = r.idList("ids");
                for (String id : ids) {
                    JSONObject resale = Store.get(s.resales, id, "转售不存在");
                    if (!uid.equals(resale.getString("owner"))) {
                        throw new ApiError(400, "只能删除自己的转售");
                    }
                }
                for (String id : ids) {
                    s.resales.remove(id);
                }
                return Store.msg("删除成功");
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- filters

    private static boolean matches(Store s, Req r, JSONObject p, String price) {
        return matches(s, r, p, price, true);
    }

    /** category, keywords, price0/price1 (price1 0 = no upper bound), size0/size1 (first size number). */
    private static boolean matches(Store s, Req r, JSONObject p, String price, boolean withKeywords) {
        if (!r.empty("category")) {
            String c = r.str("category");
            if (!c.equals(p.getString("category")) && !c.equals(topCategory(s, p.getString("category")))) {
                return false;
            }
        }
        if (withKeywords && !r.empty("keywords")) {
            String k = r.str("keywords").trim();
            if (!p.getString("desc").contains(k) && !k.equals(p.getString("sn"))) {
                return false;
            }
        }
        if (!inRange(price(price), r.num("price0"), r.num("price1"))) {
            return false;
        }
        if (r.num("size0") != null || r.num("size1") != null) {
            String size = p.getString("size");
            Double first = size == null ? null : price(size.split("\\*")[0]);
            if (first == null || !inRange(first, r.num("size0"), r.num("size1"))) {
                return false;
            }
        }
        return true;
    }

    private static boolean inRange(Double v, Double from, Double to) {
        return v != null && (from == null || v >= from) && (to == null || to == 0 || v <= to);
    }

    private static Double price(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /** order_by "price" / "-price", "created_time" (oldest first); other values keep the newest-first order. */
    private static List<JSONObject> byPrice(Req r, List<JSONObject> list) {
        final String order = r.empty("order_by") ? "" : r.str("order_by");
        if (order.equals("created_time")) {
            Collections.reverse(list);
        }
        if (order.equals("price") || order.equals("-price")) {
            Collections.sort(list, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    Double pa = price(a.getString("price"));
                    Double pb = price(b.getString("price"));
                    int c = Double.compare(pa == null ? 0 : pa, pb == null ? 0 : pb);
                    return order.equals("price") ? c : -c;
                }
            });
        }
        return list;
    }

    /** The top level product tag of a tag id. */
    static String topCategory(Store s, String id) {
        for (Object o : s.config.getJSONArray("product_tags")) {
            JSONObject top = (JSONObject) o;
            JSONArray children = top.getJSONArray("children");
            for (int i = 0; children != null && i < children.size(); i++) {
                if (children.getJSONObject(i).getString("id").equals(id)) {
                    return top.getString("id");
                }
            }
        }
        return id;
    }

    private static JSONObject category(Store s, String id) {
        for (Object o : s.config.getJSONArray("product_tags")) {
            JSONObject top = (JSONObject) o;
            if (id.equals(top.getString("id"))) {
                return top;
            }
            JSONArray children = top.getJSONArray("children");
            for (int i = 0; children != null && i < children.size(); i++) {
                JSONObject child = children.getJSONObject(i);
                if (id.equals(child.getString("id")) && !"全部".equals(child.getString("name"))) {
                    return child;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- add / edit

    private static void fill(Req r, JSONObject p) {
        Store s = r.s;
        p.put("desc", r.need("desc", "请填写产品描述"));
        List<String> images = r.all("images");
        if (images.isEmpty()) {
            throw new ApiError(400, "请上传至少一张图片");
        }
        p.put("images", s.medias(images));
        String category = r.need("category", "请选择类别");
        if (category(s, category) == null) {
            throw new ApiError(400, "请选择类别");
        }
        p.put("category", category);
        Double price = r.empty("price") ? Double.valueOf(0) : price(r.str("price"));
        if (price == null || price < 0) {
            throw new ApiError(400, "价格格式不正确");
        }
        p.put("price", new BigDecimal(r.empty("price") ? "0" : r.str("price").trim()).setScale(2, RoundingMode.HALF_UP).toPlainString());
        for (String key : new String[]{"sn", "size", "note"}) {
            if (!r.empty(key)) {
                p.put(key, r.str(key).trim());
            }
        }
        if (!r.empty("video")) {
            p.put("video", s.media(r.str("video")));
        }
    }

    private static JSONObject own(Req r, String id) {
        JSONObject p = Store.get(r.s.products, id, "宝贝不存在");
        if (!p.getString("owner").equals(r.user().getString("id"))) {
            throw new ApiError(400, "只能操作自己的宝贝");
        }
        return p;
    }

    private static List<JSONObject> own(Req r, List<String> ids) {
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) {
            list.add(own(r, id));
        }
        return list;
    }

    // ---------------------------------------------------------------- views

    static String name(JSONObject p) {
        String name = p.getString("desc").split("[，,。\\n]")[0];
        return name.length() > 16 ? name.substring(0, 16) : name;
    }

    /** ProductListBean.ResultsBean / FavoriteProductBean.DataBean. */
    static JSONObject item(Store s, JSONObject p, String me) {
        JSONObject v = new JSONObject();
        v.put("id", p.getString("id"));
        v.put("name", name(p));
        v.put("cover", s.media(p.getJSONArray("images").getString(0)));
        v.put("video", s.media(p.getString("video")));
        v.put("price", p.getString("price"));
        v.put("pv", p.getIntValue("pv"));
        v.put("owner", s.owner(p.getString("owner"), me));
        return v;
    }

    /** ProductDetailBean. */
    static JSONObject detail(Store s, JSONObject p, String me) {
        JSONObject v = item(s, p, me);
        v.put("desc", p.getString("desc"));
        v.put("recommend_price", p.getString("recommend_price") == null ? p.getString("price") : p.getString("recommend_price"));
        v.put("sn", p.getString("sn"));
        v.put("size", p.getString("size"));
        v.put("note", p.getString("owner").equals(me) ? p.getString("note") : null);
        v.put("status", p.getIntValue("status"));
        v.put("created_time", p.getString("created_time"));
        v.put("has_liked", me != null && s.favorite(me, "product", p.getString("id")) != null);
        List<String> images = s.medias(p.getJSONArray("images"));
        v.put("images", images);
        v.put("big_images", images);
        JSONObject tag = category(s, p.getString("category"));
        JSONObject category = new JSONObject();
        category.put("id", p.getString("category"));
        category.put("name", tag == null ? null : tag.getString("name"));
        v.put("category", category);
        v.put("share", s.share(name(p), p.getString("desc"), p.getJSONArray("images").getString(0), "product", p.getString("id")));
        return v;
    }
}
