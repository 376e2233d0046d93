/*
 * Copies the two entries of Alipay's result map into fields. A null map leaves both fields null,
 * and the "9000" check then treats that as not paid.
 */
package com.drabedex.android.guli.proguard;

import java.util.Map;

/** Alipay payV2 answer: resultStatus ("9000" = paid) and result (JSON text). */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
