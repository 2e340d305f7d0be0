/*
 * Shows the user's avatar, name and bean balance, lists the charge packages from the app config in
 * a grid, and starts a top-up through Alipay or WeChat. Tapping a grid item stores its price in
 * mAmount and redraws the grid, so the selection lives only in that field. A pay button sends
 * mAmount and the pay type to the server to prepare an order, and the reply is handed to the
 * matching SDK. An Alipay result returns through mHandler on the main thread and, on success, is
 * reported to the server before the user info is reloaded. WeChat success arrives instead as an
 * EventBus event, so the activity registers in onCreating and unregisters in onDestroy.
 */
package com.garvinor.longnan.ty_mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.garvinor.http.BaseCallback;
import com.garvinor.http.HttpParams;
import com.garvinor.http.HttpUtil;
import com.garvinor.longnan.R;
import com.garvinor.longnan.app.BaseAutoActivity;
import com.garvinor.longnan.app.bean.AppConfigBean;
import com.garvinor.longnan.app.bean.UserInfoBean;
import com.garvinor.longnan.message.MessageEvent;
import com.garvinor.longnan.ty_mine.bean.PayResult;
import com.garvinor.longnan.utils.AppConfigUtil;
import com.garvinor.ui.adapter.list.BaseAdapterHelper;
import com.garvinor.ui.adapter.list.QuickAdapter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.eventbus.EventBus;

import java.util.Map;

/**
 * 豆豆充值界面
 */
public class PointChargeActivity extends BaseAutoActivity implements View.OnClickListener {

    /**
     * The what code of the message that the Alipay worker thread posts to mHandler, and the only
     * code handleMessage acts on.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Pay types are sent as the "type" parameter to prepare_charge and are checked again in its
     * callback to pick the SDK that handles the reply.
     */
    private static final int TYPE_ALIPAY = 1;
    private static final int TYPE_WECHAT = 2;

    private ImageView mImg_avatar;
    private TextView mTx_name;
    private TextView mTx_point;
    private GridView mGrid_choice;
    private QuickAdapter<AppConfigBean.ChargeBean> mAdapter;

