/*
 * Splits an Alipay result string at semicolons and keeps the text inside the braces of the
 * resultStatus, result and memo parts. A null or empty string leaves all three null, and so does
 * any missing part.
 */
package com.yj.nurse.util;

import android.text.TextUtils;

/**
 * 支付宝支付结果: "resultStatus={9000};memo={...};result={...}";
 * resultStatus 9000 支付成功, 8000 等待支付结果确认, 其他为失败或取消
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus must be checked before result, since "resultStatus={..}" also starts
            // with "result".
            if (part.startsWith("resultStatus")) {
                resultStatus = value(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = value(part, "result");
            } else if (part.startsWith("memo")) {
                memo = value(part, "memo");
            }
        }
    }

    private static String value(String part, String key) {
        String prefix = key + "={";
        // Takes the text from after "key={" up to the last "}", so "memo={ok}" gives "ok".
        return part.substring(prefix.length(), part.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
