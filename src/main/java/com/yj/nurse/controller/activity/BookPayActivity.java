/*
 * Abstract payment screen for a new care order: patient details, needs and location come from the
 * launching intent, and tapping offline or UnionPay posts them to the order endpoint with pay type
 * "0" or "1" and the selected coupon's id. For offline, a reply carrying the order fields sets
 * RESULT_OK and finishes. For UnionPay, unionPay shows a progress dialog first, and the reply's tn
 * (or nothing, if parsing fails) travels through this activity's Handler to handleMessage, which
 * dismisses the dialog and either shows an error or passes the tn to doStartUnionPayPlugin,
 * implemented by subclasses. onActivityResult turns the returned pay_result into an alert.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Coupon;
import com.yj.nurse.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约支付界面
 */
public abstract class BookPayActivity extends Activity implements Handler.Callback, Runnable, View.OnClickListener {


	public static final int REQUEST_CODE = 0x2e9;
	private static final String TN_URL_01 = "http://203.0.113.10:8080/sim/gettn";
	private final String mMode = "01";
	/**
	 * When no coupon is set, an empty coupon_id is sent.
	 */
	public Coupon coupon;
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	private Context mContext = null;
	private int mGoodsIdx = 0;
	private Handler mHandler = null;
	private ProgressDialog mLProgressDialog = null;
	private ImageView back;
	private TextView book_offlinePay;
	private TextView book_UnionPay;
	public static final String LOG_TAG = "PayDemo";
	private InherApi inherApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_pay);
		assignViews();
		initViews();

	}

	private void assignViews() {
		mContext = this;
		// The Handler is created in onCreate on the main thread, so handleMessage runs there and
		// can touch dialogs.
		mHandler = new Handler(this);
		back = findViewById(R.id.back);
		book_offlinePay = findViewById(R.id.book_offlinePay);
		book_UnionPay = findViewById(R.id.book_UnionPay);
		// Gives the UnionPay view an Integer tag, so the cast in unionPay succeeds.
		book_UnionPay.setTag(mGoodsIdx);
		inherApi = new InherApi(this);
	}

	private void initViews() {
		View[] views = {
				back,
				book_offlinePay,
				book_UnionPay,
		};

		// Views missing from the layout are null and are skipped.
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.book_offlinePay:
				submit("0");
				break;
			case R.id.book_UnionPay:
				// The progress dialog must be showing before the request goes out, because
				// handleMessage dismisses it without a null check.
				unionPay(v, "1");
				submit("1");
				break;
		}

	}

	/**
	 * 为被服务人界面带来的被服务人 (及其护理需求) 下单, 用选中的优惠券; pay_type "0" 线下支付, "1" 银联
	 */
	private void submit(String pay_type) {
		Intent in = getIntent();
		// String.valueOf turns a missing extra into "null", which splits into one part, so both
		// coordinates fall back to 0; "30.5,120.1" gives lat 30.5 and lon 120.1.
		String[] latlon = String.valueOf(in.getStringExtra("book_order_latlon")).split(",");
		inherApi.submit(App.me().getLoginUser().getUuid(), in.getStringExtra("nursing_needids"), in.getStringExtra("book_order_name"),
				in.getStringExtra("book_order_phone"), in.getStringExtra("book_order_age"), in.getStringExtra("book_order_sex"),
				in.getStringExtra("book_order_address"), latlon.length > 1 ? Double.parseDouble(latlon[0]) : 0,
				latlon.length > 1 ? Double.parseDouble(latlon[1]) : 0, in.getStringExtra("book_order_info"), "", "",
				coupon == null ? "" : coupon.getId(), pay_type);
	}

	public abstract void doStartUnionPayPlugin(Activity mActivity, String tn, String mMode);

	private void unionPay(View view, String tag) {
		Log.e(LOG_TAG, " " + view.getTag());
		// Stores the view's tag, the 0 set in assignViews.
		mGoodsIdx = (Integer) view.getTag();

		mLProgressDialog = ProgressDialog.show(mContext, "", "正在努力的获取tn中,请稍候...", true);
	}


	@Override
	public boolean handleMessage(Message msg) {
		// Assumes unionPay already created the progress dialog. It is dismissed whatever the
		// reply.
		if (mLProgressDialog.isShowing()) {
			mLProgressDialog.dismiss();
		}

		// A null or empty tn, such as from the sendEmptyMessage call after a parse failure, shows
		// a retry alert instead of starting the plugin.
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络链接失败请重试！");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dia, int which) {
					dia.dismiss();
				}
			});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning with no data intent shows nothing.
		if (data == null) {
			return;
		}

		String msg = "";
		// Only success, fail and cancel get a message; any other value still shows the alert, with
		// an empty message.
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功";
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dia, int which) {
				dia.dismiss();
			}
		});
		builder.create().show();
	}

	private class InherApi extends HttpUtil {

		/**
		 * Remembers the last pay type so onSuccess knows which branch to take.
		 */
		private String type;

		private InherApi(Context context) {
			super(context);
		}


		private void submit(String uuid, String expertise_id, String patient_name, String patient_phone, String patient_age,
							String patient_sex, String patient_address, double address_lat, double address_lon,
							String patient_description, String vote_result, String order_date, String coupon_id, String pay_type) {

			type = pay_type;
			send(HttpRequest.HttpMethod.POST, "custom/orderBill.xhtml",
					"uuid", uuid,
					"expertise_id", expertise_id,
					"patient_name", patient_name,
					"patient_phone", patient_phone,
					"patient_age", patient_age,
					"patient_sex", patient_sex,
					"patient_address", patient_address,
					"address_lat", address_lat,
					"address_lon", address_lon,
					"patient_description", patient_description,
					"vote_result", vote_result,
					"order_date", order_date,
					"coupon_id", coupon_id,
					"pay_type", pay_type
			);

		}

		@Override
		public void onSuccess(
				ApiMsg apiMsg) {
			String result = apiMsg.getResultInfo();

			try {

				JSONObject json = new JSONObject(result);
				// The three values are discarded, but a missing key throws JSONException, so both
				// payment paths require orderNumber, order_id and total_money in the reply.
				json.getString("orderNumber");
				json.getString("order_id");
				json.getString("total_money");
				if (type.equals("0")) {
					BookPayActivity.this.setResult(RESULT_OK);
					BookPayActivity.this.finish();
				} else if (type.equals("1")) {
					// Hands the tn to handleMessage through the Handler rather than starting the
					// plugin directly.
					String tn = json.getString("tn_number");
					Message msg = mHandler.obtainMessage();
					msg.obj = tn;
					mHandler.sendMessage(msg);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				// 没有 tn: handleMessage 关掉等待框并提示
				if ("1".equals(type)) {
					// Only the UnionPay path shows a progress dialog, so only it needs the message
					// that dismisses the dialog and shows the error.
					mHandler.sendEmptyMessage(0);
				}
			}


			// Toasted on every reply, including after the offline path has finished the activity.
			App.me().toast(apiMsg.getMessage());
		}

	}

}
