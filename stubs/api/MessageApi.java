/** Stand-in for the app's server: notices (system, comment, like) and relayed mini-program chat replies. */
package api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MessageApi implements Api {

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        switch (path) {
            case "sys/notifications/": {
                String me = r.user().getString("id");
                String type = r.need("type", "类型不正确");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject n : s.notices.values()) {
                    if (me.equals(n.getString("user")) && type.equals(n.getString("type"))) {
                        list.add(n);
                    }
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject n : Store.newest(list)) {
                    JSONObject v = new JSONObject();
                    v.put("id", n.getString("id"));
                    v.put("name", n.getString("name"));
                    v.put("desc", n.getString("desc"));
                    v.put("cover", s.media(n.getString("cover")));
                    v.put("action", n.getString("action"));
                    v.put("object", "h5".equals(n.getString("action")) ? s.link(n.getString("object")) : n.getString("object"));
                    v.put("by", n.getString("by") == null ? null : s.owner(n.getString("by"), me));
                    v.put("is_read", n.getBooleanValue("read"));
                    v.put("created_time", n.getString("created_time"));
                    views.add(v);
                }
                return r.page(views);
            }
            case "sys/notification/mark_read/":
            case "sys/notification/delete/": {
                String me = r.user().getString("id");
                List<String> ids = r.idList("ids");
                for (String id : ids) {
                    if (!me.equals(Store.get(s.notices, id, "消息不存在").getString("user"))) {
                        throw new ApiError(400, "消息不存在");
                    }
                }
                for (String id : ids) {
                    if (path.equals("sys/notification/delete/")) {
                        s.notices.remove(id);
                    } else {
                        s.notices.get(id).put("read", true);
                    }
                }
                return Store.msg(path.equals("sys/notification/delete/") ? "删除成功" : "已读");
            }
            case "rcim/wxreply/": {
                String me = r.user().getString("id");
                JSONObject content;
                try {
                    content = JSON.parseObject(r.need("content", "消息内容为空"));
                } catch (ApiError e) {
                    throw e;
                } catch (Exception e) {
                    throw new ApiError(400, "消息格式不正确");
                }
                if (content == null || content.getString("openid") == null) {
                    throw new ApiError(400, "消息格式不正确");
                }
                content.put("kind", "wxreply");
                content.put("user", me);
                content.put("created_time", Store.now());
                s.records.add(content);
                return Store.msg("发送成功");
            }
            default:
                return null;
        }
    }
}
