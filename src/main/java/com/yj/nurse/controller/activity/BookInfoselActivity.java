/*
 * Lets a logged-in user pick service items under one expertise, whose id arrives as the EXPID
 * extra, and submit a booking. onCreate sends a user who is not logged in to LoginActivity and a
 * user with no usable default patient to BookorderActivity; otherwise it builds the list and
 * starts a pull refresh. Each refresh posts to one of two endpoints through BannerApi, and the
 * action field tells onSuccess which response shape to expect; onSuccess fills items, flag, the
 * coupon and present. Chosen rows are kept as positions in hs, and toggle enforces which item
 * types may be chosen together. save then either shows a countdown notice (flag "0") or hands the
 * selection, price breakdown and coupon to BookMakeActivity (flag "1"), whose result is passed
 * back to the caller or triggers a reload.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.BookInfoChild;
import com.yj.nurse.model.Patient;
import com.yj.nurse.model.Present;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 选择订单
 */
public class BookInfoselActivity extends Activity implements View.OnClickListener, PtrHandler {

	private BookInfoChild child;
	private TextView text;
	public static final String REQUEST_JSON = "json";
	public static final String COMEFROM = "comeFrom";
	/**
	 * Created as an instance field, so it binds to the looper of the thread that builds the
	 * activity, the main thread; runnables posted from ClassCut therefore run where views may be
	 * touched.
	 */
	private Handler handler = new Handler();
	/**
	 * 页面主体信息
	 */
	private ListView list;
	private TextView save, introduction;
	private AlertDialog dialog;
	private TextView negativeButton;
	private ImageView back;
	private PullToRefreshLayout pull;
	private proadapter adapter;
	private ArrayList<BookInfoChild> items;
	/**
	 * Selected rows as positions into items, not ids, so it is only meaningful for the current
	 * list; onRefreshBegin clears it before reloading.
	 */
	private HashSet<Integer> hs;
	/**
	 * Set before each request so onSuccess knows the shape of the reply: 1 for the request with
	 * uuid and patient id, 2 for the one with only the expertise id.
	 */
	private int action;

	public static final int REQUEST_CODE = 751;
	// 接收时间间隔数字
	private int countdown;
	private String time;
	private boolean counting;
	/**
	 * Taken from the server's "flag" field; save shows the notice dialog for "0", opens the
	 * booking screen for "1" and does nothing for any other value.
	 */
	private String flag;

	/**
	 * Comma-separated child ids to preselect; onRefreshBegin reads it once and sets it back to
	 * null.
	 */
	private String json;
	private String id;
	private String couponid;
	/**
	 * Coupon id and price from the last response; a reply without a readable coupon object resets
	 * them to "" and 0.
	 */
	private double couponmon = 0;
	private String money_id;
	/**
	 * Written by getmoneystr as the total including the visit fee, so it is current only after
	 * that method has run.
	 */
	private double money = 0;

	private Present present;

