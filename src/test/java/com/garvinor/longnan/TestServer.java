package com.garvinor.longnan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.utils.AppConfigUtil;

import java.net.URL;
import java.util.concurrent.Callable;

import api.ApiServer;

/**
 * The server stand-in shared by all tests of one run, on the port that api.host names, and a
 * bounded wait that idles the main looper until the app has handled the server's answers.
 */
public final class TestServer {
    private static ApiServer sServer;

    private TestServer() {
    }

    public static synchronized ApiServer get() {
        if (sServer == null) {
            try {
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
        final String[] result = new String[2];
        HttpParams send = new HttpParams();
        send.put("mobile", mobile);
        send.put("action", "login");
        HttpUtil.get("sms_code/send/", send, callback(result));
        waitForAnswer(result);
        HttpParams login = new HttpParams();
        login.put("mobile", mobile);
        login.put("code", get().smsCode(mobile));
        result[0] = null;
        HttpUtil.post("account/login/", login, callback(result));
        waitForAnswer(result);
        UserInfoBean user = JSONObject.parseObject(result[0], UserInfoBean.class);
        AppConfigUtil.setUserInfo(user);
        return user;
    }

    private static BaseCallback callback(final String[] result) {
        return new BaseCallback() {
            @Override
            public void onSuccess(String body) {
                result[0] = body;
            }

            @Override
            public void onError(String msg) {
                result[1] = msg;
            }
        };
    }

    private static void waitForAnswer(final String[] result) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (result[1] != null) {
                    throw new AssertionError(result[1]);
                }
                return result[0] != null;
            }
        });
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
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
