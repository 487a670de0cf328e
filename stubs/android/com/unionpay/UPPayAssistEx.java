/*
 * Stand-in for the UnionPay payment plugin's launcher (com.unionpay.UPPayAssistEx), which no
 * registry serves: startPayByJAR opens the given pay activity (the PayActivity stand-in) for a
 * result, with the transaction number and mode; its answer comes back to the calling activity's
 * onActivityResult in the extra "pay_result".
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    /** Request code of the pay activity's result. */
    public static final int REQUEST_CODE = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        intent.putExtra("spId", spId);
        intent.putExtra("sysProvider", sysProvider);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
