/*
 * Receives WeChat payment results. WeChat opens this activity, and handleIntent passes the call to
 * onResp, which broadcasts the result code with the MyBroad.FLAG action and closes the screen. The
 * two static checks build a separate IWXAPI on each call.
 */
package com.yj.nurse.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yj.nurse.util.MyBroad;

/**
 * 微信支付结果: 微信支付后回到此界面, 结果 (errCode 0 成功, -1 失败, -2 取消) 以 "PAY_RECALL" 广播交给 MyBroad
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;

    /** 是否安装了微信 */
    public static boolean isWXAppInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID).isWXAppInstalled();
    }

    /** 微信版本是否支持支付 */
    public static boolean isWXAppSupported(Context context) {
        return WXAPIFactory.createWXAPI(context, APP_ID).isWXAppSupportAPI();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // An intent the SDK can't handle leaves nothing to wait for, so the screen closes.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step when an existing instance receives a new result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(MyBroad.FLAG);
            // errCode is sent as a String, for example "-2" for a cancel, so receivers read it
            // with getStringExtra.
            intent.putExtra("errCode", String.valueOf(resp.errCode));
            sendBroadcast(intent);
        }
        // Any response, payment or not, closes the screen.
        finish();
    }
}
