/*
 * Checks HttpUtil against the shared server. It covers which message reaches onError for a refusal
 * from the server, a validation error from the server and an unreachable host. It also checks that
 * a sign-in's session cookie is stored in preferences and sent with later requests.
 */
package com.garvinor.longnan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.TestServer;
import com.garvinor.utils.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    /**
     * Slot 0 holds the last success body and slot 1 the last error message.
     */
    private final String[] mResult = new String[2];

    @Before
    public void setUp() {
        TestServer.get();
    }

    private void call(boolean post, String path, HttpParams params) {
        // Both slots are cleared first so that an answer left from the previous call can't end the
        // wait early.
        mResult[0] = null;
        mResult[1] = null;
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String result) {
                mResult[0] = result;
            }

            @Override
            public void onError(String msg) {
                mResult[1] = msg;
            }
        };
        if (post) {
            HttpUtil.post(path, params, callback);
        } else {
            HttpUtil.get(path, params, callback);
        }
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Either callback ends the wait; the test then checks which slot was filled.
                return mResult[0] != null || mResult[1] != null;
            }
        });
    }

    @Test
    public void errorsGiveTheServersMessageOrAShortOne() {
        call(false, "account/mine/", null);
        assertEquals("请先登录", mResult[1]);
        HttpParams params = new HttpParams();
        params.put("mobile", "13800000004");
        params.put("code", "");
        call(true, "account/login/", params);
        assertEquals("请输入验证码", mResult[1]);
        // A full URL is passed instead of a path. Port 1 on the local machine is expected to
        // refuse the connection, so the client's own network message should come back.
        call(false, "http://127.0.0.1:1/rest/v1/sys/config/", null);
        assertEquals("网络连接失败，请稍后重试", mResult[1]);
    }

    @Test
    public void sessionCookieIsKeptAndSentBack() {
        TestServer.loginAs("13800000004");
        String cookie = PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "Cookie");
        assertTrue(cookie, cookie.startsWith("sessionid="));
        // The same cookie is kept under both Cookie and session keys, and CookieAll begins with
        // it.
        assertEquals(cookie, PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "session"));
        String all = PreferencesUtil.getString(RuntimeEnvironment.getApplication(), "CookieAll");
        assertTrue(all, all.startsWith(cookie));
        call(false, "account/mine/", null);
        // The mine answer contains the mobile only if the stored session was sent with the
        // request.
        assertTrue(mResult[0], mResult[0].contains("13800000004"));
    }
}