	private BannerApi bannerApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_sel);
		bannerApi = new BannerApi(this);
		User user = App.me().getLoginUser();
		if (user != null) {
			Patient DePat = App.me().getDePat();
			// String.valueOf turns a null id into "null", so this test rejects a null id, the
			// literal text null and an empty id before the list is built.
			if (DePat != null && !String.valueOf(DePat.getId()).equals("null") && !DePat.getId().equals("")) {
				assignViews();
				initViews();
			} else {
				neworder();
			}
		} else {
			// Views are not assigned on this path; onActivityResult finishes the screen whatever
			// the login result is.
			startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE);
		}

	}

	private void assignViews() {
		back = findViewById(R.id.back);
		pull = findViewById(R.id.pull);
		list = findViewById(R.id.list);
		save = findViewById(R.id.save);
		introduction = findViewById(R.id.introduction);
		text = findViewById(R.id.text);
		SpannableStringBuilder builder = new SpannableStringBuilder(text.getText().toString());
		// ForegroundColorSpan为字体颜色
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.booking));
		// setSpan为要变色的字段长度
		builder.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(builder);

	}

	private void initViews() {
		back.setOnClickListener(this);
		introduction.setOnClickListener(this);
		introduction.setText("服务详情");
		save.setOnClickListener(this);
		items = new ArrayList<BookInfoChild>();
		hs = new HashSet<Integer>();
		// The expertise id sent with every list request and passed on to BookInfoActivity.
		id = getIntent().getStringExtra(EXPID);

		App.me().getLoginUser();

		pull.setPtrHandler(this);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				toggle(position);
			}
		});
		list.setAdapter(adapter = new proadapter());
		// Posting waits until the layout is attached; autoRefresh then ends in onRefreshBegin,
		// which loads the data.
		pull.post(new Runnable() {
			@Override
			public void run() {
				pull.autoRefresh();
			}
		});
	}

	// 处理item监听
	private void toggle(int position) {
		// Types "1" and "0" exclude each other: choosing a "1" drops every other "0" or "1",
		// choosing a "0" drops every "1", and other types are added freely. Example: hs {0 (type
		// 0), 2 (type 2)}, tap row 1 (type 1) gives {1, 2}. Tapping a selected row only deselects
		// it. Errors such as a null type or a non-numeric price are logged and swallowed.
		try {
			BookInfoChild child = items.get(position);
			if (hs.contains(position)) {
				hs.remove(position);
			} else {
				if (child.getChild_expertise_type().equals("1")) {
					// The new position is added first; the poi != position guard keeps it while
					// the loop gathers the rows to drop.
					hs.add(position);
					HashSet<Integer> hs_back = new HashSet<Integer>();
					Iterator<Integer> ite = hs.iterator();
					while (ite.hasNext()) {
						int poi = ite.next();
						BookInfoChild child1 = items.get(poi);
						if (child1.getChild_expertise_type().equals("0") || child1.getChild_expertise_type().equals("1")) {
							if (poi != position) {
								hs_back.add(poi);
							}
						}
					}
					// Rows are collected first and removed after the loop, since changing hs while
					// its iterator runs would throw ConcurrentModificationException.
					hs.removeAll(hs_back);
					hs_back.clear();
				} else if (child.getChild_expertise_type().equals("0")) {
					HashSet<Integer> hs_back = new HashSet<Integer>();
					Iterator<Integer> ite = hs.iterator();
					while (ite.hasNext()) {
						int poi = ite.next();
						BookInfoChild child1 = items.get(poi);
						if (child1.getChild_expertise_type().equals("1")) {
							if (poi != position) {
								hs_back.add(poi);
							}
						}
					}
					hs.removeAll(hs_back);
					hs_back.clear();
					hs.add(position);
				} else {
					hs.add(position);
				}
			}
			// The label shows the count and getmoney's total, so it follows every toggle.
			save.setText("预约" + hs.size() + "项 " + getmoney() + "元\n提交预约");
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.e("reg", "err:" + e);
		}
	}

	/**
	 * Rows come from items; each checkbox is checked when its position is in hs.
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

		class holder {
			TextView tv, money;
			CheckBox cb;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			View convertView = view;
			holder holder;
			if (view == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.list_book_info_item, null);
				holder = new holder();
				holder.tv = convertView.findViewById(R.id.text);
				holder.money = convertView.findViewById(R.id.money);
				holder.cb = convertView.findViewById(R.id.cb);
				convertView.setTag(holder);
			} else {
				holder = (holder) convertView.getTag();
			}

			BookInfoChild child = items.get(position);
			// Types "0" and "2" get the single-item prefix, every other type the package prefix.
			if (child.getChild_expertise_type().equals("0") || child.getChild_expertise_type().equals("2")) {
				holder.tv.setText("单项:" + child.getChild_expertise_name());
			} else {
				holder.tv.setText("套餐:" + child.getChild_expertise_name());
			}
			holder.money.setText(child.getChild_expertise_price());
			if (hs.contains(position)) {
				holder.cb.setChecked(true);
			} else {
				holder.cb.setChecked(false);
			}
			// Set again on every bind so the captured position matches the recycled row; a
			// checkbox click goes through the same toggle as a row click, and notifyDataSetChanged
			// there resets the checked state from hs.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggle(position);
				}
			});
			return convertView;
		}

	}

	/**
	 * Sums the selected prices and adds a 50 visit fee unless any selected item has type "1" or
	 * "3". Example: types 0 and 2 priced 30 and 20 give 30+20+50 = 100; add a type "1" and the fee
	 * is dropped. No selection gives 0.
	 */
	private double getmoney() {
		double money = 0;
		if (hs.size() > 0) {
			StringBuffer sb = new StringBuffer();
			Iterator<Integer> ite = hs.iterator();
			boolean withVisitFee = true;
			while (ite.hasNext()) {
				int poi = ite.next();
				BookInfoChild child = items.get(poi);
				if(child.getChild_expertise_type().equals("1")||child.getChild_expertise_type().equals("3")){
					withVisitFee = false;
				}
				double mon = Double.parseDouble(child.getChild_expertise_price());
				if (sb.length() > 0) {
					sb.append("+" + mon);
				} else {
					sb.append("" + mon);
				}
				money = money + mon;

			}
			if (sb.length() > 0&&withVisitFee) {
				sb.append("+50(基本上门费)");
				money = money + 50.00;
				sb.append("=" + money);
			} else {
				sb.append("=" + money);
			}
			
		}

		return money;
	}

	private void showIntroduction() {
		Intent intent = new Intent(this, BookInfoActivity.class);
		// The key "expId" has the same value as EXPID.
		intent.putExtra("expId", id);
		startActivity(intent);
	}

	// 提示框
	public void showAlertDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_normal_layou, null);
		TextView tvMessage = dialogView.findViewById(R.id.message);
		tvMessage.setText(message);
		TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While ClassCut is still counting, countdown is below 4, so clicks are ignored
				// until it finishes.
				if (countdown >= 4) {
					// Storing 1 makes save skip this dialog on later taps, since save only shows
					// it when getNoPrompt1() returns 0.
					App.me().setNoPrompt1(1);
					counting = false;
					countdown = 0;
					try {
						new Thread(new ClassCut()).interrupt();
						new Thread(new ClassCut()).join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		});

		negativeButton = dialogView.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (countdown >= 4) {
					counting = false;
					countdown = 0;
					try {
						new Thread(new ClassCut()).interrupt();
						new Thread(new ClassCut()).join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			}
		});
		builder.setView(dialogView);
		dialog = builder.create();
		// Not cancelable, so the dialog can only be closed with its buttons once the countdown
		// allows.
		dialog.setCancelable(false);
		dialog.show();
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consumes the first back key event and lets every other key event through.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				return true;
			} else {
				return false; // 默认返回 false
			}
		}
	};

	/**
	 * Counts countdown down once per second on a worker thread. View updates are posted through handler
	 * because negativeButton may only be touched on the main thread. Each posted runnable reads countdown
	 * when it runs, not when it is posted.
	 */
	class ClassCut implements Runnable {
		@Override
		public void run() {
			// Runs the loop only when save has armed counting with a positive countdown; either
			// way the button label is reset afterwards.
			if (counting && countdown > 0) {
				while (countdown > 0) {
					countdown--;
					handler.post(new Runnable() {
						@Override
						public void run() {
							time = "倒计时(" + countdown + ")";
							negativeButton.setText(time);
						}
					});
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					negativeButton.setText("确定");
				}
			});
			// Ends at 4 rather than 0 because that is the value the dialog buttons test before
			// they respond.
			countdown = 4;

		}

	}

	private void neworder() {
		Intent intent = new Intent(this, BookorderActivity.class);
		// Whatever BookorderActivity returns, onActivityResult finishes this screen.
		intent.putExtra("book_order_cid", 0);
		startActivityForResult(intent, BookorderActivity.REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == BookorderActivity.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				finish();
			} else {
				finish();
			}
		} else if (requestCode == 841) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// An order was made: its id and flag are passed back to this screen's caller
					// before finishing.
					String order_id = data.getStringExtra("order_id");
					boolean flag = data.getBooleanExtra("orderFlag", false);
					Intent intent = new Intent();
					intent.putExtra("order_id", order_id);
					intent.putExtra("orderFlag", flag);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// No data: the list is reloaded in place, with action set to match the request
					// that is sent.
					User user = App.me().getLoginUser();
					items.clear();
					if (user != null) {
						action = 1;
						bannerApi.getBannerPic(App.me().getLoginUser().getUuid(), id, App.me().getDePat().getId());
					} else {
						action = 2;
						bannerApi.banner_nouuid(id);
					}
					adapter.notifyDataSetChanged();
				}

			}
		} else if (requestCode == LoginActivity.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				User user = App.me().getLoginUser();
				if (user != null) {
					// Only a user of type 2 is reported as RESULT_OK; any other type finishes
					// without setting a result.
					if (user.getType() == 2) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						finish();
					} else {
						finish();
					}

				}
			} else {
				finish();
			}
		}

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.introduction:
			showIntroduction();
			break;
		case R.id.save:
			User user = App.me().getLoginUser();
			if (user != null) {
				save();
			} else {
				startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_CODE);
			}

			break;
		}

	}

	/**
	 * For flag "1" the chosen ids are joined with commas, for example "12,15"; an empty selection
	 * only shows a toast.
	 */
	private void save() {
		if ("0".equals(flag)) {
			countdown = 4;
			counting = true;
			int noPrompt = App.me().getNoPrompt1();
			if (noPrompt == 0) {
				showAlertDialog("请等待医疗服务机构安排医护人员与您联系，完善签约式家庭医生服务手续（含家庭病床）。");
				if (countdown > 0) {
					// The countdown starts at 4. The dialog buttons react only while countdown >= 4, which
					// ClassCut restores when it finishes, so they do nothing until the countdown
					// is over.
					new Thread(new ClassCut()).start();
				}
			}
		} else if ("1".equals(flag)) {
			StringBuffer sb = new StringBuffer();
			Iterator<Integer> ite = hs.iterator();
			while (ite.hasNext()) {
				int s = ite.next();
				child = items.get(s);
				if (sb.length() > 0) {
					sb.append("," + child.getChild_expertise_id());
				} else {
					sb.append(child.getChild_expertise_id());
				}
			}
			if (sb.length() <= 0) {
				App.me().toast("请选择项目");
			} else {
				money_id = sb.toString();
				Patient DePat = App.me().getDePat();
				if (DePat != null) {
					Intent intent = new Intent(this, BookMakeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", DePat.getName());
					bundle.putString("patient_id", DePat.getId());
					bundle.putString("expertisename", present.getExpertise_name());
					// getmoneystr must run before money is put into the bundle, because it is what
					// writes the money field.
					bundle.putString("moneystr", getmoneystr());
					bundle.putString("moneyid", money_id);
					bundle.putDouble("money", money);
					bundle.putDouble("coupon_money", couponmon);
					bundle.putString("coupon_id", couponid);
					bundle.putString("pro_skillstr", getChosenNames());
					intent.putExtras(bundle);
					startActivityForResult(intent, 841);

				} else {
					neworder();
				}

			}
		}
	}

	/**
	 * Joins the chosen names with "+"; returns "" when nothing is selected.
	 */
	private String getChosenNames() {
		String s = "";
		if (hs.size() > 0) {
			StringBuffer sb = new StringBuffer();
			Iterator<Integer> ite = hs.iterator();
			while (ite.hasNext()) {
				int poi = ite.next();
				BookInfoChild child = items.get(poi);
				if (sb.length() > 0) {
					sb.append("+" + child.getChild_expertise_name());
				} else {
					sb.append(child.getChild_expertise_name() + "");
				}
			}
			s = sb.toString();
		}
		return s;
	}

	/**
	 * Same rule as getmoney but returns the breakdown, e.g. "30.0+20.0+50(...)=100.0", and stores
	 * the total in money.
	 */
	private String getmoneystr() {
		money = 0;
		String s = "";
		if (hs.size() > 0) {
			StringBuffer sb = new StringBuffer();
			Iterator<Integer> ite = hs.iterator();
			boolean withVisitFee = true;
			while (ite.hasNext()) {
				int poi = ite.next();
				BookInfoChild child = items.get(poi);
				if(child.getChild_expertise_type().equals("1")||child.getChild_expertise_type().equals("3")){
					withVisitFee = false;
				}
				double mon = Double.parseDouble(child.getChild_expertise_price());
				if (sb.length() > 0) {
					sb.append("+" + mon);
				} else {
					sb.append(mon + "");
				}
				money = money + mon;

			}
			if (sb.length() > 0&&withVisitFee) {
				sb.append("+50(基本上门费)");
				money = money + 50.00;
				sb.append("=" + money);
			} else {
				sb.append("=" + money);
			}
			
			s = sb.toString();
		}

		return s;
	}

	private class BannerApi extends HttpUtil {

		private BannerApi(Context context) {
			super(context);
		}

		private void getBannerPic(String uuid, String expertise_id, String patient_id) {
			// The arguments after the path alternate parameter name and value.
			send(HttpRequest.HttpMethod.POST, "custom/patientExpertiseInfo.xhtml", "uuid", uuid, "expertise_id", expertise_id, "patient_id", patient_id);
		}

		private void banner_nouuid(String expertise_id) {
			send(HttpRequest.HttpMethod.POST, "custom/toExpertiseInfo.xhtml", "expertise_id", expertise_id);
		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {
			// Each response replaces the whole list; hs is left as it is.
			if (items == null) {
				items = new ArrayList<BookInfoChild>();
			} else {
				items.clear();
			}

			switch (action) {
			case 1:
				// State "0014" ends the screen with result code 1 and the server message as
				// "data2".
				if (apiMsg.getState().equals("0014")) {
					Intent intent = new Intent();
					intent.putExtra("data2", apiMsg.getMessage());
					setResult(1, intent);
					finish();
				} else {
					if (apiMsg.isSuccess()) {
						String resultInfo = apiMsg.getResultInfo();
						try {
							JSONObject jsonObect = new JSONObject(resultInfo);
							flag = jsonObect.getString("flag");
							Log.d("reg", "flag:" + flag);
							try {
								// The coupon is optional; any failure reading it falls back to no
								// coupon.
								JSONObject coupon = jsonObect.getJSONObject("coupon");
								couponid = coupon.getString("coupon_id");
								couponmon = coupon.getDouble("coupon_price");
							} catch (Exception e) {
								Log.e("reg", "err", e);
								couponid = "";
								couponmon = 0;
							}
							present = new Present(jsonObect.getString("expertise_name"), jsonObect.getString("expertise_img"), jsonObect.getString("expertise_notice"),
									jsonObect.getString("expertise_introduce"), jsonObect.getString("expertise_id"), jsonObect.getString("expertise_attention"),
									jsonObect.getString("child_list"), null);
							JSONArray ja = jsonObect.getJSONArray("expertise_img");
							List<String> urls = new ArrayList<String>();
							for (int i = 0; i < ja.length(); i++) {
								urls.add(ja.getString(i));
							}
						} catch (JSONException e) {
							Log.e("reg", "err", e);
						}

						try {
							String s = present.getChild_list();
							JSONArray array;
							array = new JSONArray(s);
							for (int i = 0; i < array.length(); i++) {
								String o = array.getString(i);
								// Each element of child_list is parsed again with fastjson into a
								// BookInfoChild.
								BookInfoChild child = JSON.parseObject(o, BookInfoChild.class);
								items.add(child);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						App.me().toast(apiMsg.getMessage());
					}
				}

				break;
			case 2:
				if (apiMsg.isSuccess()) {
					String resultInfo = apiMsg.getResultInfo();

					try {
						JSONObject jsonObect = new JSONObject(resultInfo);

						// This path does not read flag, so save keeps using whatever value an
						// earlier response set.
						try {
							JSONObject coupon = jsonObect.getJSONObject("coupon");
							couponid = coupon.getString("coupon_id");
							couponmon = coupon.getDouble("coupon_price");
						} catch (Exception e) {
							Log.e("reg", "err", e);
							couponid = "";
							couponmon = 0;
						}

						present = new Present(jsonObect.getString("expertise_name"), jsonObect.getString("expertise_img"), jsonObect.getString("expertise_notice"),
								jsonObect.getString("expertise_introduce"), jsonObect.getString("expertise_id"), jsonObect.getString("expertise_attention"),
								jsonObect.getString("child_list"), null);
						JSONArray ja = jsonObect.getJSONArray("expertise_img");
						List<String> urls = new ArrayList<String>();
						for (int i = 0; i < ja.length(); i++) {
							urls.add(ja.getString(i));
						}
					} catch (JSONException e) {
						Log.e("reg", "err", e);
					}

					try {
						String s = present.getChild_list();
						JSONArray array;
						array = new JSONArray(s);
						for (int i = 0; i < array.length(); i++) {
							String o = array.getString(i);
							BookInfoChild child = JSON.parseObject(o, BookInfoChild.class);
							items.add(child);
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					App.me().toast(apiMsg.getMessage());
				}
				break;

			}

		}

	}

	public static final String EXPERTISENAME = "expertisename", EXPID = "expId";

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		// Uses the library's default rule: the pull starts only when the list content is scrolled
		// to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// 刷新数据
		hs.clear();
		if (json != null) {
			if (json.length() > 0) {
				// The ids are matched against items as they are now, before the new response
				// replaces them.
				String[] ids = json.split(",");
				if (ids.length > 0) {
					for (String str : ids) {
						int poi = positionOf(str);
						if (poi > -1) {
							hs.add(poi);
						}
					}
				}
			}
			json = null;
		}
		User user = App.me().getLoginUser();
		if (user != null) {
			// A default patient with a null or empty id gets the request without uuid and patient
			// id.
			if (App.me().getDePat().getId() == null || App.me().getDePat().getId().equals("")) {
				action = 2;
				bannerApi.banner_nouuid(id);
			} else {
				action = 1;
				bannerApi.getBannerPic(App.me().getLoginUser().getUuid(), id, App.me().getDePat().getId());
			}
		} else {
			// action is not changed here, so onSuccess parses the reply using the previous value.
			bannerApi.banner_nouuid(id);
		}
		adapter.notifyDataSetChanged();
		// The refresh header closes after a fixed second, whether or not the response has arrived.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pull.refreshComplete();
			}
		}, 1000);
		// hs was cleared above, so the label drops the count and total.
		save.setText("预约");
	}

	/**
	 * Linear search for the first item with the given child id; returns -1 when none matches.
	 */
	private int positionOf(String string) {
		for (int i = 0; i < items.size(); i++) {
			BookInfoChild c = items.get(i);
			if (c.getChild_expertise_id().equals(string)) {
				return i;
			}
		}
		return -1;
	}
}
