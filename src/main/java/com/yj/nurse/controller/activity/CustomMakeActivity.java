/*
 * Order-confirmation screen: it takes a priced service from intent extras and lets the user pick a
 * patient, a time slot, a coupon and up to five photos, then submits the order and can start a
 * payment. readExtras fills the prices and the incoming order id, and onClick sends each tap to a
 * helper. Picker screens report back through onActivityResult, and the time picker reports through
 * onDateSet. Four HttpUtil subclasses post requests and handle the replies in onSuccess. Uploaded
 * photo results and the chosen time are kept as view tags, and book() reads them; every success
 * path returns order_id with RESULT_OK and finishes.
 */
package com.yj.nurse.controller.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.DateTimePicker;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NameList;
import com.yj.nurse.model.NurseRecord;
import com.yj.nurse.util.Alipay;
import com.yj.nurse.util.HttpUtil;
import com.yj.nurse.util.LogUtil;
import com.yj.nurse.util.MyBroad;
import com.yj.nurse.util.PayResult;
import com.yj.nurse.util.PayUtil_Bank;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the DateTimePicker callback target, so all tap and
 * time-pick handling lands in this class.
 */
public class CustomMakeActivity extends Activity implements View.OnClickListener, DateTimePicker.OnDateSetListener {

	private BookMakeApi bookmakeApi;
	private CustomApi customApi;
	private  NameListApi nameListApi;
	/**
	 * Index 0–4 of the photo slot that was last opened for selection; UploadPhotoApi.onSuccess
	 * reads it to decide which ImageView receives the uploaded image.
	 */
	private int in;

	private MyBroad mBroadcastReceiver;
	private DateTimePicker dateTimePicker;

	private UploadPhotoApi photoApi;
	private RadioGroup order_group = null;
	private RadioButton yes = null;
	private RadioButton no = null;
	private TextView skillstr;
	private TextView make_name;
	private TextView actual;
	private ImageView image;
	private ImageView photo;
	private ImageView photo1;
	private ImageView photo2;
	private ImageView photo3;
	private ImageView photo4;
	private TextView make_time;
	private LinearLayout make_time_lay;
	private TextView make_select;
	private TextView make_money;
	private TextView make_hit;
	private TextView roder_comfirm;
	private TextView text;
	private RelativeLayout roder_gai_sel;// 优惠券
	private TextView roder_gai_t1;// 优惠券
	/**
	 * Starts as an empty string in onCreate and is replaced by the coupon screen's result; it is
	 * sent with every order request, empty or not.
	 */
	private String coupon_id;
	private RelativeLayout make_gai_lay;
	private ListView list;
	private proadapter adapter;
	private ArrayList<NameList> items;
	private ArrayList<NurseRecord> data_list;
	private Button make_name_change;
	private ImageView back;
	private Button order_pay;
	private Button order_WeChat_Payment;
	private PayUtil_Bank pay;// 银联支付
	private String tn;// 银联虚拟商务单号
	private String order_id; // 订单编号
	/**
	 * Order id from the launching intent: null makes makeOrder create a new order, non-null makes
	 * it reschedule, and the payment dialog always pays this id.
	 */
	private String order_id1;
	private double money;
	/**
	 * Amount from the "money" extra; the coupon branch of onActivityResult subtracts the coupon
	 * amount from it.
	 */
	private double actualmoney;
	private String moneystr;// 基础价格
	private String moneyid;
	/**
	 * Holds actualmoney minus the chosen coupon amount, clamped at zero; it is only displayed.
	 */
	private double coupon_money; // 优惠券
	private boolean fa;
	private boolean coupon_flag = false;
	/**
	 * Set when book() had to ask for a time, so that onDateSet calls book() again right after a
	 * slot is picked.
	 */
	private boolean time_flag = false;
	/**
	 * Makes the missing-photo warning appear only once; the next submit goes ahead without photos.
	 */
	private boolean img_flag = false;
	private String moneystring;
	private String patient_id;
	private String pro_skillstr;

