package com.garvinor.longnan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.QiNiuUtil;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import api.ApiServer;

/**
 * The server stand-in shared by all tests of one run, on the port that api.host names, and a
 * bounded wait that idles the main looper until the app has handled the server's answers.
 */
public final class TestServer {
    /**
     * One server per JVM, shared by every test class. It is started on first use and keeps its
     * state between tests.
     */
    private static ApiServer sServer;

    private TestServer() {
    }

    /**
     * Synchronized so that two first calls start only one server.
     */
    public static synchronized ApiServer get() {
        if (sServer == null) {
            try {
                // If api.host is not set, new URL(null) throws, and this surfaces as
                // IllegalStateException.
                sServer = ApiServer.start(new URL(System.getProperty("api.host")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return sServer;
    }

    /**
     * Signs in as the seed user with this mobile through the app's HTTP client (session cookie
     * kept as the app keeps it) and caches the profile as LoginActivity does.
     */
    public static UserInfoBean loginAs(String mobile) {
        // The code must be sent first, because the server has a code for this mobile only after
        // that.
        request(false, "sms_code/send/", params("mobile", mobile, "action", "login"));
        String body = request(true, "account/login/", params("mobile", mobile, "code", get().smsCode(mobile)));
        UserInfoBean user = JSONObject.parseObject(body, UserInfoBean.class);
        // Caching the profile here makes screens built afterwards see a signed-in user.
        AppConfigUtil.setUserInfo(user);
        return user;
    }

    /** A request through the app's HTTP client with key, value pairs; its JSON answer. */
    public static JSONObject call(boolean post, String path, String... pairs) {
        return JSONObject.parseObject(request(post, path, params(pairs)));
    }

    /** A request through the app's HTTP client, as the signed-in user; fails on an error answer. */
    public static String request(boolean post, String path, HttpParams params) {
        // Index 0 holds the body and index 1 the error message. An array is used so the anonymous
        // callback can write to them.
        final String[] result = new String[2];
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
            }
        };
        if (post) {
            HttpUtil.post(path, params, callback);
        } else {
            HttpUtil.get(path, params, callback);
        }
        // The callbacks arrive on the main looper, so the wait must idle it. An error answer makes
        // the wait throw an AssertionError that carries the server's message.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (result[1] != null) {
                    throw new AssertionError(result[1]);
                }
                return result[0] != null;
            }
        });
        return result[0];
    }

    private static HttpParams params(String... pairs) {
        HttpParams params = new HttpParams();
        // Takes key, value pairs. An odd count throws ArrayIndexOutOfBoundsException, and no
        // arguments give empty params.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /** Forgets the app config that AppConfigUtil keeps, as before its first answer has come. */
    public static void forgetAppConfig() {
        try {
            // Looks the field up by its private name. If it is renamed, this throws
            // IllegalStateException.
            Field config = AppConfigUtil.class.getDeclaredField("sAppConfig");
            config.setAccessible(true);
            config.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The QiNiuUtil that a screen keeps in mQiNiuUtil. */
    public static QiNiuUtil uploadUtil(Object screen) {
        try {
            // getDeclaredField searches only the screen's own class, so a field declared in a
            // superclass is not found.
            Field util = screen.getClass().getDeclaredField("mQiNiuUtil");
            util.setAccessible(true);
            return (QiNiuUtil) util.get(screen);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the util's upload token (asked for when it is made); its field, to spoil or drop it. */
    public static Field waitUploadToken(final QiNiuUtil util) {
        final Field token;
        try {
            token = QiNiuUtil.class.getDeclaredField("mQiNiuToken");
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
        token.setAccessible(true);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Polls until the token is set. The returned Field lets a test overwrite the token
                // or set it to null.
                return token.get(util) != null;
            }
        });
        return token;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        // The condition is checked before the deadline, so a condition that is already true
        // returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
