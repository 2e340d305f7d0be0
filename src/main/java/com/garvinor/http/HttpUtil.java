/*
 * Runs HTTP requests with HttpURLConnection on a pool of four background threads and posts each
 * outcome to a main-thread Handler. get and post both go through request. It encodes the
 * parameters up front, resolves the URL against BaseHttp.HOST, sends the stored cookie, records
 * Set-Cookie headers through saveCookie, reads the body and hands the result to deliver. The
 * preference keys Cookie, CookieAll and session are shared with the rest of the app.
 */
package com.garvinor.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.base.BaseApplication;
import com.garvinor.utils.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求。请求在后台线程执行，回调在主线程执行：2xx 的响应体交给 onSuccess，
 * 其他响应把响应体中的 message 交给 onError。服务器下发的 cookie 保存在配置中，每次请求带上。
 */
public class HttpUtil {
    /**
     * At most four requests run at once; any further ones wait in the executor's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void get(String path, HttpParams params, BaseCallback callback) {
        request("GET", path, params, callback);
    }

    public static void post(String path, HttpParams params, BaseCallback callback) {
        request("POST", path, params, callback);
    }

    private static void request(final String method, final String path, final HttpParams params, final BaseCallback callback) {
        // 参数在调用时编码：调用方之后再改同一个 HttpParams 不影响这次请求
        final String query = params == null ? "" : params.encode();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Paths starting with "http" are used as given; anything else is appended to
                // BaseHttp.HOST.
                String url = path.startsWith("http") ? path : BaseHttp.HOST + path;
                int code;
                String body;
                try {
                    // GET carries the query in the URL, joined with & when the URL already has a
                    // ?. POST sends the same string as a form body below.
                    if ("GET".equals(method) && query.length() > 0) {
                        url += (url.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(method);
                    String cookie = PreferencesUtil.getString(BaseApplication.applicationContext, "Cookie");
                    if (!TextUtils.isEmpty(cookie)) {
                        conn.setRequestProperty("Cookie", cookie);
                    }
                    if ("POST".equals(method)) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes("UTF-8"));
                        out.close();
                    }
                    // getResponseCode sends the request and waits for the status. Headers and body
                    // are read only after it returns.
                    code = conn.getResponseCode();
                    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
                        // 头名称不区分大小写
                        if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                            saveCookie(header.getValue());
                        }
                    }
                    // Status codes 400 and up have their body on the error stream. The error
                    // stream can be null, which becomes an empty body.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in == null ? "" : read(in);
                    conn.disconnect();
                } catch (Exception e) {
                    deliver(callback, false, "网络连接失败，请稍后重试");
                    return;
                }
                // Only 2xx counts as success. A 3xx response also goes to onError, with the body's
                // message or the status code.
                if (code >= 200 && code < 300) {
                    deliver(callback, true, body);
                } else {
                    deliver(callback, false, errorMessage(body, code));
                }
            }
        });
    }

    /**
     * Uses the body's "message" field when the body parses as a JSON object with a non-empty
     * message. An empty or non-JSON body ends in the caught exception or the fallback. Example: a
     * plain-text 500 response gives 请求失败（500）.
     */
    private static String errorMessage(String body, int code) {
        try {
            String message = JSONObject.parseObject(body).getString("message");
            if (!TextUtils.isEmpty(message)) {
                return message;
            }
        } catch (Exception e) {
            // 响应体不是JSON
        }
        return "请求失败（" + code + "）";
    }

    /**
     * 保存会话：Cookie 为请求时发送的值，CookieAll 为服务器下发的完整 cookie，session 为会话 cookie。
     */
    private static void saveCookie(List<String> setCookies) {
        StringBuilder cookie = new StringBuilder();
        for (String setCookie : setCookies) {
            // Keeps only the name=value part before the first ';' and drops attributes such as
            // Path. Example: "sessionid=ab; Path=/" becomes "sessionid=ab".
            String pair = setCookie.split(";")[0].trim();
            if (cookie.length() > 0) {
                cookie.append("; ");
            }
            cookie.append(pair);
            if (pair.startsWith("sessionid=")) {
                PreferencesUtil.putString(BaseApplication.applicationContext, "session", pair);
            }
        }
        // Each response that sets cookies replaces the whole stored Cookie value rather than
        // merging it with earlier ones.
        PreferencesUtil.putString(BaseApplication.applicationContext, "Cookie", cookie.toString());
        PreferencesUtil.putString(BaseApplication.applicationContext, "CookieAll", TextUtils.join(", ", setCookies));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // The body is always decoded as UTF-8, whatever charset the server declares.
        return out.toString("UTF-8");
    }

    private static void deliver(final BaseCallback callback, final boolean success, final String text) {
        // A null callback makes the request fire-and-forget: it still runs, but nobody is told the
        // result.
        if (callback == null) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onError(text);
                }
            }
        });
    }
}
