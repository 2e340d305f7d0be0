/*
 * Drives LoginActivity against the shared server: phone login with an SMS code, the server's
 * messages for empty and wrong codes, and third-party login through UMShareAPI. Each test builds a
 * fresh screen while signed out, acts through clicks, and then waits on toasts or on the screen
 * finishing. The waits are needed because answers arrive asynchronously and are handled on the
 * main looper.
 */
package com.garvinor.longnan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.EditText;
import android.widget.TextView;

import com.garvinor.longnan.R;
import com.garvinor.longnan.TestServer;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private LoginActivity mActivity;

    @Before
    public void setUp() {
        TestServer.get();
        AppConfigUtil.setUserInfo(null);
        // Granted before the screen is built, so READ_PHONE_STATE checks made while it starts
        // pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void waitForToast(final String text) {
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the latest toast until it has the expected text; ten seconds without it
                // fails the test.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void phoneLoginSendsCodeCountsDownAndLogsIn() {
        ((EditText) mActivity.findViewById(R.id.ed_mobile)).setText("13800000001");
        TextView sendCode = mActivity.findViewById(R.id.tx_send_code);
        sendCode.performClick();
        waitForToast("验证码已发送");
        // Once the code is sent, the label switches to a countdown ending in s后重发 and the button
        // is no longer selected.
        assertTrue(sendCode.getText().toString().endsWith("s后重发"));
        assertFalse(sendCode.isSelected());

        ((EditText) mActivity.findViewById(R.id.ed_code)).setText(TestServer.get().smsCode("13800000001"));
        mActivity.findViewById(R.id.btn_login).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.isFinishing();
            }
        });
        // The screen finishing marks success, and the signed-in user is the one with ID 1.
        assertEquals("1", AppConfigUtil.getUserID());
    }

    @Test
    public void wrongOrEmptyCodeShowsServerMessageAndStaysLoggedOut() {
        ((EditText) mActivity.findViewById(R.id.ed_mobile)).setText("13800000001");
        // With no code entered, the message shown is the same one the server gives for a missing
        // code.
        mActivity.findViewById(R.id.btn_login).performClick();
        waitForToast("请输入验证码");
        ((EditText) mActivity.findViewById(R.id.ed_code)).setText("000000x");
        mActivity.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        // A rejected code leaves no user cached and the screen open for another try.
        assertFalse(AppConfigUtil.isLogin());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void snsLoginWorksForRegisteredAccountOnly() {
        // No QQ account has been registered with UMShareAPI, so authorization fails with 授权失败 and
        // nobody is signed in.
        mActivity.findViewById(R.id.img_login_by_qq).performClick();
        waitForToast("授权失败");
        assertFalse(AppConfigUtil.isLogin());

        Map<String, String> info = new HashMap<>();
        info.put("uid", "wx-test-uid");
        info.put("openid", "wx-test-openid");
        info.put("name", "微信用户");
        // Registers these details for WEIXIN with UMShareAPI before the WeChat login is tried;
        // after that the screen finishes and a user is signed in.
        UMShareAPI.registerAccount(SHARE_MEDIA.WEIXIN, info);
        mActivity.findViewById(R.id.img_login_by_wx).performClick();
        TestServer.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.isFinishing();
            }
        });
        assertTrue(AppConfigUtil.isLogin());
    }
}
