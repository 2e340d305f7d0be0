/** Stand-in for the app's server: live broadcasters and their impressions. */
package api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class LiveApi implements Api {

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        String me = r.me();
        switch (path) {
            case "live/hots/": {
                JSONArray list = new JSONArray();
                list.addAll(broadcasters(s, null, me));
                JSONObject o = new JSONObject();
                o.put("categories", list);
                return o;
            }
            case "live/broadcasters/":
                return r.page(broadcasters(s, r.empty("keywords") ? null : r.str("keywords").trim(), me));
            case "live/impressions/": {
                String user = s.user(r.need("user", "用户不存在")).getString("id");
                JSONArray list = new JSONArray();
                for (JSONObject i : s.impressions.values()) {
                    if (user.equals(i.getString("user"))) {
                        JSONObject v = new JSONObject();
                        v.put("id", i.getString("id"));
                        v.put("name", i.getString("name"));
                        v.put("thumbup_count", Store.count(i, "thumbups"));
                        v.put("has_thumbup", Store.has(i, "thumbups", me));
                        list.add(v);
                    }
                }
                JSONObject o = new JSONObject();
                o.put("impressions", list);
                return o;
            }
            default:
                return null;
        }
    }

    /** LiverBean of every broadcaster whose name holds the keyword, most viewed first. */
    private static List<JSONObject> broadcasters(Store s, String keyword, String me) {
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject u : s.users.values()) {
            if (u.getBooleanValue("is_broadcaster") && (keyword == null || u.getString("name").contains(keyword))) {
                users.add(u);
            }
        }
        Collections.sort(users, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.getIntValue("pv") - a.getIntValue("pv");
            }
        });
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject u : users) {
            JSONObject v = s.owner(u.getString("id"), me);
            v.put("is_broadcaster", true);
            v.put("can_product", u.getBooleanValue("can_product"));
            v.put("thumbup_count", s.thumbsReceived(u.getString("id")));
            v.put("live_room", s.liveRoom(u));
            v.put("share", s.share(u.getString("name") + "的直播间", "来看" + u.getString("name") + "的直播", u.getString("avatar"), "user", u.getString("id")));
            views.add(v);
        }
        return views;
    }
}