	private static final int PHOTO_CAMERA_STATE = 100;
	private static final int SDK_PAY_FLAG = 1;
	private static final int PHOTO1_CAMERA_STATE = 101;
	private static final int PHOTO2_CAMERA_STATE = 102;
	private static final int PHOTO3_CAMERA_STATE = 103;
	private static final int PHOTO4_CAMERA_STATE = 104;

	/**
	 * Passed to DateTimePicker; true when App's finished_order is null or "0".
	 */
	private boolean flag;
	/**
	 * Passed to DateTimePicker; true only when the accountStatus extra equals "0", and left false
	 * when the extra is absent.
	 */
	private boolean flag1;


	public static final String REQUEST_ORDER_ACCOUNTSTATUS = "accountStatus";
	public static final int REQUEST_CODE = 972;
	public static final String ORDERID = "order_id";

	private static final int REQUEST_CER = 631;

	/**
	 * Plain main-thread handler given to the bank payment helper and to App's toast.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Receives the Alipay result posted by Alipay with what == SDK_PAY_FLAG and obj holding the
	 * raw result string.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult splits the raw result string so the status code can be compared below.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();// 同步返回需要验证的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// On the success status the order id goes back to the caller as RESULT_OK and
					// the screen closes; the other statuses only show a toast and keep the screen
					// open.
					App.me().toast("\u4ed8\u6b3e\u6210\u529f\uff0c\u6b63\u5728\u4e3a\u60a8\u5b89\u6392\u62a4\u58eb\u4e0a\u95e8\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85");
					Intent intent = new Intent();
					intent.putExtra("order_id", order_id);
					CustomMakeActivity.this.setResult(RESULT_OK, intent);
					CustomMakeActivity.this.finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						App.me().toast("\u652f\u4ed8\u5931\u8d25");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						App.me().toast("\u652f\u4ed8\u53d6\u6d88");
					}
				}
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_make);
		fa = true;
		coupon_id = "";

		// Null and "0" both give true; any other value gives false.
		if(App.me().getFinished_order()!=null){
			if (App.me().getFinished_order().equals("0")) {
				flag = true;
			} else {
				flag = false;
			}
		}else{
			flag = true;
		}

		/**
		 * 是否能够下单判断。
		 */
		img_flag = false;
		String cust = getIntent().getStringExtra(REQUEST_ORDER_ACCOUNTSTATUS);
		if (cust != null) {
			if (cust.equals("0")) {
				flag1 = true;
			} else {
				flag1 = false;
			}
		}

		// assignViews must come first, because initViews registers listeners on those fields and
		// readExtras writes into them; null views would throw here.
		assignViews();
		initViews();
		readExtras();
		photoApi = new UploadPhotoApi(this);
		bookmakeApi = new BookMakeApi(this);
		customApi = new CustomApi(this);
		nameListApi = new NameListApi(this);

