/** Stand-in for the app's server: config, SMS codes, upload tokens, feedback and the h5 pages. */
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

class SysApi implements Api {

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        switch (path) {
            case "sys/config/":
                return config(s);
            case "sms_code/send/": {
                String mobile = r.need("mobile", "请输入手机号码");
                if (!mobile.matches("1\\d{10}")) {
                    throw new ApiError(400, "请输入正确的手机号码");
                }
                if ("bind_mobile".equals(r.str("action")) && AccountApi.byMobile(s, mobile) != null) {
                    throw new ApiError(400, "该手机号已被绑定");
                }
                String code = s.code6();
                s.smsCodes.put(mobile, code);
                System.out.println("[api] SMS code for " + mobile + ": " + code);
                return Store.msg("验证码已发送");
            }
            case "qiniu/upload_token/": {
                String token = s.token();
                s.tokens.add(token);
                JSONObject o = new JSONObject();
                o.put("token", token);
                return o;
            }
            case "sys/feedback/": {
                JSONObject me = r.user();
                if (r.empty("desc") && r.all("images").isEmpty() && r.empty("video")) {
                    throw new ApiError(400, "请填写反馈内容");
                }
                JSONObject f = new JSONObject();
                f.put("kind", "feedback");
                f.put("user", me.getString("id"));
                f.put("desc", r.str("desc"));
                f.put("images", s.medias(r.all("images")));
                f.put("video", s.media(r.str("video")));
                s.records.add(f);
                return Store.msg("感谢您的反馈");
            }
            case "h5/":
                return "<html><head><meta charset=\"utf-8\"><title>龙南人</title></head><body><h3>龙南人</h3><p>"
                        + (r.empty("name") ? "" : r.str("name").replaceAll("[^\\w]", "")) + "</p></body></html>";
            default:
                return null;
        }
    }

    private static JSONObject config(Store s) {
        JSONObject c = JSON.parseObject(s.config.toJSONString());
        for (String key : new String[]{"home_banners", "shop_banners", "live_banners"}) {
            for (Object o : c.getJSONArray(key)) {
                JSONObject banner = (JSONObject) o;
                banner.put("image", s.media(banner.getString("image")));
                banner.put("url", s.link(banner.getString("url")));
            }
        }
        for (Object o : c.getJSONArray("product_tags")) {
            JSONObject tag = (JSONObject) o;
            tag.put("icon", s.media(tag.getString("icon")));
        }
        for (Object o : c.getJSONArray("new_notifications")) {
            JSONObject n = (JSONObject) o;
            n.put("url", s.link(n.getString("url")));
        }
        return c;
    }
}
