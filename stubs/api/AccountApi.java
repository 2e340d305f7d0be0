/** Stand-in for the app's server: login by SMS code or SNS, session, profile, bindings and shop application. */
package api;

import com.alibaba.fastjson.JSONObject;

class AccountApi implements Api {
    private static final String[] SNS_FIELDS = {null, "weixin", "qq", "weibo"};

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        switch (path) {
            case "account/login/": {
                String mobile = r.need("mobile", "请输入手机号码");
                checkCode(r, mobile);
                JSONObject u = byMobile(s, mobile);
                if (u == null) {
                    u = newUser(s, "龙南人" + mobile.substring(mobile.length() - 4), null, null);
                    u.put("mobile", mobile);
                }
                r.login(u.getString("id"));
                return s.userInfo(u, u.getString("id"), true);
            }
            case "account/login_sns/": {
                int type = snsType(r);
                String key = snsKey(r);
                JSONObject u = bySns(s, type, key);
                if (u == null) {
                    String name = r.empty("name") ? "龙南人" + key.substring(Math.max(0, key.length() - 4)) : r.str("name");
                    u = newUser(s, name, r.str("iconurl"), gender(r.str("gender")));
                    bindSns(u, type, key, name);
                }
                r.login(u.getString("id"));
                return s.userInfo(u, u.getString("id"), true);
            }
            case "account/mine/": {
                JSONObject me = r.user();
                return s.userInfo(me, me.getString("id"), true);
            }
            case "account/bind_getui_alias/": {
                JSONObject me = r.user();
                JSONObject rec = new JSONObject();
                rec.put("kind", "getui_alias");
                rec.put("user", me.getString("id"));
                rec.put("client_id", r.str("client_id"));
                rec.put("mac", r.str("mac"));
                rec.put("imei", r.str("imei"));
                s.records.add(rec);
                return Store.msg("绑定成功");
            }
            case "account/refresh_rctoken/": {
                JSONObject me = r.user();
                me.put("rctoken", s.token());
                JSONObject o = new JSONObject();
                o.put("rctoken", me.getString("rctoken"));
                return o;
            }
            case "account/logout/":
                r.logout();
                return Store.msg("已退出登录");
            case "account/home/": {
                JSONObject u = s.user(r.need("id", "用户不存在"));
                return s.userInfo(u, r.me(), false);
            }
            case "account/info_by_rcid/": {
                String rcid = r.need("rcid", "用户不存在");
                for (JSONObject u : s.users.values()) {
                    if (rcid.equals(u.getString("rcid"))) {
                        JSONObject o = s.owner(u.getString("id"), r.me());
                        o.put("can_product", u.getBooleanValue("can_product"));
                        return o;
                    }
                }
                throw new ApiError(400, "用户不存在");
            }
            case "account/my_balance/": {
                JSONObject o = new JSONObject();
                o.put("balance", r.user().getIntValue("balance"));
                return o;
            }
            case "account/shop_apply_status/": {
                JSONObject me = r.user();
                JSONObject o = new JSONObject();
                o.put("code", me.getBooleanValue("can_product") ? "3" : me.getString("shop_status"));
                o.put("reason", me.getString("shop_reason"));
                return o;
            }
            case "account/apply_shop/": {
                JSONObject me = r.user();
                String contact = r.need("contact", "请填写姓名");
                if (me.getString("mobile") == null) {
                    throw new ApiError(400, "请先绑定手机号码");
                }
                if (me.getBooleanValue("can_product")) {
                    throw new ApiError(400, "您已开通店铺");
                }
                if ("1".equals(me.getString("shop_status"))) {
                    throw new ApiError(400, "您的申请正在审核中");
                }
                JSONObject apply = new JSONObject();
                apply.put("contact", contact);
                apply.put("wxno", r.str("wxno"));
                apply.put("desc", r.str("desc"));
                apply.put("images", s.medias(r.all("images")));
                apply.put("created_time", Store.now());
                me.put("shop_apply", apply);
                me.put("shop_status", "1");
                me.remove("shop_reason");
                return Store.msg("申请已提交，请等待审核");
            }
            case "account/update_profile/": {
                JSONObject me = r.user();
                if (r.str("name") != null) {
                    me.put("name", r.need("name", "昵称不能为空"));
                }
                if (r.str("gender") != null) {
                    String g = r.str("gender");
                    if (!"1".equals(g) && !"2".equals(g)) {
                        throw new ApiError(400, "性别不正确");
                    }
                    me.put("gender", g);
                }
                if (r.str("birthday") != null) {
                    String b = r.str("birthday");
                    if (!b.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                        throw new ApiError(400, "生日格式不正确");
                    }
                    me.put("birthday", b);
                }
                if (!r.empty("avatar")) {
                    me.put("avatar", s.media(r.str("avatar")));
                }
                return s.userInfo(me, me.getString("id"), true);
            }
            case "account/bind_mobile/": {
                JSONObject me = r.user();
                String mobile = r.need("mobile", "请输入手机号码");
                JSONObject other = byMobile(s, mobile);
                if (other != null && other != me) {
                    throw new ApiError(400, "该手机号已被其他账号绑定");
                }
                checkCode(r, mobile);
                me.put("mobile", mobile);
                return s.userInfo(me, me.getString("id"), true);
            }
            case "account/bind_sns/": {
                JSONObject me = r.user();
                int type = snsType(r);
                String key = snsKey(r);
                JSONObject other = bySns(s, type, key);
                if (other != null && other != me) {
                    throw new ApiError(400, "该账号已绑定其他用户");
                }
                bindSns(me, type, key, r.empty("name") ? key : r.str("name"));
                return s.userInfo(me, me.getString("id"), true);
            }
            case "account/unbind_sns/": {
                JSONObject me = r.user();
                int type = snsType(r);
                JSONObject sns = me.getJSONObject("sns");
                if (sns == null || sns.remove(String.valueOf(type)) == null) {
                    throw new ApiError(400, "尚未绑定该账号");
                }
                me.remove(SNS_FIELDS[type]);
                return Store.msg("解绑成功");
            }
            default:
                return null;
        }
    }

    static JSONObject byMobile(Store s, String mobile) {
        for (JSONObject u : s.users.values()) {
            if (mobile.equals(u.getString("mobile"))) {
                return u;
            }
        }
        return null;
    }

    /** Checks and uses up the SMS code sent to the mobile. */
    private static void checkCode(Req r, String mobile) {
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(400, "请输入正确的手机号码");
        }
        String code = r.need("code", "请输入验证码");
        if (!code.equals(r.s.smsCodes.get(mobile))) {
            throw new ApiError(400, "验证码错误");
        }
        r.s.smsCodes.remove(mobile);
    }

    private static JSONObject newUser(Store s, String name, String avatar, String gender) {
        JSONObject u = new JSONObject();
        String id = s.newId();
        u.put("id", id);
        u.put("name", name);
        u.put("avatar", avatar == null || avatar.isEmpty() ? "gray.png" : avatar);
        u.put("gender", gender);
        u.put("bg_url", "gray.png");
        u.put("balance", 0);
        u.put("reward", 0);
        u.put("joined", Store.now());
        u.put("shop_status", "0");
        u.put("code", "LN" + id);
        u.put("rcid", "rc_" + id);
        u.put("rctoken", s.token());
        s.users.put(id, u);
        return u;
    }

    /** sns_type: 1 WeChat, 2 QQ, 3 Weibo. */
    private static int snsType(Req r) {
        String t = r.str("sns_type");
        if (!"1".equals(t) && !"2".equals(t) && !"3".equals(t)) {
            throw new ApiError(400, "不支持的登录方式");
        }
        return Integer.parseInt(t);
    }

    private static String snsKey(Req r) {
        for (String k : new String[]{"uid", "openid", "unionid"}) {
            if (!r.empty(k)) {
                return r.str(k);
            }
        }
        throw new ApiError(400, "授权信息不完整");
    }

    private static JSONObject bySns(Store s, int type, String key) {
        for (JSONObject u : s.users.values()) {
            JSONObject sns = u.getJSONObject("sns");
            if (sns != null && key.equals(sns.getString(String.valueOf(type)))) {
                return u;
            }
        }
        return null;
    }

    private static void bindSns(JSONObject u, int type, String key, String name) {
        JSONObject sns = u.getJSONObject("sns");
        if (sns == null) {
            sns = new JSONObject();
            u.put("sns", sns);
        }
        sns.put(String.valueOf(type), key);
        u.put(SNS_FIELDS[type], name);
    }

    private static String gender(String g) {
        if ("男".equals(g) || "m".equals(g) || "1".equals(g)) {
            return "1";
        }
        if ("女".equals(g) || "f".equals(g) || "2".equals(g)) {
            return "2";
        }
        return null;
    }
}
