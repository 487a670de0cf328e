/*
 * Stand-in for the old WeChat SDK's API (com.tencent.mm.sdk.openapi.IWXAPI), which no registry
 * serves: the calls the app makes, and handleIntent for its WXPayEntryActivity. WXAPIFactory makes
 * the working one (see there for how it answers).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
