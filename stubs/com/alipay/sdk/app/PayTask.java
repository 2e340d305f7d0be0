/**
 * Stand-in for the Alipay SDK's PayTask (not available here): no Alipay app is opened. payV2
 * answers resultStatus "6001" (cancelled by the user) unless a test set paid with
 * {@link #setTestPaid}, the stand-in's test entry; then "9000" with the order info as result, and
 * the order's out_trade_no is noted in the server stand-in's {@link api.PaidOrders}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import api.PaidOrders;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean sPaid;

    public PayTask(Activity activity) {
    }

    /** Stand-in test entry: whether the next payments are paid ("9000") or cancelled ("6001"). */
    public static void setTestPaid(boolean paid) {
        sPaid = paid;
    }

    /** Keys resultStatus, result and memo, as the SDK answers. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (sPaid) {
            result.put("resultStatus", "9000");
            result.put("result", orderInfo);
            result.put("memo", "");
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("out_trade_no=")) {
                    PaidOrders.note(pair.substring("out_trade_no=".length()));
                }
            }
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
