/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory and the IWXAPI it
 * makes), which no registry serves. A billing stand-in on a device without WeChat:
 * isWXAppInstalled()/isWXAppSupportAPI() answer false and sendReq sends nothing (false). Only a
 * test's own calls may change that: setTestWXAppInstalled(true) makes WeChat present (until it is
 * set back), and then sendReq of a PayReq answers as WeChat does, by starting the app's
 * <package>.wxapi.WXPayEntryActivity with the response, which that activity reads with
 * handleIntent: errCode -2 (the user cancelled), unless setTestPayErrCode chose another code for
 * the next payment (0 paid, -1 failed; one payment, then back to -2). Nothing in the app calls them.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx.type", EXTRA_ERR_CODE = "wx.errCode", EXTRA_ERR_STR = "wx.errStr",
            EXTRA_TRANSACTION = "wx.transaction", EXTRA_PREPAY_ID = "wx.prepayId";

    private static volatile boolean installed;
    private static volatile Integer nextErrCode;

    /** For tests only: whether WeChat is on this device. */
    public static void setTestWXAppInstalled(boolean wxAppInstalled) {
        installed = wxAppInstalled;
    }

    /** For tests only: the errCode of the next payment (0, -1 or -2). */
    public static void setTestPayErrCode(int errCode) {
        nextErrCode = errCode;
    }

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context);
    }

    private static class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return installed;
        }

        @Override
        public boolean isWXAppInstalled() {
            return installed;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return installed;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!installed || !(req instanceof PayReq)) return false;
            Integer code = nextErrCode;
            nextErrCode = null;
            int errCode = code != null ? code : BaseResp.ErrCode.ERR_USER_CANCEL;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity"));
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            intent.putExtra(EXTRA_ERR_STR, errCode == 0 ? null : errCode == -2 ? "用户取消" : "支付失败");
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_PREPAY_ID, ((PayReq) req).prepayId);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE) || handler == null) return false;
            PayResp resp = new PayResp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