    /**
     * Holds the price of the chosen package and starts at 0, so no grid item is marked selected
     * until one is tapped. Because convert compares prices, two packages with the same price would
     * both show as selected.
     */
    private int mAmount;//当前选中的充值金额

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by payV2, wrapped so that its status and result
                    // strings can be read.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        showMsg("支付成功");
                        // The raw result string is passed on unchanged as "resp" to the server.
                        payOk(resultInfo);
                    } else {
                        showMsg("支付失败");
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected int setContentViewID() {
        return R.layout.activity_point_charge;
    }

    @Override
    protected void onCreating(@Nullable Bundle savedInstanceState) {
        // initView must run before the two loads because their callbacks write into the views and
        // into mAdapter, which it creates.
        initView();
        getUserInfo();
        getData();

        // Without this registration, onEventMainThread would never receive the WeChat success
        // event.
        EventBus.getDefault().register(this);
    }

    private void initView() {
        setBack();
        setTitle("我的豆豆");

        mImg_avatar = (ImageView) findViewById(R.id.img_avatar);
        mTx_name = (TextView) findViewById(R.id.tx_name);
        mTx_point = (TextView) findViewById(R.id.tx_point);
        mGrid_choice = (GridView) findViewById(R.id.grid_choice);

        setAdapter();

        findViewById(R.id.btn_alipay).setOnClickListener(this);
        findViewById(R.id.btn_wechat).setOnClickListener(this);
    }

    private void setAdapter() {
        mAdapter = new QuickAdapter<AppConfigBean.ChargeBean>(this, R.layout.item_charge) {
            @Override
            protected void convert(BaseAdapterHelper holder, final AppConfigBean.ChargeBean bean) {
                holder.setText(R.id.tx_count, String.valueOf(bean.getCount()));
                holder.setText(R.id.tx_price, "售价" + bean.getPrice() + "元");
                holder.setVisible(R.id.img_hot, bean.isIs_hot());
                // Selection is worked out again on every bind instead of being kept per view, so
                // recycled cells show the right state after notifyDataSetChanged.
                boolean selected = mAmount == bean.getPrice();
                holder.setVisible(R.id.img_selected, selected);
                holder.getView(R.id.ly_item).setSelected(selected);
                holder.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap only records the price and rebinds every cell; nothing is sent to
                        // the server until a pay button is pressed.
                        mAmount = bean.getPrice();
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        mGrid_choice.setAdapter(mAdapter);
    }

    private void getUserInfo() {
        // Also called after each successful payment; every success overwrites the avatar, name and
        // balance views.
        AppConfigUtil.refreshUserInfo(new AppConfigUtil.UserInfoCallback() {
            @Override
            public void onSuccess(UserInfoBean userInfo) {
                Glide.with(PointChargeActivity.this)
                        .load(userInfo.getAvatar())
                        .into(mImg_avatar);
                mTx_name.setText(userInfo.getName());
                // For example, a balance of 120 is shown as "剩余：120豆豆".
                mTx_point.setText("剩余：" + userInfo.getBalance() + "豆豆");
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    private void getData() {
        AppConfigUtil.getAppConfig(new AppConfigUtil.AppConfigCallback() {
            @Override
            public void onSuccess(AppConfigBean appConfig) {
                // The whole grid is replaced by the configured charge list; mAmount is left
                // unchanged.
                mAdapter.replaceAll(appConfig.getCharges());
            }

            @Override
            public void onFailure(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_alipay:
                charge(TYPE_ALIPAY);
                break;
            case R.id.btn_wechat:
                charge(TYPE_WECHAT);
                break;
            default:
                break;
        }
    }

    private void charge(final int type) {
        HttpParams params = new HttpParams();
        // The amount sent is the selected package's price, not its bean count.
        params.put("amount", mAmount);
        params.put("type", type);

        HttpUtil.get("blance/prepare_charge/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                // The captured type decides how the reply is read: Alipay expects order_info as a
                // string, WeChat expects it as an object.
                if (type == TYPE_ALIPAY) {
                    payByAlipay(json);
                } else if (type == TYPE_WECHAT) {
                    payByWechat(json);
                }
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    //微信支付调用
    public void payByWechat(String json) {
        // Here order_info is a JSON object whose fields are copied into a PayReq; this parse sits
        // outside the try block below.
        JSONObject resultJson = JSONObject.parseObject(json).getJSONObject("order_info");
        IWXAPI api =
                WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        try {
            PayReq req = new PayReq();
            req.appId = resultJson.getString("appid");
            req.partnerId = resultJson.getString("partnerid");
            req.prepayId = resultJson.getString("prepayid");
            req.nonceStr = resultJson.getString("noncestr");
            req.timeStamp = resultJson.getString("timestamp");
            req.packageValue = resultJson.getString("package");
            req.sign = resultJson.getString("sign");
            // sendReq hands the order to the WeChat app and returns no result here; success is
            // reported later through MessageEvent.
            api.sendReq(req);
        } catch (Exception e) {
            showMsg("异常：" + e.getMessage());
        }
    }

    //支付宝支付调用，在子线程中发起支付，结果交给mHandler处理
    private void payByAlipay(String json) {
        // For Alipay, order_info is a ready-made string that is passed to payV2 as it is.
        final String orderInfo = JSONObject.parseObject(json).getString("order_info");
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PointChargeActivity.this);
                // payV2 blocks until the user finishes paying, which is why it runs on payThread;
                // the true argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the result map back to the main thread, where handleMessage checks the
                // status.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 通知后台支付成功，成功后刷新用户信息。
     */
    private void payOk(String resp) {
        HttpParams params = new HttpParams();
        params.put("resp", resp);

        // The balance is reloaded only when the server accepts the report; on error the message is
        // shown and the old balance stays on screen.
        HttpUtil.post("blance/pay_ok/", params, new BaseCallback() {
            @Override
            public void onSuccess(String json) {
                getUserInfo();
            }

            @Override
            public void onError(String errMsg) {
                showMsg(errMsg);
            }
        });
    }

    /**
     * 微信支付成功发布的事件，刷新余额
     */
    public void onEventMainThread(MessageEvent event) {
        String message = event.getMessage();
        // Any other message is ignored.
        if ("pay_wechat_success".equals(message)) {
            getUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that the bus no longer delivers events to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
