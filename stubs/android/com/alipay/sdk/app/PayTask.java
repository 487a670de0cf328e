/*
 * Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), which no registry
 * serves. A billing stand-in: pay() takes no payment and returns, in Alipay's result text format
 * "resultStatus={..};memo={..};result={..}", status 6001 (the user cancelled). Only a test's own
 * call to setTestStatus may make the next payment answer another status (e.g. "9000" paid, "8000"
 * pending, "4000" failed; one payment, then back to 6001); nothing in the app calls it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String nextStatus;

    /** For tests only: the resultStatus of the next payment. */
    public static void setTestStatus(String status) {
        nextStatus = status;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = nextStatus != null ? nextStatus : "6001";
        nextStatus = null;
        String memo = "9000".equals(status) ? "" : "6001".equals(status) ? "用户中途取消" : "8000".equals(status) ? "正在处理中" : "订单支付失败";
        String result = "9000".equals(status) || "8000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
