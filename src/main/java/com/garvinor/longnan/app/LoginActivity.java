/*
 * Phone-number and SMS-code login screen that also offers WeChat, QQ and Weibo login through
 * UMShareAPI. Each login button first checks the READ_PHONE_STATE permission, caches the device
 * MAC and IMEI, then runs either the code login or the third-party login, depending on the
 * isLoginNormal flag that onClick set. Both paths post credentials to the server, store the
 * returned UserInfoBean, connect RongCloudListener with its token and broadcast a "login_success"
 * MessageEvent. They then bind the push alias, and that request's callback closes the activity. A
 * Handler-driven countdown locks the send-code text for 60 seconds after a code is sent.
 */
package com.garvinor.longnan.app;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.message.rongyun.RongCloudListener;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.utils.AppLogger;
import com.garvinor.utils.PhoneUtil;
import com.garvinor.utils.PreferencesUtil;
import com.garvinor.utils.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.rong.eventbus.EventBus;

import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class LoginActivity extends BaseAutoActivity implements View.OnClickListener {

    private EditText mEd_mobile;
    private View mDivider_mobile;
    private EditText mEd_code;
    private View mDivider_code;
    private TextView mTx_send_code;
    private Button mBtn_login;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        ImageView img_close = findViewById(R.id.img_close);
        img_close.setOnClickListener(this);
        mDivider_mobile = findViewById(R.id.divider_mobile);
        mEd_mobile = findViewById(R.id.ed_mobile);
        // Prefills the mobile field with the account that login() saved on its last success, or
        // leaves it empty when none was stored.
        mEd_mobile.setText(PreferencesUtil.getString(this, "account", ""));
        mEd_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                Resources res = getResources();
                // The divider under the field takes the theme color while the field has focus and
                // light gray otherwise; the code field below does the same.
                mDivider_mobile.setBackgroundColor(focus ? res.getColor(R.color.theme) : res.getColor(R.color.gray_light));
            }
        });
        ImageView img_clear = findViewById(R.id.img_clear);
        img_clear.setOnClickListener(this);
        mDivider_code = findViewById(R.id.divider_code);
        mEd_code = findViewById(R.id.ed_code);
        mEd_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                Resources res = getResources();
                mDivider_code.setBackgroundColor(focus ? res.getColor(R.color.theme) : res.getColor(R.color.gray_light));
            }
        });
        mTx_send_code = findViewById(R.id.tx_send_code);
        // Selected marks the idle, clickable state; the countdown runnable clears it while
        // counting and sets it again when the count ends.
        mTx_send_code.setSelected(true);
        mTx_send_code.setOnClickListener(this);
        mBtn_login = findViewById(R.id.btn_login);
        mBtn_login.setOnClickListener(this);
        // 第三方登录
        ImageView img_login_by_wx = findViewById(R.id.img_login_by_wx);
        img_login_by_wx.setOnClickListener(this);
        ImageView img_login_by_qq = findViewById(R.id.img_login_by_qq);
        img_login_by_qq.setOnClickListener(this);
        ImageView img_login_by_weibo = findViewById(R.id.img_login_by_weibo);
        img_login_by_weibo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The flag must be set before requesting permission, because the login choice is
                // read later, possibly in onPermissionsGranted after the system dialog returns.
                isLoginNormal = true;
                requestPhonePermission();
                break;
            case R.id.img_clear:
                mEd_mobile.setText("");
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.img_login_by_qq:
                isLoginNormal = false;
                // The platform field is read by loginByUM, which runs only after the permission
                // step, so it is set here first.
                platform = SHARE_MEDIA.QQ;
                requestPhonePermission();
                break;
            case R.id.img_login_by_weibo:
                isLoginNormal = false;
                platform = SHARE_MEDIA.SINA;
                requestPhonePermission();
                break;
            case R.id.img_login_by_wx:
                isLoginNormal = false;
                platform = SHARE_MEDIA.WEIXIN;
                requestPhonePermission();
                break;
            case R.id.tx_send_code:
                // The request is sent right away, while the focus change below runs at once
                // without waiting for the server reply.
                sendCode();
                mEd_code.setFocusable(true);
                mEd_code.setFocusableInTouchMode(true);
                mEd_code.requestFocus();
                break;
        }
    }

    /**
     * Seconds left in the resend countdown, shared with the runnable below and reset to 60 when
     * the count ends.
     */
    int time = 60;
    Handler handler = new Handler();
    /**
     * Example: the first run drops time from 60 to 59 and shows "59s后重发", then reposts itself
     * every second. On the sixtieth run time reaches 0, so it resets to 60 and makes the text
     * clickable again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time <= 0) {
                time = 60;
                mTx_send_code.setText("获取验证码");
                mTx_send_code.setSelected(true);
                mTx_send_code.setClickable(true);
            } else {
                mTx_send_code.setText(time + "s后重发");
                mTx_send_code.setSelected(false);
                mTx_send_code.setClickable(false);
                // Rescheduling itself keeps the countdown going; without this the text would stay
                // stuck at the first value.
                handler.postDelayed(this, 1000);
            }
        }
    };

    private void sendCode() {
        HttpParams params = new HttpParams();
        // The trimmed mobile text is sent as typed, with no local format check.
        params.put("mobile", mEd_mobile.getText().toString().trim());
        params.put("action", "login");
        HttpUtil.get("sms_code/send/", params, new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = JSONObject.parseObject(data);
                showMsg(jsonObject.getString("message"));
                // The countdown starts only when the server reports success, so a failed send
                // leaves the button usable.
                handler.post(runnable);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * True for the phone and code login, false for the third-party login; read after the
     * permission is granted.
     */
    private boolean isLoginNormal = true; // 登录方式
    /**
     * 手机权限请求
     */
    private void requestPhonePermission() {
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // MAC and IMEI go into static fields on PhoneUtil, which bindGetuiAlias reads after
            // login succeeds.
            PhoneUtil.MAC = PhoneUtil.getAdresseMAC(this);
            PhoneUtil.IMEI = PhoneUtil.getIMEI(this);
            if (isLoginNormal) {
                login();
            } else {
                loginByUM();
            }
        } else {
            // Request code 12 ties this request to the case in onPermissionsGranted; denial shows
            // a message and no login runs.
            EasyPermissions.requestPermissions(this, "龙南人需要您开启获取手机信息权限", 12, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        switch (requestCode) {
            case 12: // 获取手机信息
                // Repeats the granted branch of requestPhonePermission so that a login the user
                // approved in the dialog continues with the same choice.
                PhoneUtil.MAC = PhoneUtil.getAdresseMAC(this);
                PhoneUtil.IMEI = PhoneUtil.getIMEI(this);
                if (isLoginNormal) {
                    login();
                } else {
                    loginByUM();
                }
                break;
        }
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        showMsg("龙南人权限申请被拒绝，您可在系统设置里重新开启");
    }



    private void login() {
        HttpParams params = new HttpParams();
        // Final so the success callback can save this exact value as the account for the next
        // prefill.
        final String userName = mEd_mobile.getText().toString().trim();
        params.put("mobile", userName);
        params.put("code", mEd_code.getText().toString().trim());
        HttpUtil.post("account/login/", params, new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                UserInfoBean userInfoBean = JSONObject.parseObject(data, UserInfoBean.class);
                // Order on success: store the user, connect messaging with the returned token,
                // notify listeners, then bind the alias, whose callback finishes the activity.
                AppConfigUtil.setUserInfo(userInfoBean);
                RongCloudListener.connect(userInfoBean.getRctoken());
                EventBus.getDefault().post(new MessageEvent("login_success"));
                showMsg("登录成功");
                PreferencesUtil.putString(LoginActivity.this, "account", userName);
                bindGetuiAlias();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private SHARE_MEDIA platform;
    private void loginByUM() {
        // Asks the chosen platform for the user's profile; the result arrives in this listener
        // once onActivityResult forwards the platform's reply.
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) { }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                HttpParams params = new HttpParams();
                // Maps the platform to the server's code, with WEIXIN as 1, QQ as 2 and SINA as 3;
                // any other platform sends 0.
                int sns_type = 0;
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    sns_type = 1;
                } else if (share_media == SHARE_MEDIA.QQ) {
                    sns_type = 2;
                } else if (share_media == SHARE_MEDIA.SINA) {
                    sns_type = 3;
                }
                params.put("sns_type", sns_type);
                // Keys the platform did not return come back as null from the map and are passed
                // on as they are.
                params.put("uid", map.get("uid"));
                params.put("openid", map.get("openid"));
                params.put("unionid", map.get("unionid"));
                params.put("name", map.get("name"));
                params.put("gender", map.get("gender"));
                params.put("iconurl", map.get("iconurl"));
                loginSns(params);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                showMsg("授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                showMsg("授权取消");
            }
        });
    }

    private void loginSns(HttpParams params) {
        // Same success handling as login(), except the account is not saved for prefill.
        HttpUtil.post("account/login_sns/", params, new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                UserInfoBean userInfoBean = JSONObject.parseObject(data, UserInfoBean.class);
                AppConfigUtil.setUserInfo(userInfoBean);
                RongCloudListener.connect(userInfoBean.getRctoken());
                EventBus.getDefault().post(new MessageEvent("login_success"));
                showMsg("登录成功");
                bindGetuiAlias();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    // 绑定个推别名
    private void bindGetuiAlias() {
        HttpParams params = new HttpParams();
        // The client id comes from preferences under "getui_alias" and falls back to an empty
        // string when it was never stored.
        params.put("client_id", PreferencesUtil.getString(this, "getui_alias", ""));
        // These values are the ones cached by the permission step, so login must pass through
        // requestPhonePermission before this call.
        params.put("mac", PhoneUtil.MAC);
        params.put("imei", PhoneUtil.IMEI);
        HttpUtil.get("account/bind_getui_alias/", params, new BaseCallback() {
            @Override
            public void onSuccess(String data) {
                AppLogger.e("个推绑定成功");
                // The activity closes on both outcomes of the alias binding, so the screen stays
                // open until this request returns.
                finish();
            }

            @Override
            public void onError(String errMsg) {
                AppLogger.e("个推绑定失败：" + errMsg);
                // The failure also reaches the user as a short toast, not only the log.
                ToastUtil.show(errMsg, Toast.LENGTH_SHORT);
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result to UMShareAPI lets the third-party authorization complete and
        // reach the UMAuthListener in loginByUM.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
