/** Stand-in for the app's server: one request's params (query and form body), session and paging. */
package api;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Req {
    static final int PAGE_SIZE = 10;

    final String path;
    final Store s;
    final HttpExchange ex;
    final Map<String, List<String>> params = new LinkedHashMap<>();

    Req(String path, Store s, HttpExchange ex, String body) {
        this.path = path;
        this.s = s;
        this.ex = ex;
        parse(ex.getRequestURI().getRawQuery());
        parse(body);
    }

    private void parse(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(k);
            if (values == null) {
                values = new ArrayList<>();
                params.put(k, values);
            }
            values.add(v);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The first value of a param, or null. */
    String str(String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    boolean empty(String key) {
        String v = str(key);
        return v == null || v.trim().isEmpty();
    }

    String need(String key, String message) {
        if (empty(key)) {
            throw new ApiError(400, message);
        }
        return str(key).trim();
    }

    List<String> all(String key) {
        List<String> values = params.get(key);
        List<String> list = new ArrayList<>();
        if (values != null) {
            for (String v : values) {
                if (!v.trim().isEmpty()) {
                    list.add(v.trim());
                }
            }
        }
        return list;
    }

    /** A comma separated id list ("ids"). */
    List<String> idList(String key) {
        List<String> list = new ArrayList<>();
        if (!empty(key)) {
            for (String id : str(key).split(",")) {
                if (!id.trim().isEmpty()) {
                    list.add(id.trim());
                }
            }
        }
        if (list.isEmpty()) {
            throw new ApiError(400, "请选择要操作的项目");
        }
        return list;
    }

    /** A number param; null when absent or not a number. */
    Double num(String key) {
        if (empty(key)) {
            return null;
        }
        try {
            return Double.valueOf(str(key).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- session

    String sessionId() {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String part : header.split(";")) {
                    String p = part.trim();
                    if (p.startsWith("sessionid=")) {
                        return p.substring("sessionid=".length());
                    }
                }
            }
        }
        return null;
    }

    /** The signed-in user's id, or null. */
    String me() {
        String sid = sessionId();
        String uid = sid == null ? null : s.sessions.get(sid);
        return uid != null && s.users.containsKey(uid) ? uid : null;
    }

    /** The signed-in user; 401 without a valid session. */
    JSONObject user() {
        String uid = me();
        if (uid == null) {
            throw new ApiError(401, "请先登录");
        }
        return s.users.get(uid);
    }

    void login(String uid) {
        String sid = s.token();
        s.sessions.put(sid, uid);
        ex.getResponseHeaders().add("Set-Cookie", "sessionid=" + sid + "; Path=/");
    }

    void logout() {
        String sid = sessionId();
        if (sid != null) {
            s.sessions.remove(sid);
        }
    }

    // ---------------------------------------------------------------- paging

    /** One page {"count", "next", "previous", "results"} of {@code all} by the "page" param. */
    JSONObject page(List<?> all) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(str("page")));
        } catch (Exception e) {
            // first page
        }
        int from = Math.min((page - 1) * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        JSONObject o = new JSONObject();
        o.put("count", all.size());
        o.put("next", to < all.size() ? pageUrl(page + 1) : null);
        o.put("previous", page > 1 ? pageUrl(page - 1) : null);
        o.put("results", new ArrayList<Object>(all.subList(from, to)));
        return o;
    }

    private String pageUrl(int page) {
        StringBuilder sb = new StringBuilder(s.base).append("rest/v1/").append(path).append("?page=").append(page);
        try {
            for (String key : params.keySet()) {
                if (!key.equals("page")) {
                    sb.append('&').append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(str(key), "UTF-8"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
