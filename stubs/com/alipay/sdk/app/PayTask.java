// Stand-in for the Alipay SDK's PayTask (the SDK is not on Maven Central): billing that never
// charges. Only the members the app calls are here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    // "6001" is the user-cancelled answer, which the app treats as not paid.
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Answers at once in the form alipay.PayResult reads: resultStatus, result and memo. Nothing
     * is paid.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "6001".equals(resultStatus) ? "用户取消" : "");
        return result;
    }

    /**
     * For tests only: the resultStatus later calls answer with.
     */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }
}
