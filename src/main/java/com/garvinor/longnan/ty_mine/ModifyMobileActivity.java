/*
 * Binds a new mobile number to the account through an SMS code. Tapping send requests a code for
 * the typed number and, once the server accepts, runs a one-second countdown on the main-thread
 * handler that keeps the send label disabled. Commit posts the number and code, stores the
 * returned user info and finishes with RESULT_OK. The shared runnable and its time counter are the
 * only state kept between taps, and onDestroy() removes any pending tick.
 */
package com.garvinor.longnan.ty_mine;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.utils.AppConfigUtil;

public class ModifyMobileActivity extends BaseAutoActivity implements View.OnClickListener {
    private EditText mEd_mobile, mEd_code;
    private TextView mTx_send_code;
    private View mDivider_mobile, mDivider_code;

    /**
     * Seconds left in the countdown, restored to 60 when it ends so the next send starts fresh.
     */
    int time = 60;
    Handler handler = new Handler();
    /**
     * One tick decrements time and either reschedules itself 1000 ms later or, at zero, resets and
     * re-enables the send label. The first run takes 60 to 59, so the label stays locked for about
     * 59 seconds until the tick that reaches 0.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            time--;
            if (time <= 0) {
                time = 60;
                mTx_send_code.setText("获取验证码");
                // In the runnable, selected and clickable always change together, so selected
                // marks the label as usable.
                mTx_send_code.setSelected(true);
                mTx_send_code.setClickable(true);
            } else {
                mTx_send_code.setText(time + "s后重发");
                mTx_send_code.setSelected(false);
                mTx_send_code.setClickable(false);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected int setContentViewID() {
        return R.layout.activity_modify_mobile;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        initView();
    }

    private void initView() {
        setBack();
        setTitle("绑定手机");
        mEd_mobile = (EditText) findViewById(R.id.ed_mobile);
        mEd_code = (EditText) findViewById(R.id.ed_code);
        mTx_send_code = (TextView) findViewById(R.id.tx_send_code);
        mTx_send_code.setOnClickListener(this);
        // Starts selected, the same state the runnable restores when a countdown ends.
        mTx_send_code.setSelected(true);

        mDivider_mobile = findViewById(R.id.divider_mobile);
        mDivider_code = findViewById(R.id.divider_code);

        // Each input's divider uses the theme color while it has focus and the light gray
        // otherwise.
        mEd_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Resources res=getResources();
                mDivider_mobile.setBackgroundColor(hasFocus?res.getColor(R.color.theme):res.getColor(R.color.gray_light));
            }
        });
        mEd_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Resources res=getResources();
                mDivider_code.setBackgroundColor(hasFocus?res.getColor(R.color.theme):res.getColor(R.color.gray_light));
            }
        });
        Button btn_commit = (Button) findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tx_send_code:
                // The request is asynchronous, so focus moves to the code field at once without
                // waiting for the send to succeed.
                sendCode();
                mEd_code.setFocusable(true);
                mEd_code.setFocusableInTouchMode(true);
                mEd_code.requestFocus();
                break;
            case R.id.btn_commit:
                modifyMobile();
                break;
        }
    }

    private void sendCode() {
        HttpParams params = new HttpParams();
        // The number is trimmed, and no local check is made before it is sent.
        params.put("mobile", mEd_mobile.getText().toString().trim());
        params.put("action", "bind_mobile");
        HttpUtil.get("sms_code/send/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                showMsg(JSONObject.parseObject(json).getString("message"));
                // The countdown starts only after the server accepts the send; the button stays
                // clickable until the first tick, and a second send keeps a single countdown.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * Posts the number and code; the success JSON is parsed as UserInfoBean and stored as the
     * shared user info before the result is set and the activity closes.
     */
    private void modifyMobile() {
        HttpParams params = new HttpParams();
        params.put("mobile", mEd_mobile.getText().toString().trim());
        params.put("code", mEd_code.getText().toString().trim());
        HttpUtil.post("account/bind_mobile/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                showMsg("绑定成功");
                AppConfigUtil.setUserInfo(JSONObject.parseObject(json, UserInfoBean.class));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable stops touching the views after destruction.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
