package com.garvinor.longnan.ty_mine.bean;

import java.util.Map;

/**
 * The answer of Alipay's PayTask.payV2, read from its map: resultStatus ("9000" is paid), result
 * (the signed answer the server checks) and memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            // A null map leaves all three fields null.
            return;
        }
        // Compare as a string, "9000".equals(getResultStatus()); a missing key gives null.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
