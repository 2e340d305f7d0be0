/** Stand-in for the app's server: posts, comments, replies, thumbs and reports. */
package api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PostApi implements Api {

    @Override
    public Object handle(String path, Req r) {
        Store s = r.s;
        String me = r.me();
        switch (path) {
            case "posts/": {
                String category = r.empty("category") ? null : r.str("category");
                JSONObject tag = category == null ? null : tag(s, category);
                boolean allTags = category == null || (tag != null && tag.getBooleanValue("is_hot"));
                String keyword = r.empty("keyword") ? null : r.str("keyword").trim();
                String user = r.empty("user") ? null : r.str("user");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject p : s.posts.values()) {
                    if ((allTags || category.equals(p.getString("category")))
                            && (user == null || user.equals(p.getString("owner")) || user.equals(p.getString("broadcaster")))
                            && (keyword == null || text(p).contains(keyword) || s.users.get(p.getString("owner")).getString("name").contains(keyword))) {
                        list.add(p);
                    }
                }
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject p : Store.newest(list)) {
                    views.add(post(s, p, me));
                }
                return r.page(views);
            }
            case "post/detail/": {
                JSONObject p = Store.get(s.posts, r.str("id"), "帖子不存在");
                p.put("pv", p.getIntValue("pv") + 1);
                return post(s, p, me);
            }
            case "post/add/":
                return add(r);
            case "post/delete/": {
                JSONObject user = r.user();
                JSONObject p = Store.get(s.posts, r.str("id"), "帖子不存在");
                if (!p.getString("owner").equals(user.getString("id"))) {
                    throw new ApiError(400, "只能删除自己的帖子");
                }
                s.posts.remove(p.getString("id"));
                for (JSONObject c : new ArrayList<>(s.comments.values())) {
                    if ("post".equals(c.getString("obj_type")) && p.getString("id").equals(c.getString("obj_id"))) {
                        removeComment(s, c);
                    }
                }
                s.dropFavorites("post", p.getString("id"));
                return Store.msg("删除成功");
            }
            case "comments/": {
                String type = r.need("type", "类型不正确");
                String id = r.need("id", "内容不存在");
                if (!type.equals("post") && !type.equals("user")) {
                    throw new ApiError(400, "类型不正确");
                }
                Store.get("post".equals(type) ? s.posts : s.users, id, "post".equals(type) ? "帖子不存在" : "用户不存在");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : s.comments.values()) {
                    if (type.equals(c.getString("obj_type")) && id.equals(c.getString("obj_id"))) {
                        list.add(c);
                    }
                }
                return r.page(comments(s, Store.newest(list), me));
            }
            case "comment/detail/":
                return comment(s, Store.get(s.comments, r.str("id"), "评论不存在"), me);
            case "comment/replys/": {
                JSONObject c = Store.get(s.comments, r.str("comment_id"), "评论不存在");
                List<JSONObject> views = new ArrayList<>();
                for (JSONObject reply : replysOf(s, c.getString("id"))) {
                    views.add(reply(s, reply, me));
                }
                return r.page(views);
            }
            case "comments4user/": {
                String user = s.user(r.need("user", "用户不存在")).getString("id");
                List<JSONObject> list = new ArrayList<>();
                for (JSONObject c : s.comments.values()) {
                    if (user.equals(c.getString("owner"))) {
                        list.add(c);
                    }
                }
                return r.page(comments(s, Store.newest(list), me));
            }
            case "action/comment/":
                return addComment(r);
            case "action/reply/":
                return addReply(r);
            case "action/rm_comment/": {
                String uid = r.user().getString("id");
                String id = r.need("id", "评论不存在");
                JSONObject c = s.comments.get(id);
                if (c != null) {
                    String objOwner = "post".equals(c.getString("obj_type")) && s.posts.containsKey(c.getString("obj_id"))
                            ? s.posts.get(c.getString("obj_id")).getString("owner") : c.getString("obj_id");
                    if (!uid.equals(c.getString("owner")) && !uid.equals(objOwner)) {
                        throw new ApiError(400, "只能删除自己的评论");
                    }
                    removeComment(s, c);
                    return Store.msg("删除成功");
                }
                JSONObject reply = Store.get(s.replys, id, "评论不存在");
                JSONObject parent = s.comments.get(reply.getString("comment"));
                if (!uid.equals(reply.getString("owner")) && (parent == null || !uid.equals(parent.getString("owner")))) {
                    throw new ApiError(400, "只能删除自己的回复");
                }
                s.replys.remove(id);
                return Store.msg("删除成功");
            }
            case "action/thumbup/":
            case "action/thumbdown/": {
                String uid = r.user().getString("id");
                boolean up = path.equals("action/thumbup/");
                String type = r.need("type", "类型不正确");
                if (!type.equals("post") && !type.equals("comment") && !type.equals("reply") && !type.equals("impression")) {
                    throw new ApiError(400, "类型不正确");
                }
                JSONObject o = Store.get(s.table(type), r.str("id"), "内容不存在");
                String key = up ? "thumbups" : "thumbdowns";
                if (Store.has(o, key, uid)) {
                    throw new ApiError(400, up ? "您已经赞过了" : "您已经踩过了");
                }
                Store.add(o, key, uid);
                if (up && type.equals("post")) {
                    s.notice(o.getString("owner"), 3, uid, "点赞", "赞了你的帖子", "post", o.getString("id"));
                } else if (up && !type.equals("impression")) {
                    String comment = type.equals("comment") ? o.getString("id") : o.getString("comment");
                    s.notice(o.getString("owner"), 3, uid, "点赞", type.equals("comment") ? "赞了你的评论" : "赞了你的回复", "comment", comment);
                }
                return Store.msg(up ? "点赞成功" : "已踩");
            }
            case "action/impeach/": {
                String uid = r.user().getString("id");
                String type = r.need("type", "类型不正确");
                Store.get(s.table(type), r.str("id"), "举报对象不存在");
                JSONObject rec = new JSONObject();
                rec.put("kind", "impeach");
                rec.put("user", uid);
                rec.put("type", type);
                rec.put("id", r.str("id"));
                rec.put("reason", r.need("reason", "请选择举报原因"));
                s.records.add(rec);
                return Store.msg("举报成功，我们会尽快处理");
            }
            default:
                return null;
        }
    }

    static JSONObject tag(Store s, String id) {
        for (Object o : s.config.getJSONArray("post_tags")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static String text(JSONObject p) {
        StringBuilder sb = new StringBuilder();
        for (Object o : p.getJSONArray("contents")) {
            String txt = ((JSONObject) o).getString("txt");
            sb.append(txt == null ? "" : txt).append('\n');
        }
        return sb.toString();
    }

    private static Object add(Req r) {
        Store s = r.s;
        JSONObject me = r.user();
        String desc = r.empty("desc") ? "" : r.str("desc").trim();
        List<String> images = r.all("images");
        String video = r.empty("video") ? null : r.str("video");
        if (desc.isEmpty() && images.isEmpty() && video == null) {
            throw new ApiError(400, "不能发布空信息");
        }
        String category = r.empty("category") ? "12" : r.str("category");
        if (tag(s, category) == null) {
            throw new ApiError(400, "请选择正确的标签");
        }
        JSONObject p = new JSONObject();
        String id = s.newId();
        p.put("id", id);
        p.put("owner", me.getString("id"));
        p.put("category", category);
        p.put("type", "1");
        p.put("created_time", Store.now());
        JSONArray contents = new JSONArray();
        JSONObject first = new JSONObject();
        first.put("txt", desc);
        contents.add(first);
        for (int i = 0; i < images.size(); i++) {
            JSONObject c = i == 0 ? first : new JSONObject();
            c.put("image", s.media(images.get(i)));
            if (i > 0) {
                contents.add(c);
            }
        }
        p.put("contents", contents);
        if (video != null) {
            p.put("video", s.media(video));
            p.put("cover", "video_cover.png");
        }
        if (!r.empty("broadcaster")) {
            p.put("broadcaster", s.user(r.str("broadcaster")).getString("id"));
        }
        if (!r.empty("address")) {
            p.put("address", r.str("address"));
            p.put("longitude", r.str("longitude"));
            p.put("latitude", r.str("latitude"));
        }
        p.put("thumbups", new JSONArray());
        p.put("thumbdowns", new JSONArray());
        s.posts.put(id, p);
        JSONObject o = Store.msg("发布成功");
        o.put("id", id);
        return o;
    }

    private static Object addComment(Req r) {
        Store s = r.s;
        String uid = r.user().getString("id");
        String type = r.need("type", "类型不正确");
        String txt = r.empty("txt") ? "" : r.str("txt").trim();
        List<String> images = r.all("images");
        if (!type.equals("post") && !type.equals("user")) {
            throw new ApiError(400, "类型不正确");
        }
        JSONObject target = Store.get(type.equals("post") ? s.posts : s.users, r.str("id"), type.equals("post") ? "帖子不存在" : "用户不存在");
        if (txt.isEmpty() && images.isEmpty() && r.empty("video") && r.empty("audio")) {
            throw new ApiError(400, "评论内容不能为空");
        }
        JSONObject c = new JSONObject();
        String id = s.newId();
        c.put("id", id);
        c.put("obj_type", type);
        c.put("obj_id", target.getString("id"));
        c.put("owner", uid);
        c.put("txt", txt);
        c.put("images", s.medias(images));
        if (!r.empty("video")) {
            c.put("video", s.media(r.str("video")));
            c.put("video_cover", "video_cover.png");
        }
        if (!r.empty("audio")) {
            c.put("audio", s.media(r.str("audio")));
        }
        c.put("created_time", Store.now());
        c.put("thumbups", new JSONArray());
        c.put("thumbdowns", new JSONArray());
        s.comments.put(id, c);
        String shown = txt.isEmpty() ? "[图片]" : txt;
        if (type.equals("post")) {
            s.notice(target.getString("owner"), 2, uid, "评论", "评论了你的帖子：" + shown, "post", target.getString("id"));
        } else {
            s.notice(target.getString("id"), 2, uid, "留言", "给你留言：" + shown, "comment", id);
        }
        JSONObject o = Store.msg("评论成功");
        o.put("id", id);
        return o;
    }

    private static Object addReply(Req r) {
        Store s = r.s;
        String uid = r.user().getString("id");
        JSONObject c = Store.get(s.comments, r.str("comment_id"), "评论不存在");
        String txt = r.need("txt", "回复内容不能为空");
        JSONObject reply = new JSONObject();
        String id = s.newId();
        reply.put("id", id);
        reply.put("comment", c.getString("id"));
        reply.put("owner", uid);
        reply.put("txt", txt);
        String to = c.getString("owner");
        if (!r.empty("src_reply_id")) {
            JSONObject src = Store.get(s.replys, r.str("src_reply_id"), "回复不存在");
            reply.put("src_reply", src.getString("id"));
            reply.put("target_user", src.getString("owner"));
            to = src.getString("owner");
        }
        reply.put("created_time", Store.now());
        reply.put("thumbups", new JSONArray());
        reply.put("thumbdowns", new JSONArray());
        s.replys.put(id, reply);
        s.notice(to, 2, uid, "回复", "回复了你：" + txt, "comment", c.getString("id"));
        JSONObject o = Store.msg("回复成功");
        o.put("id", id);
        return o;
    }

    private static void removeComment(Store s, JSONObject c) {
        s.comments.remove(c.getString("id"));
        for (JSONObject reply : replysOf(s, c.getString("id"))) {
            s.replys.remove(reply.getString("id"));
        }
    }

    /** Replies of a comment, oldest first. */
    static List<JSONObject> replysOf(Store s, String commentId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject reply : s.replys.values()) {
            if (commentId.equals(reply.getString("comment"))) {
                list.add(reply);
            }
        }
        Store.newest(list);
        Collections.reverse(list);
        return list;
    }

    // ---------------------------------------------------------------- views

    /** PostBean. */
    static JSONObject post(Store s, JSONObject p, String me) {
        String id = p.getString("id");
        JSONObject v = new JSONObject();
        v.put("id", id);
        v.put("type", p.getString("type"));
        v.put("owner", s.owner(p.getString("owner"), me));
        v.put("broadcaster", p.getString("broadcaster") == null ? null : s.owner(p.getString("broadcaster"), me));
        JSONObject tag = tag(s, p.getString("category"));
        JSONObject category = new JSONObject();
        category.put("id", p.getString("category"));
        category.put("name", tag == null ? null : tag.getString("name"));
        v.put("category", category);
        v.put("created_time", p.getString("created_time"));
        v.put("address", p.getString("address"));
        JSONArray contents = new JSONArray();
        String firstImage = null;
        int i = 0;
        for (Object o : p.getJSONArray("contents")) {
            JSONObject c = (JSONObject) o;
            JSONObject cv = new JSONObject();
            cv.put("id", id + "-" + i++);
            cv.put("txt", c.getString("txt") == null ? "" : c.getString("txt"));
            cv.put("image", s.media(c.getString("image")));
            cv.put("big_image", s.media(c.getString("image")));
            if (firstImage == null) {
                firstImage = c.getString("image");
            }
            contents.add(cv);
        }
        v.put("contents", contents);
        v.put("video", s.media(p.getString("video")));
        v.put("cover", s.media(p.getString("cover")));
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : s.comments.values()) {
            if ("post".equals(c.getString("obj_type")) && id.equals(c.getString("obj_id"))) {
                list.add(c);
            }
        }
        JSONArray comments = new JSONArray();
        for (JSONObject c : Store.newest(list)) {
            if (comments.size() < 2) {
                JSONObject cv = new JSONObject();
                cv.put("id", c.getString("id"));
                cv.put("owner", s.owner(c.getString("owner"), me));
                cv.put("txt", c.getString("txt"));
                cv.put("thumbup_count", Store.count(c, "thumbups"));
                cv.put("has_thumb", Store.has(c, "thumbups", me));
                comments.add(cv);
            }
        }
        v.put("comments", comments);
        v.put("comment_count", list.size());
        v.put("comment_icon", null);
        v.put("thumbup_count", Store.count(p, "thumbups"));
        v.put("thumbdown_count", Store.count(p, "thumbdowns"));
        v.put("has_thumbup", Store.has(p, "thumbups", me));
        v.put("has_thumbdown", Store.has(p, "thumbdowns", me));
        v.put("has_liked", me != null && s.favorite(me, "post", id) != null);
        JSONObject owner = s.users.get(p.getString("owner"));
        if (owner.getBooleanValue("can_product")) {
            JSONObject shop = s.owner(owner.getString("id"), me);
            List<String> images = new ArrayList<>();
            for (JSONObject prod : s.products.values()) {
                if (prod.getString("owner").equals(owner.getString("id")) && prod.getIntValue("status") == 1 && images.size() < 3) {
                    images.add(s.media(prod.getJSONArray("images").getString(0)));
                }
            }
            shop.put("product_images", images);
            v.put("shop", shop);
        }
        String txt = text(p).trim();
        v.put("share", s.share(owner.getString("name") + "的帖子", txt.length() > 30 ? txt.substring(0, 30) : txt,
                firstImage == null ? owner.getString("avatar") : firstImage, "post", id));
        v.put("url", v.getJSONObject("share").getString("url"));
        return v;
    }

    static List<JSONObject> comments(Store s, List<JSONObject> list, String me) {
        List<JSONObject> views = new ArrayList<>();
        for (JSONObject c : list) {
            views.add(comment(s, c, me));
        }
        return views;
    }

    /** DetailCommentsBean. */
    static JSONObject comment(Store s, JSONObject c, String me) {
        JSONObject v = new JSONObject();
        String id = c.getString("id");
        v.put("id", id);
        v.put("owner", s.owner(c.getString("owner"), me));
        v.put("txt", c.getString("txt"));
        List<String> images = s.medias(c.getJSONArray("images"));
        v.put("images", images);
        v.put("big_images", images);
        v.put("video", s.media(c.getString("video")));
        v.put("video_cover", s.media(c.getString("video_cover")));
        v.put("audio", s.media(c.getString("audio")));
        v.put("created_time", c.getString("created_time"));
        v.put("thumbup_count", Store.count(c, "thumbups"));
        v.put("thumbdown_count", Store.count(c, "thumbdowns"));
        v.put("has_thumbup", Store.has(c, "thumbups", me));
        v.put("has_thumbdown", Store.has(c, "thumbdowns", me));
        JSONArray replys = new JSONArray();
        for (JSONObject reply : replysOf(s, id)) {
            replys.add(reply(s, reply, me));
        }
        v.put("replys", replys);
        v.put("comment_count", replys.size());
        JSONObject obj = new JSONObject();
        obj.put("id", c.getString("obj_id"));
        obj.put("type", c.getString("obj_type"));
        v.put("obj", obj);
        String name = s.users.get(c.getString("owner")).getString("name");
        v.put("share", s.share(name + "的评论", c.getString("txt"), s.users.get(c.getString("owner")).getString("avatar"), "comment", id));
        return v;
    }

    /** ReplyBean. */
    static JSONObject reply(Store s, JSONObject reply, String me) {
        JSONObject v = new JSONObject();
        v.put("id", reply.getString("id"));
        v.put("owner", s.owner(reply.getString("owner"), me));
        v.put("target_user", reply.getString("target_user") == null ? null : s.owner(reply.getString("target_user"), me));
        v.put("txt", reply.getString("txt"));
        JSONObject src = reply.getString("src_reply") == null ? null : s.replys.get(reply.getString("src_reply"));
        v.put("src_txt", src == null ? null : src.getString("txt"));
        v.put("created_time", reply.getString("created_time"));
        v.put("thumbup_count", Store.count(reply, "thumbups"));
        v.put("thumbdown_count", Store.count(reply, "thumbdowns"));
        v.put("has_thumbup", Store.has(reply, "thumbups", me));
        v.put("has_thumbdown", Store.has(reply, "thumbdowns", me));
        return v;
    }
}
