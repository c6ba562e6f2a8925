/*
 * Extends PayResult by splitting the result string on "&" and taking the value of a result_code
 * pair; if several match, the last one wins. With removeBrackets true, one pair of surrounding
 * double quotes is removed, so result_code="200" gives 200. An empty or missing result leaves the
 * code null.
 */
package com.brineria.xxywtbx.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * 支付宝授权结果：resultStatus、memo，result 为 key=value&key=value，从中取 result_code
 */
public class AuthResult extends PayResult {
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        super(rawResult);
        String result = getResult();
        if (!TextUtils.isEmpty(result)) {
            for (String pair : result.split("&")) {
                if (pair.startsWith("result_code=")) {
                    resultCode = pair.substring("result_code=".length());
                    if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"")
                            && resultCode.length() >= 2) {
                        resultCode = resultCode.substring(1, resultCode.length() - 1);
                    }
                }
            }
        }
    }

    public String getResultCode() {
        return resultCode;
    }
}