		/**
		 * 银联
		 */
		pay = new PayUtil_Bank(handler, this);
		// 银联、微信支付结果
		mBroadcastReceiver = new MyBroad(this) {
			@Override
			protected void recall(String errCode) {
				if (errCode.equals("0")) {
					Intent intent = new Intent();
					intent.putExtra("order_id", order_id);
					CustomMakeActivity.this.setResult(RESULT_OK, intent);
					CustomMakeActivity.this.finish();
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver created in onCreate before the activity is torn down.
		mBroadcastReceiver.unregister();
		super.onDestroy();
	}

	private void assignViews() {
		/**
		 * 获取界面组件
		 */
		make_name = findViewById(R.id.make_name);
		// 获得服务名称TextView的id
		skillstr = findViewById(R.id.skillstr);
		// 获得实付金额id值
		actual = findViewById(R.id.actual);
		// 获得图片id值
		photo = findViewById(R.id.photo);
		photo1 = findViewById(R.id.photo1);
		photo2 = findViewById(R.id.photo2);
		photo3 = findViewById(R.id.photo3);
		photo4 = findViewById(R.id.photo4);
		// 获得优惠券t1 id
		roder_gai_t1 = findViewById(R.id.roder_gai_t1);

		// 获得选择时间id值
		make_time = findViewById(R.id.make_time);
		make_time_lay = findViewById(R.id.make_time_lay);

		// 获得优惠券
		roder_gai_sel = findViewById(R.id.roder_gai_sel);

		// 获得选择服务种类id值
		make_select = findViewById(R.id.make_select);

		// 获得服务价格id值
		make_money = findViewById(R.id.make_money);

		// 获得提示的id值
		make_hit = findViewById(R.id.make_hit);
		// 单选按钮组件
		order_group = findViewById(R.id.order_group);
		// 获得是单选button1值
		yes = findViewById(R.id.order_yes);

		// 获得是单选button2值
		no = findViewById(R.id.order_no);
		// 订单提交
		roder_comfirm = findViewById(R.id.roder_comfirm);

		// 支付宝支付
		order_pay = findViewById(R.id.order_pay);
		// 微信支付
		order_WeChat_Payment = findViewById(R.id.order_WeChat_Payment);
		// 返回按钮
		back = findViewById(R.id.back);
		// 切换联系人
		make_name_change = findViewById(R.id.make_name_change);
		// 联系人list
		make_gai_lay = findViewById(R.id.make_gai_lay);
		list = findViewById(R.id.make_gai_list);
		items = new ArrayList<NameList>();
		// The adapter reads the shared items list directly, so NameListApi only has to refill
		// items and notify.
		list.setAdapter(adapter = new proadapter());
		// 联系人选择返回主事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Hides the list first. An entry with no patient_id is the trailing add entry
				// built in NameListApi, so it opens the new-patient screen instead of selecting
				// someone.
				make_gai_lay.setVisibility(View.GONE);
				NameList nl = items.get(position);
				nl.getPatient_phone();
				if (nl.getPatient_id() != null) {
					patient_id = nl.getPatient_id();
					make_name.setText(nl.getPatient_name());
				} else {
					neworder();
				}
			}
		});
		text = findViewById(R.id.text);
		// Colours characters 0–5 of the layout text; the text must have at least five characters,
		// or setSpan throws.
		SpannableStringBuilder str_list = new SpannableStringBuilder(text.getText().toString());
		// 前5个字的颜色
		ForegroundColorSpan redSpan_list = new ForegroundColorSpan(getResources().getColor(R.color.booking));
		// 设置需要改变字的位置
		str_list.setSpan(redSpan_list, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(str_list);

	}

