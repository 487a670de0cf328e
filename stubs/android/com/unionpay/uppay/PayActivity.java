/*
 * Stand-in for the UnionPay payment plugin's screen (com.unionpay.uppay.PayActivity), which no
 * registry serves. A billing stand-in: it takes no payment and answers at once with the extra
 * "pay_result" = "cancel". Only a test's own call to setTestResult may make the next payment
 * answer "success" or "fail" (one payment, then back to "cancel"); nothing in the app calls it.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static volatile String nextResult;

    /** For tests only: the answer of the next payment ("success", "fail" or "cancel"). */
    public static void setTestResult(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult != null ? nextResult : "cancel";
        nextResult = null;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
