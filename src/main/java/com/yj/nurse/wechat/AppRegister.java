/*
 * Registers this app's ID with the WeChat SDK each time the receiver gets a broadcast.
 */
package com.yj.nurse.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 将应用注册到微信的广播接收器
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// 将该app注册到微信
		String APPID = "YOUR_WECHAT_APP_ID";
		// The handle is created without an app ID, which is supplied afterwards by registerApp.
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(APPID);
	}
}