	/**
	 * 创建自定义列表
	 */
	class proadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Standard view-holder reuse: a fresh row is inflated only when convertView is null,
			// and recycled rows get their holder back from the tag.
			holder H;
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_book_make_item, null);
				H = new holder();

				H.book_item_hit = convertView.findViewById(R.id.book_item_hit);
				H.book_item_name = convertView.findViewById(R.id.book_item_name);
				// 把自定义好的Holder对象进行一个标记
				convertView.setTag(H);
			} else {
				H = (holder) convertView.getTag();
			}
			NameList nameList = items.get(position);
			String name = nameList.getPatient_name();
			H.book_item_name.setText(name);
			// The add entry is recognised by its name, which is the same literal NameListApi
			// assigns, and its hint view is hidden.
			if (name.equals("\u65b0\u589e\u88ab\u670d\u52a1\u4eba")) {
				H.book_item_hit.setVisibility(View.GONE);
			} else {
				H.book_item_hit.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class holder {
			TextView book_item_name;
			TextView book_item_hit;
		}

	}

	private void dialog() {
		// The chooser is built once and reused on later taps.
		if (Dialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("\u8ba2\u5355\u5df2\u751f\u6210\uff0c\u8bf7\u53ca\u65f6\u4ed8\u6b3e\u3002");
			String[] items = new String[] { "\u652f\u4ed8\u5b9d", "\u5fae\u4fe1\u652f\u4ed8" };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// which is 0 or 1, so type becomes 2 (Alipay) or 3 (WeChat), matching
					// CustomApi.onSuccess; type 1 is never requested from this dialog.
					customApi.payInfo(App.me().getLoginUser().getUuid(), order_id1, which + 2);
				}
			});
			builder.setNegativeButton("\u6682\u4e0d\u652f\u4ed8", null);
			Dialog = builder.create();
		}
		Dialog.show();
	}

	private AlertDialog Dialog;

	/**
	 * 进入新增被服务人界面。
	 */
	private void neworder() {
		Intent intent = new Intent(this, BookorderActivity.class);
		// The result comes back through the BookorderActivity.REQUEST_CODE branch of
		// onActivityResult, which sets patient_id and the shown name.
		intent.putExtra("book_order_cid", 0);
		startActivityForResult(intent, BookorderActivity.REQUEST_CODE);
	}

	private void initViews() {
		// Every view here routes to onClick; tapping make_gai_lay itself simply hides the patient
		// list overlay.
		View[] views = { make_time_lay, roder_comfirm, back, make_name_change, make_gai_lay, order_pay,
				order_WeChat_Payment,photo,photo1,photo2,photo3,photo4,roder_gai_sel
		};
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	private void readExtras() {
		// 与主页的活动连接
		Bundle bd = getIntent().getExtras();
		// 使用实付金额的数值String类型
		moneystr = bd.getString("moneystr");
		order_id1 = bd.getString("order_id");
		// 实付金额赋值到确认订单上

		double money = bd.getDouble("money");
		actualmoney = money;
		moneyid = bd.getString("moneyid");
		patient_id = bd.getString("patient_id");
		pro_skillstr = bd.getString("pro_skillstr");
		String expertisename = bd.getString("expertisename");
		String name = bd.getString("name");
		// Double.toString keeps the decimal, e.g. money 120 shows as "120.0"; moneystring is
		// reused to restore the label when a coupon is removed.
		moneystring = Double.toString(money);
		
		skillstr.setText(pro_skillstr);
		make_select.setText(expertisename);
		make_name.setText(name);
		actual.setText(moneystring+ "\u5143");
		// 订单价格赋值
		make_money.setText(moneystr + "\u5143");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.make_name_change:
			changePatient();
			break;

		case R.id.make_gai_lay:
			make_gai_lay.setVisibility(View.GONE);
			break;

		case R.id.make_time_lay:
			pickTime();
			break;
		case R.id.roder_comfirm:
			book();
			break;
		case R.id.photo:
			photo(photo, 0);
			break;
		case R.id.photo1:
			photo(photo1, 1);
			break;
		case R.id.photo2:
			photo(photo2, 2);
			break;
		case R.id.photo3:
			photo(photo3, 3);
			break;
		case R.id.photo4:
			photo(photo4, 4);
			break;
		case R.id.roder_gai_sel:
			roder_gai_sel();
			break;
		// Both payment buttons open the same chooser, and the user's choice there decides Alipay
		// or WeChat.
		case R.id.order_pay:
		case R.id.order_WeChat_Payment:
			dialog();
			break;
		}
	}

	/**
	 * 进优惠券
	 */
	private void roder_gai_sel() {
		Intent intent = new Intent(this, CouponActivity.class);
		intent.putExtra("id", coupon_id);
		startActivityForResult(intent, CouponActivity.REQUEST_CODE);

	}
	private void photo(ImageView cer,int i) {

		// The target view and slot index are saved before launching the picker, because the upload
		// result is matched to a slot only through these fields.
		image = cer;
		in = i;
		Intent it = new Intent(this, MultiImageSelectorActivity.class);
		// whether show camera
		it.putExtra("show_camera", true);
		// max select image amount
		it.putExtra("max_select_count", 1);
		// select mode: single
		it.putExtra("select_count_mode", 0);
		startActivityForResult(it, REQUEST_CER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coupon result: a non-empty id applies the coupon and an empty id restores the original
		// price text.
		if (requestCode == CouponActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			fa = false;
			// 优惠券页的值给这一页
			if (data != null) {
				String amount = data.getStringExtra("amount");
				coupon_id = data.getStringExtra("id");
				// Example: actualmoney 100 and amount "30" give 70 and the text
				// "100.0-30.0(…)=70.0"; an amount of "150" gives -50, which is clamped to 0.
				if (coupon_id.length() > 0) {
					double moy = Double.parseDouble(amount);
					coupon_money = actualmoney - moy;
					if (coupon_money <= 0) {
						coupon_money = 0;
					}
					roder_gai_t1.setText(amount + "\u5143");
					actual.setText(actualmoney + "-" + moy + "(\u4f18\u60e0\u5238)=" + coupon_money + "\u5143");
				}else{
					roder_gai_t1.setText("\u662f\u5426\u4f7f\u7528\u4f18\u60e0\u5238");
					actual.setText(moneystring+ "\u5143");
				}
			}
		} else if (requestCode == REQUEST_CER && resultCode == RESULT_OK) {
			List<String> paths = data.getStringArrayListExtra("select_result");
			if (paths != null && paths.size() == 1) {
				String path = paths.get(0);

				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first decode only reads the image dimensions into opts, without allocating
				// pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);

				opts.inSampleSize = 1;

				int w = opts.outWidth;
				int h = opts.outHeight;
				int size = 320; // 限定存储大小
				int max = Math.max(w, h);
				// Scales by the longer side with integer division: 1280×960 gives max 1280 and
				// inSampleSize 4, so the image decodes to about 320×240; the decoder may round
				// non-power-of-two values down.
				if (max > size) {// 按较长边缩放
					opts.inSampleSize = max / size;
				}
				// RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
				// ARGB_8888.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(path, opts);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The bytes are JPEG at quality 90; recycling afterwards is fine because the data
				// now lives in baos.
				bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
				bm.recycle();
				// The photo is sent as Base64 text, and the reply is routed to a slot by the in
				// field.
				photoApi.uploadPhoto(image, Base64.encodeToString(baos.toByteArray(), android.util.Base64.DEFAULT));
				try {
					baos.close();
				} catch (IOException e) {
					LogUtil.e(NurseRecordActivity.class, e.getMessage(), e);
				}
			}
		} else if (requestCode == BookorderActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				patient_id = data.getStringExtra("id");
				make_name.setText(data.getStringExtra("name"));
			}
		} else {
			// 回调信息
			pay.broadcastResult(data, this, order_id);
		}

	}

	// 切换联系人获得按钮
	private void changePatient() {
		// Acts as a toggle: a visible list is hidden, otherwise the list is fetched and
		// NameListApi shows it on success.
		if (make_gai_lay.isShown()) {
			make_gai_lay.setVisibility(View.GONE);
		} else {
			nameListApi.getnameListPic(App.me().getLoginUser().getUuid());
		}
	}

	/**
	 * 派单时间按钮
	 */
	private void pickTime() {
		// The picker is created only once, so the flag and flag1 values present on the first call
		// are the ones it keeps.
		if (dateTimePicker == null) {
			dateTimePicker = new DateTimePicker(this, this, flag, flag1);
		}
		dateTimePicker.show();

	}

	/**
	 * 下单页查看联系人
	 */
	private class NameListApi extends HttpUtil {

		private NameListApi(Context context) {
			super(context);
		}

		private void getnameListPic(String uuid) {
			// Posts the user's uuid; the reply's patient_list array drives onSuccess.
			send(HttpRequest.HttpMethod.POST, "custom/patientList.xhtml", "uuid", uuid);
		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {
			if (apiMsg.isSuccess()) {
				// 获得ApiMsg中ResultInfo中信息作为下一个解析数据
				String resultInfo = apiMsg.getResultInfo();
				// Rebuilds the list from scratch on each fetch so repeated opens do not duplicate
				// entries.
				if(items==null){
					items = new ArrayList<NameList>();
				}else{
					items.clear();
				}
				
				JSONArray ja;
				try {
					ja = new JSONObject(resultInfo).getJSONArray("patient_list");
					for (int i = 0; i < ja.length(); i++) {
						String o = ja.getString(i);
						NameList child = JSON.parseObject(o, NameList.class);
						items.add(child);
					}
					// The add entry is appended after all server entries, so it is always the last
					// row; its patient_id stays null, which the item click relies on.
					NameList nl = new NameList();
					nl.setPatient_name("\u65b0\u589e\u88ab\u670d\u52a1\u4eba");
					items.add(nl);
					// The overlay is shown only after a full parse; on JSONException items may be
					// partly filled and the list stays hidden.
					adapter.notifyDataSetChanged();
					make_gai_lay.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				App.me().toast(apiMsg.getMessage());
			}
		}

	}

	/**
	 * 预约
	 */
	private void book() {

		// 未选时间时先提示并弹出时间选择；未传图片时只提示一次
		if (make_time.getTag() == null) {
			App.me().toast("\u8bf7\u9009\u62e9\u65f6\u95f4");
			time_flag = true;
			pickTime();
		} else if (photo.getTag() == null && photo1.getTag() == null&& photo2.getTag() == null && photo3.getTag() == null && photo4.getTag() == null && !img_flag) {
			img_flag = true;
			App.me().toast("\u8bf7\u4e0a\u4f20\u56fe\u7247\u8d44\u6599\uff0c\u65b9\u4fbf\u533b\u62a4\u56e2\u961f\u4e86\u89e3\u60a8\u7684\u8be6\u60c5\uff01");
		} else {
			// Joins the photo tags in slot order with commas, e.g. tags "a" on photo and "c" on
			// photo2 give "a,c"; empty slots are skipped.
			StringBuffer sb = new StringBuffer();
			if (photo.getTag() != null) {
				sb.append(String.valueOf(photo.getTag()));
			}
			if (photo1.getTag() != null) {
				if(sb.length()>0){
					sb.append(","+photo1.getTag());
				}else{
					sb.append(String.valueOf(photo1.getTag()));
				}
			}
			if (photo2.getTag() != null) {
				if(sb.length()>0){
					sb.append(","+photo2.getTag());
				}else{
					sb.append(String.valueOf(photo2.getTag()));
				}
			}
			if (photo3.getTag() != null) {
				if(sb.length()>0){
					sb.append(","+photo3.getTag());
				}else{
					sb.append(String.valueOf(photo3.getTag()));
				}
			}
			if (photo4.getTag() != null) {
				if(sb.length()>0){
					sb.append(","+photo4.getTag());
				}else{
					sb.append(String.valueOf(photo4.getTag()));
				}
			}

			// The tag holds the "date_slot_t" string built in onDateSet, which the server receives
			// as order_date.
			String ordertime = make_time.getTag().toString();
			bookmakeApi.makeOrder(App.me().getLoginUser().getUuid(), order_id1, ordertime, sb.toString());
		}
	}

	/**
	 * 时间转换的类
	 */
	private String getSlotText(int time) {
		// Slot numbers 1–3 map to three labels; any other value gives an empty string.
		String a = "";
		switch (time) {
		case 1:
			a = "\u4e0a\u5348";
			break;
		case 2:
			a = "\u4e0b\u5348";
			break;
		case 3:
			a = "\u665a\u4e0a";
			break;
		}
		return a;
	}

	/**
	 * 选择时间的回调方法
	 */
	@Override
	public void onDateSet(DateTimePicker dialog, int year, int monthOfYear, int dayOfMonth, int timeOfIndex, String t) {
		String month;
		String day;
		// The picker's month is 0-based, so index 2 becomes "03"; a day of 5 becomes "05".
		monthOfYear += 1;
		if (monthOfYear < 10) {
			month = "0" + monthOfYear;
		} else {
			month = monthOfYear + "";
		}
		if (dayOfMonth < 10) {
			day = "0" + dayOfMonth;
		} else {
			day = dayOfMonth + "";
		}
		// 转化之后的时间（年月日）
		String date = String.format("%s-%s-%s", year, month, day);
		// 时段下标从0开始
		timeOfIndex = timeOfIndex + 1;
		make_time.setText(date + " " + getSlotText(timeOfIndex)+" "+t);
		// The tag, not the visible text, is what book() submits, and a non-null tag also marks
		// that a time was chosen.
		make_time.setTag(date + "_" + timeOfIndex+"_" + t);
		// time_flag is never cleared, so after the first prompt every later time pick submits the
		// order again.
		if (time_flag) {
			book();
		}
	}

	private class BookMakeApi extends HttpUtil {

		private BookMakeApi(Context context) {
			super(context);
		}

		private void makeOrder(String uuid, String order_id, String order_date,String patient_img_url) {
			// A null order_id creates a new order, which needs moneyid; otherwise the existing
			// order is rescheduled. Both requests read patient_id and coupon_id from the activity
			// fields.
			if (order_id == null) {// 新预约 (BookMakeActivity): 生成订单
				send(HttpRequest.HttpMethod.POST, "custom/orderBill.xhtml", "uuid", uuid, "patient_id", patient_id, "expertise_id", moneyid, "order_date", order_date, "coupon_id", coupon_id, "patient_img_url", patient_img_url);
				return;
			}
			// 切换的被服务人和选的优惠券一并提交
			send(HttpRequest.HttpMethod.POST, "custom/setRepeatOrderTime.xhtml", "uuid", uuid, "order_id", order_id, "order_date", order_date, "patient_img_url",patient_img_url, "patient_id", patient_id, "coupon_id", coupon_id);

		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {

			if (apiMsg.isSuccess()) {
				String resultInfo = apiMsg.getResultInfo();
				try {
					JSONObject jsonObect = new JSONObject(resultInfo);
					// 获得订单Id
					order_id = jsonObect.getString("order_id");
					Intent intent = new Intent();
					intent.putExtra("order_id", order_id);
					intent.putExtra("orderFlag", true);
					CustomMakeActivity.this.setResult(RESULT_OK, intent);
					CustomMakeActivity.this.finish();
					App.me().toast("\u9884\u7ea6\u6210\u529f");
				} catch (JSONException e) {
					Log.e("reg", "err", e);
				}

			} else {
				App.me().toast(apiMsg.getMessage());
			}
		}
	}

	private class CustomApi extends HttpUtil {
		/**
		 * Remembers the last requested payment type so onSuccess knows which reply fields to read;
		 * a second payInfo before the reply overwrites it.
		 */
		private int type;
		private CustomApi(Context context) {
			super(context);
		}

		private void payInfo(String uuid, String order_id,int type) {
			this.type =type;
			send(HttpRequest.HttpMethod.POST, "orderbill/payOrderBillInfo.xhtml", "uuid", uuid, "order_id", order_id, "type", type);
		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {

			if (apiMsg.isSuccess()) {
				String resultInfo = apiMsg.getResultInfo();
				try {
					JSONObject jsonObect = new JSONObject(resultInfo);
					// 获得订单Id
					order_id = jsonObect.getString("order_id");
					
					// Type 1 starts the bank payment plugin with the server's tn number; its
					// result comes back through onActivityResult or the broadcast receiver.
					if(type==1){
						tn = jsonObect.getString("tn_number");
						PayUtil_Bank pay = new PayUtil_Bank(handler,CustomMakeActivity.this);
						pay.setPay(tn);// 启动银联操作
						pay.broadcastResult(null, CustomMakeActivity.this, order_id);
					}
					else if(type==2){
						//支付宝
						String body = jsonObect.getString("body");// 商品详情
						String subject = jsonObect.getString("subject");// 商品名称
						String total_fee = jsonObect.getString("total_fee");// 支付金额
						String notify_url = jsonObect.getString("notify_url");// 返回地址
						String partner = jsonObect.getString("partner");// 合作伙伴的id
						String seller_id = jsonObect.getString("seller_id");// 签约账号
						String out_trade_no = jsonObect.getString("out_trade_no");// 订单号
						// 服务器以商户私钥所签的订单签名
						String sign = jsonObect.getString("sign");
						// 支付宝公钥
						String public_key = jsonObect.getString("public_key");
						// The Alipay result is delivered to mHandler, which decides whether to
						// finish.
						new Alipay(CustomMakeActivity.this, order_id, mHandler).pay(body, subject, total_fee, partner, seller_id, out_trade_no, sign, public_key,
								notify_url);
					}else if(type==3){
						App.me().toast("\u83b7\u53d6\u8ba2\u5355\u4e2d...",handler);

						// The WeChat request is sent from the server's prepay fields; its outcome
						// returns through the MyBroad receiver's recall.
						IWXAPI api = WXAPIFactory.createWXAPI(CustomMakeActivity.this, "YOUR_WECHAT_APP_ID");
						api.registerApp("YOUR_WECHAT_APP_ID");
						PayReq req = new PayReq();
						req.appId = "YOUR_WECHAT_APP_ID";
						req.partnerId = jsonObect.getString("partnerid");
						req.prepayId = jsonObect.getString("prepayid");
						req.nonceStr = jsonObect.getString("noncestr");
						req.timeStamp = jsonObect.getString("timestamp");
						req.packageValue = "Sign=WXPay";
						req.sign = jsonObect.getString("sign");
						api.sendReq(req);
					}
				} catch (JSONException e) {
					Log.e("reg", "err", e);
				}

			} else {
				App.me().toast(apiMsg.getMessage());
			}
		}
	}
	private class UploadPhotoApi extends HttpUtil {

		private ImageView imageView;

		private UploadPhotoApi(Context context) {
			super(context);
		}

		/**
		 * Only the Base64 data is posted; the slot that gets the result is chosen later from the
		 * in field.
		 */
		private void uploadPhoto(ImageView cer,String certificate_id) {
			imageView = cer;
			send(HttpRequest.HttpMethod.POST, "nurse/uploadPhoto.xhtml", "certificate_id", certificate_id);
		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {
			if (apiMsg.isSuccess()) {
				String resultInfo = apiMsg.getResultInfo();
				String url = HttpUtil.getImageUrl(resultInfo);
				// When no image URL can be built, no tag is set and the slot still counts as empty
				// in book().
				if(url!=null){
					// Each upload fills its slot and reveals the next one (slot 0 shows photo1, up
					// to slot 3 showing photo4). The raw resultInfo is stored as the tag that
					// book() joins.
					if(in==0){
						Picasso.with(CustomMakeActivity.this).load(url).into(photo);
						photo.setTag(resultInfo);
						photo1.setVisibility(View.VISIBLE);
					}else if(in==1){
						photo2.setVisibility(View.VISIBLE);
						Picasso.with(CustomMakeActivity.this).load(url).into(photo1);
						photo1.setTag(resultInfo);
					
					}else if(in==2){
						photo3.setVisibility(View.VISIBLE);
						Picasso.with(CustomMakeActivity.this).load(url).into(photo2);
						photo2.setTag(resultInfo);
						
					}else if(in==3){
						photo4.setVisibility(View.VISIBLE);
						Picasso.with(CustomMakeActivity.this).load(url).into(photo3);
						photo3.setTag(resultInfo);
						
					}else if(in==4){
						Picasso.with(CustomMakeActivity.this).load(url).into(photo4);
						photo4.setTag(resultInfo);
					}
				}
			}
			// The server message is shown as a toast whether or not the upload succeeded.
			App.me().toast(apiMsg.getMessage());
		}
	}
}
