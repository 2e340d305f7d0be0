/*
 * Receives WeChat's payment result and turns it into a message, a server notice and a screen
 * close. onCreating builds the WeChat API handle and hands it the launching intent, and
 * onNewIntent does the same for intents sent to a running instance, so api must already exist by
 * then. The SDK then calls onResp: on success the transaction goes to the server through payOk,
 * and on failure or cancel the screen closes at once. payOk posts an EventBus message when the
 * server replies successfully, and it closes the screen on either result.
 */
package com.garvinor.longnan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.message.MessageEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.eventbus.EventBus;

public class WXPayEntryActivity extends BaseAutoActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected int setContentViewID() {
        return R.layout.activity_wx_pay;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        setTitle("微信支付");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent calls in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付的回调类型
        if (resp.getType() == 5) {
            // Codes other than 0, -1 and -2 match none of these branches, so the screen stays open
            // and shows no message.
            if (resp.errCode == 0) { //支付成功
                showMsg("支付成功");
                payOk(resp.transaction);
            }
            if (resp.errCode == -1) {
                showMsg("支付失败");
                close();
            }

            if (resp.errCode == -2) {
                showMsg("支付取消");
                close();
            }
        }
    }

    /**
     * 通知服务器支付成功
     */
    private void payOk(String resp) {
        HttpParams params = new HttpParams();
        params.put("resp", resp);
        HttpUtil.post("blance/pay_ok/", params, new BaseCallback() {
            @Override
            public void onSuccess(String content) {
                EventBus.getDefault().post(new MessageEvent("pay_wechat_success"));
                close();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
                close();
            }
        });
    }

    private void close() {
        finish();
        // Passing 0, 0 right after finish drops the exit animation.
        overridePendingTransition(0, 0);
    }
}
