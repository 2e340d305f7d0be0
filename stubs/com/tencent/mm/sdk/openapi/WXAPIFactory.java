/**
 * Stand-in for the WeChat SDK's WXAPIFactory (not available here). No WeChat app is opened: a
 * payment request starts the app's own &lt;package&gt;.wxapi.WXPayEntryActivity at once with the
 * answer in its Intent, which handleIntent turns into a PayResp whose transaction names the
 * request's prepay id (the app sets no transaction of its own). The answer is "cancelled"
 * (errCode -2) unless a test set paid with {@link #setTestPaid}, the stand-in's test entry; a paid
 * order is noted in the server stand-in's {@link api.PaidOrders}, which blance/pay_ok/ reads.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import api.PaidOrders;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";
    private static boolean sPaid;

    /** Stand-in test entry: whether the next payments are paid (errCode 0) or cancelled (errCode -2). */
    public static void setTestPaid(boolean paid) {
        sPaid = paid;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                if (sPaid) {
                    PaidOrders.note(((PayReq) req).prepayId);
                }
                String pkg = context.getPackageName();
                Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, PayResp.TYPE)
                        .putExtra(EXTRA_ERR_CODE, sPaid ? 0 : -2)
                        .putExtra(EXTRA_TRANSACTION, ((PayReq) req).prepayId);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only the payment answers sendReq builds are read here; the WeChat SDK also
                // parses other kinds of answer.
                if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != PayResp.TYPE) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
