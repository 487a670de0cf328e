package com.yj.nurse.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yj.nurse.controller.App;

/**
 * Receiver that registers itself for FLAG on the given activity as soon as it is constructed.
 * unregister pairs with that registration. onReceive reads the errCode extra and shows a toast for
 * "0", "-1" or "-2", with the success wording depending on App's wxpay flag. It then hands the
 * code to the subclass's recall.
 */
public abstract class MyBroad extends BroadcastReceiver {
	 private Activity context;
	 
	/**
	 * The same action is sent by PayUtil_Bank.broadcastResult.
	 */
	public  static final String FLAG="PAY_RECALL";
	public MyBroad(Activity context) {
		this.context = context;
		IntentFilter filter = new IntentFilter();
		filter.addAction(FLAG);
		this.context.registerReceiver(this, filter);
	}
	
	public void unregister(){
		this.context.unregisterReceiver(this);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String errCode = intent.getStringExtra("errCode");
		// The branches differ only in the success message; recall runs in both, whatever the code.
		if(App.me().isWxpay_flag()){
			if (errCode.equals("0")){
				App.me().toast("付款成功，正在为您安排护士上门，请耐心等待");
			}else if (errCode.equals("-1")){
				App.me().toast("支付失败");
			}else if (errCode.equals("-2")){
				App.me().toast("已取消支付");
			}
			recall(errCode);
		}else{
			if (errCode.equals("0")){
				App.me().toast("付款成功");
			}else if (errCode.equals("-1")){
				App.me().toast("支付失败");
			}else if (errCode.equals("-2")){
				App.me().toast("已取消支付");
			}
			recall(errCode);
		}
		
		
		}

	
	protected abstract void recall(String errCode);
	
}
