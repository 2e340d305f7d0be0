/**
 * Stand-in for the app's server: favorites and follows, rewards, points and charging, punishments.
 * blance/pay_ok/ credits an order only when a pay stand-in answered paid for it ({@link PaidOrders}).
 */
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MineApi implements Api {

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        switch (path) {
            case "action/like/":
            case "action/unlike/": {
                String me = r.user().getString("id");
                String type = r.need("type", "类型不正确");
                if (!type.equals("post") && !type.equals("product") && !type.equals("user")) {
                    throw new ApiError(400, "类型不正确");
                }
                String id = Store.get(s.table(type), r.str("id"), "内容不存在").getString("id");
                boolean user = type.equals("user");
                JSONObject f = s.favorite(me, type, id);
                if (path.equals("action/unlike/")) {
                    if (f == null) {
                        throw new ApiError(400, user ? "您还没有关注" : "您还没有收藏");
                    }
                    s.favorites.remove(f);
                    return Store.msg(user ? "已取消关注" : "已取消收藏");
                }
                if (user && id.equals(me)) {
                    throw new ApiError(400, "不能关注自己");
                }
                if (f != null) {
                    throw new ApiError(400, user ? "您已经关注了" : "您已经收藏过了");
                }
                f = new JSONObject();
                f.put("user", me);
                f.put("type", type);
                f.put("id", id);
                f.put("created_time", Store.now());
                s.favorites.add(f);
                if (user) {
                    s.notice(id, 1, me, "关注", r.user().getString("name") + "关注了你", "user", me);
                }
                return Store.msg(user ? "关注成功" : "收藏成功");
            }
            case "favorites/":
                return favorites(r);
            case "rewards/": {
                String user = r.empty("user") ? r.user().getString("id") : s.user(r.str("user")).getString("id");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject reward : s.rewards.values()) {
                    if (user.equals(reward.getString("owner"))) {
                        list.add(reward);
                    }
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject reward : Store.newest(list)) {
                    JSONObject v = new JSONObject();
                    v.put("id", reward.getString("id"));
                    v.put("owner", s.owner(reward.getString("owner"), r.me()));
                    v.put("by", s.owner(reward.getString("by"), r.me()));
                    v.put("amount", reward.getIntValue("amount"));
                    v.put("txt", reward.getString("txt"));
                    v.put("created_time", reward.getString("created_time"));
                    views.add(v);
                }
                return r.page(views);
            }
            case "reward/add/": {
                JSONObject me = r.user();
                JSONObject target = s.user(r.need("target_user", "用户不存在"));
                if (target == me) {
                    throw new ApiError(400, "不能打赏自己");
                }
                int amount;
                try {
                    amount = Integer.parseInt(r.need("amount", "请选择打赏数量"));
                } catch (NumberFormatException e) {
                    amount = 0;
                }
                if (amount <= 0) {
                    throw new ApiError(400, "请选择打赏数量");
                }
                if (me.getIntValue("balance") < amount) {
                    throw new ApiError(400, "豆豆余额不足，请先充值");
                }
                s.flow(me, -amount, "打赏 " + target.getString("name"));
                s.flow(target, amount, "收到 " + me.getString("name") + " 的打赏");
                target.put("reward", target.getIntValue("reward") + amount);
                JSONObject reward = new JSONObject();
                reward.put("id", s.newId());
                reward.put("owner", target.getString("id"));
                reward.put("by", me.getString("id"));
                reward.put("amount", amount);
                reward.put("txt", "打赏了" + amount + "豆豆");
                reward.put("created_time", Store.now());
                s.rewards.put(reward.getString("id"), reward);
                s.notice(target.getString("id"), 1, me.getString("id"), "收到打赏",
                        me.getString("name") + "打赏了你" + amount + "豆豆", "user", me.getString("id"));
                JSONObject o = Store.msg("打赏成功");
                o.put("balance", me.getIntValue("balance"));
                return o;
            }
            case "balance/how/": {
                JSONObject how = JSON.parseObject(s.seed.getJSONObject("balance_how").toJSONString());
                for (String key : new String[]{"how", "usage"}) {
                    for (Object o : how.getJSONArray(key)) {
                        ((JSONObject) o).put("url", s.link(((JSONObject) o).getString("url")));
                    }
                }
                return how;
            }
            case "balance/flow/": {
                String me = r.user().getString("id");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject f : s.flows.values()) {
                    if (me.equals(f.getString("user"))) {
                        list.add(f);
                    }
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject f : Store.newest(list)) {
                    JSONObject v = new JSONObject();
                    v.put("id", f.getString("id"));
                    v.put("txt", f.getString("txt"));
                    v.put("amount", f.getIntValue("amount"));
                    v.put("url", s.link("h5/?name=flow&id=" + f.getString("id")));
                    v.put("created_time", f.getString("created_time"));
                    views.add(v);
                }
                return r.page(views);
            }
            case "blance/prepare_charge/":
                return prepareCharge(r);
            case "blance/pay_ok/": {
                JSONObject me = r.user();
                String resp = r.need("resp", "支付结果为空");
                for (JSONObject order : s.orders.values()) {
                    if (!order.getBooleanValue("paid") && me.getString("id").equals(order.getString("user"))
                            && resp.contains(order.getString("no")) && PaidOrders.isPaid(order.getString("no"))) {
                        order.put("paid", true);
                        s.flow(me, order.getIntValue("count"), "充值" + order.getIntValue("count") + "豆豆");
                        JSONObject o = Store.msg("充值成功");
                        o.put("balance", me.getIntValue("balance"));
                        return o;
                    }
                }
                throw new ApiError(400, "订单不存在或已处理");
            }
            case "black/count/": {
                JSONObject o = new JSONObject();
                o.put("count", blacks(r, r.user().getString("id")).size());
                return o;
            }
            case "black/mine/":
                return r.page(blacks(r, r.user().getString("id")));
            case "blacks/":
                return r.page(blacks(r, null));
            default:
                return null;
        }
    }

    private static Object favorites(Req r) {
        Store s = r.s;
        String me = r.user().getString("id");
        String type = r.need("type", "类型不正确");
        if (!type.equals("post") && !type.equals("product") && !type.equals("follow") && !type.equals("fans")) {
            throw new ApiError(400, "类型不正确");
        }
        String keyword = r.empty("keyword") ? null : r.str("keyword").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject f : s.favorites) {
            boolean mine = me.equals(f.getString("user"));
            if ((type.equals("post") || type.equals("product")) && mine && type.equals(f.getString("type"))
                    || type.equals("follow") && mine && "user".equals(f.getString("type"))
                    || type.equals("fans") && "user".equals(f.getString("type")) && me.equals(f.getString("id"))) {
                list.add(f);
            }
        }
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject f : Store.newest(list)) {
            JSONObject data;
            String text;
            if (type.equals("post")) {
                data = PostApi.post(s, s.posts.get(f.getString("id")), me);
                text = PostApi.text(s.posts.get(f.getString("id")));
            } else if (type.equals("product")) {
                data = MarketApi.item(s, s.products.get(f.getString("id")), me);
                text = s.products.get(f.getString("id")).getString("desc");
            } else {
                String uid = type.equals("follow") ? f.getString("id") : f.getString("user");
                data = s.owner(uid, me);
                data.put("desc", s.fansCount(uid) + "粉丝");
                data.put("has_db_liked", s.follows(me, uid) && s.follows(uid, me));
                text = data.getString("name");
            }
            if (keyword == null || text.contains(keyword)) {
                JSONObject v = new JSONObject();
                v.put("created_time", f.getString("created_time"));
                v.put("data", data);
                views.add(v);
            }
        }
        return r.page(views);
    }

    private static Object prepareCharge(Req r) {
        Store s = r.s;
        JSONObject me = r.user();
        String type = r.str("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new ApiError(400, "请选择支付方式");
        }
        JSONObject charge = null;
        for (Object o : s.config.getJSONArray("charges")) {
            if (String.valueOf(((JSONObject) o).getIntValue("price")).equals(r.str("amount"))) {
                charge = (JSONObject) o;
            }
        }
        if (charge == null) {
            throw new ApiError(400, "请选择充值金额");
        }
        String no = "LN" + System.currentTimeMillis() + s.newId();
        JSONObject order = new JSONObject();
        order.put("no", no);
        order.put("user", me.getString("id"));
        order.put("price", charge.getIntValue("price"));
        order.put("count", charge.getIntValue("count"));
        order.put("paid", false);
        s.orders.put(no, order);
        JSONObject o = new JSONObject();
        o.put("order_no", no);
        if ("2".equals(type)) {
            JSONObject info = new JSONObject();
            info.put("appid", "wx_longnan");
            info.put("partnerid", "1500000001");
            info.put("prepayid", no);
            info.put("noncestr", s.token());
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("package", "Sign=WXPay");
            // The sign is a fresh random token from the store, not a signature computed over these
            // fields as WeChat Pay's app payment expects, so the WeChat SDK would not accept this
            // order info.
            info.put("sign", s.token());
            o.put("order_info", info);
        } else {
            // The sign is likewise a random token rather than the signature over the parameters
            // that an Alipay app-payment order string carries, so the Alipay SDK would not accept
            // it.
            o.put("order_info", "app_id=2021000000000001&method=alipay.trade.app.pay&charset=utf-8&out_trade_no=" + no
                    + "&total_amount=" + charge.getIntValue("price") + ".00&subject=doudou&sign=" + s.token());
        }
        return o;
    }

    private static List<JSONObject> blacks(Req r, String owner) {
        Store s = r.s;
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : s.blacks.values()) {
            if (owner == null || owner.equals(b.getString("owner"))) {
                list.add(b);
            }
        }
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject b : Store.newest(list)) {
            JSONObject v = new JSONObject();
            v.put("id", b.getString("id"));
            v.put("owner", s.owner(b.getString("owner"), r.me()));
            v.put("admin", s.owner(b.getString("admin"), r.me()));
            v.put("created_time", b.getString("created_time"));
            v.put("txt", b.getString("txt"));
            v.put("sanction_name", b.getString("sanction_name"));
            v.put("sanction_result", b.getString("sanction_result"));
            v.put("note", b.getString("note"));
            v.put("images", s.medias(b.getJSONArray("images")));
            v.put("video", s.media(b.getString("video")));
            v.put("video_cover", s.media(b.getString("video_cover")));
            v.put("audio", s.media(b.getString("audio")));
            views.add(v);
        }
        return views;
    }
}
