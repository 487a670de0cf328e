/*
 * Displays two booking lists filled from one server response: project entries and fast-booking
 * entries for patients who already have orders. A pull-to-refresh gesture calls onRefreshBegin,
 * which sets action and posts through BookkingApi. onSuccess parses the JSON into projectItems,
 * fastItems and the coupon fields. rush then copies the list chosen by status into items and
 * redraws the adapter. Row clicks open follow-up screens for a result, and onActivityResult passes
 * order results back to this activity's caller. A failed booking can show a dialog whose buttons
 * are held by a countdown in the ClassCut worker thread, through the shared volatile fields.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.squareup.picasso.Picasso;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Book;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingActivity extends Activity implements OnClickListener,
		PtrHandler {

	public static final int REQUEST_CODE = 0x656;
	private LinearLayout projectList;
	private LinearLayout fastbooking;
	/**
	 * Selected tab: 0 shows project entries and 1 shows fast-booking entries; the item click
	 * handler, rush and getView all branch on it.
	 */
	private int status = 0;
	/**
	 * Set in onRefreshBegin before a request is sent and read in onSuccess to pick the branch: 1
	 * for a logged-in user and 2 without one.
	 */
	private int action;
	private TextView booking_tip, back;
	private TextView text_no;
	private TextView negativeButton;
	private ListView list;
	/**
	 * Backing list of the adapter; rush replaces its contents with one of the two cached lists.
	 */
	private ArrayList<Book> items;
	/**
	 * Both caches stay null until the first successful parse, and are cleared and refilled on each
	 * later parse.
	 */
	private ArrayList<Book> projectItems;
	private ArrayList<Book> fastItems;
	private PullToRefreshLayout pull;
	private BookkingApi bookkingApi;
	private ProjectAdaper adapter;
	/**
	 * Taken from the response's "coupon" object and passed to BookMakeActivity; reset to "" and
	 * 0.0 when the object or its fields are missing.
	 */
	private String couponid;
	private String time;
	/**
	 * Volatile because these are written on the main thread and read and written by the ClassCut
	 * worker thread.
	 */
	private volatile boolean counting;
	private volatile int countdown;
	/**
	 * App Indexing API client.
	 */
	private GoogleApiClient client;
	/**
	 * Created when the activity is constructed on the main thread, so posted runnables touch views
	 * on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the most recently shown dialog so the button listeners can dismiss it.
	 */
	private AlertDialog dialog;
	private double couponmon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_booking);
		// Must run before initViews, which attaches listeners to the views assigned here.
		assignViews();
		initViews();
		couponmon = 0;
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * 点击预约进入下单界面
	 */
	private void neworder() {
		Intent intent = new Intent(this, BookorderActivity.class);
		// Sends a fixed id of 0 and waits for a result under BookorderActivity's request code.
		intent.putExtra("book_order_cid", 0);
		startActivityForResult(intent, BookorderActivity.REQUEST_CODE);
	}

	private void assignViews() {
		list = findViewById(R.id.list);
		projectList = findViewById(R.id.booking_btn1);
		fastbooking = findViewById(R.id.booking_btn2);
		pull = findViewById(R.id.pull);
		bookkingApi = new BookkingApi(this);
		back = findViewById(R.id.back);
		text_no = findViewById(R.id.text_no);
		// Removes row separators.
		list.setDivider(null);
		// Created before the adapter is set, because getCount reads it right away.
		items = new ArrayList<Book>();
		// This activity is the PtrHandler, so pulling down calls checkCanDoRefresh and then
		// onRefreshBegin.
		pull.setPtrHandler(this);
		booking_tip = findViewById(R.id.booking_tip);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				booking_tip.getText().toString());
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.booking)); // 设置文字颜色
		// The tip text must have at least 5 characters, or setSpan throws for an end past the text
		// length.
		builder.setSpan(redSpan, 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置文字的前景色，字符区间[0,5)
		booking_tip.setText(builder);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {

				switch (parent.getId()) {
				case R.id.list:
					// Project mode opens the detail screen with the entry's id and name; its
					// result is handled in onActivityResult.
					if (status == 0) {
						Book book = items.get(pos);
						Intent intent = new Intent(BookingActivity.this,
								BookInfoselActivity.class);
						intent.putExtra("expId", book.getExpId());
						intent.putExtra("expertisename",
								book.getExpertiseName());
						startActivityForResult(intent, BookInfoselActivity.REQUEST_CODE);
					} else if (status == 1) {
						// Fast mode opens the booking screen directly with the patient's data and
						// the current coupon; request code 0x349 routes its result.
						Book book = items.get(pos);
						Intent intent = new Intent(BookingActivity.this,
								BookMakeActivity.class);
						intent.putExtra("expertisename",
								book.getExpertiseName());
						intent.putExtra("name", book.getPatientName());
						intent.putExtra("patient_id", book.getPatientId());
						intent.putExtra("coupon_money", couponmon);
						intent.putExtra("coupon_id", couponid);
						intent.putExtra("money", book.getMoney());
						intent.putExtra("moneystr", book.getMoneystr());
						intent.putExtra("moneyid", book.getMoneyid());
						intent.putExtra("pro_skillstr", book.getPro_skillstr());
						startActivityForResult(intent, 0x349);
					}
					break;

				default:
					break;
				}
			}
		});
		// The adapter is kept in a field so rush can call notifyDataSetChanged.
		list.setAdapter(adapter = new ProjectAdaper());
		// Posting defers autoRefresh until the layout is attached; it starts the first load
		// through onRefreshBegin.
		pull.post(new Runnable() {

			@Override
			public void run() {
				pull.autoRefresh();
			}
		});
	}

	private void initViews() {
		// The back view shares this listener, so onClick finishes the activity for it.
		View[] views = { projectList, fastbooking, back };
		for (View view : views) {
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.booking_btn1:
			booking_btnset(0);
			break;
		case R.id.booking_btn2:
			booking_btnset(1);
			break;
		case R.id.back:
			this.finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results that carry data come from the two booking screens; results without data are
		// handled only for the login screen.
		if (data != null) {
			if (requestCode == BookInfoselActivity.REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					// A type-2 user gets an empty OK result; every other user also gets order_id
					// and orderFlag passed through.
					User us = App.me().getLoginUser();
					if (us != null && us.getType() == 2) {
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						this.finish();
					}
					else {
						String orderid = data.getStringExtra("order_id");
						boolean orderFlag = data.getBooleanExtra("orderFlag", false);
						Intent intent = new Intent();
						intent.putExtra("order_id", orderid);
						intent.putExtra("orderFlag", orderFlag);
						setResult(RESULT_OK, intent);
						this.finish();
					}
				}
				else {
					// A failed booking shows the returned message only while App's noPrompt flag
					// is 0; the positive button sets it to 1.
					String msg = data.getStringExtra("data2");
					countdown = 4;
					counting = true;
					int noPrompt = App.me().getNoPrompt();
					if (noPrompt == 0) {
						showAlertDialog(msg);
						// countdown was set to 4 just above, so the worker thread always starts
						// here and locks the buttons until it resets.
						if (countdown > 0) {
							new Thread(new ClassCut()).start();
						}
					}
				}
			}
			else if (requestCode == 0x349) {
				if (resultCode == RESULT_OK) {
					String orderid = data.getStringExtra("order_id");
					boolean orderFlag = data.getBooleanExtra("orderFlag", false);
					Intent intent = new Intent();
					intent.putExtra("order_id", orderid);
					intent.putExtra("orderFlag", orderFlag);
					setResult(RESULT_OK, intent);
					this.finish();
				}
			}
		}
		else {
			// After a successful login, a type-1 user reloads the list directly; action is not
			// reset, so the response is handled under the value the last refresh set.
			if (requestCode == LoginActivity.REQUEST_CODE) {
				if (resultCode == RESULT_OK) {
					User user = App.me().getLoginUser();
					if (user != null && user.getType() == 1) {
						bookkingApi
								.expertiseList(App.me().getLoginUser().getUuid());
					}
					else {
						// Any other logged-in state, including no user, ends this screen with OK.
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						this.finish();
					}
				}
			}
		}
	}

	public void showAlertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_normal_layou,
				null);
		TextView tv_mess = view.findViewById(R.id.message);
		tv_mess.setText(msg);
		TextView positiveButton = view
				.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buttons do nothing until ClassCut has finished and set countdown back to 4. Because
				// the dialog is not cancelable, it cannot be closed during the countdown.
				if (countdown >= 4) {
					// Setting noPrompt to 1 stops later failed-booking results from showing this
					// dialog again.
					App.me().setNoPrompt(1);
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
		// Stored in a field because ClassCut rewrites this button's text from the worker thread
		// through the handler.
		negativeButton = view.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(new OnClickListener() {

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
		builder.setView(view);
		dialog = builder.create();
		// Not cancelable, so back presses and outside taps cannot close the dialog; only the two
		// buttons can.
		dialog.setCancelable(false);
		dialog.show();
	}

	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Returns true for the first BACK event, which consumes it; repeats and other keys are
			// not consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				return true;
			}
			else {
				return false;
			}
		}
	};

	/**
	 * 预约内容的切换
	 * 
	 * @param stat
	 */
	private void booking_btnset(int stat) {
		// status is stored before rush so that rush picks the matching cached list.
		status = stat;
		switch (status) {
		case 0:
			/**
			 * 表示点中项目预约状态
			 */
			projectList.setBackgroundResource(R.drawable.press_down1);
			fastbooking.setBackgroundResource(R.drawable.corners_bg);
			break;
		case 1:
			/**
			 * 表示点中快速预约状态
			 */
			projectList.setBackgroundResource(R.drawable.corners_bg1);
			fastbooking.setBackgroundResource(R.drawable.press_down);
			break;

		default:
			break;
		}
		// Switching tabs only redraws from the cached lists; it sends no request.
		rush();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Uses the library's default test, which allows a pull only when the content cannot scroll
		// further up.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
				header);
	}

	/**
	 * Sets action before the request so onSuccess knows which branch to take; with no user, two
	 * list requests are sent and the later one's response is handled under action 2.
	 */
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		User user = App.me().getLoginUser();
		if (user != null) {
			action = 1;
			bookkingApi.expertiseList(App.me().getLoginUser().getUuid());
		}
		else {
			action = 2;
			bookkingApi.expertiseList("");
			bookkingApi.book_nouuid();
		}
	}

	/**
	 * HttpUtil subclass whose send calls end in onSuccess; it reads and writes the activity's
	 * fields directly.
	 */
	private class BookkingApi extends HttpUtil {

		private BookkingApi(Context c) {
			super(c);
		}

		private void expertiseList(String uuid) {
			// Posts the user's uuid as the "uuid" parameter; onRefreshBegin passes "" when nobody
			// is logged in.
			send(HttpMethod.POST, "custom/expertiseList.xhtml", "uuid", uuid);
		}

		private void book_nouuid() {
			// Posts to the same endpoint with no parameters.
			send(HttpMethod.POST, "custom/expertiseList.xhtml");
		}

		@Override
		public void onSuccess(final ApiMsg apiMsg) {
			// resultInfo holds the JSON text with expertise_list, patient_list and an optional
			// coupon object.
			String info = apiMsg.getResultInfo();
			switch (action) {
			case 1:
				// Both action branches parse the response the same way.
				if (apiMsg.isSuccess()) {
					JSONArray ja;
					JSONArray jb;
					try {
						// If either array is missing, the JSONException skips the whole parse and
						// leaves both caches as they were; a bad element partway through leaves
						// the lists partly filled.
						JSONObject jsonObect = new JSONObject(info);
						ja = jsonObect.getJSONArray("expertise_list");
						jb = jsonObect.getJSONArray("patient_list");
						// The coupon sits in its own try, so a missing coupon resets the coupon
						// fields without stopping the list parse.
						try {
							JSONObject coupon = jsonObect
									.getJSONObject("coupon");
							couponid = coupon.getString("coupon_id");
							couponmon = coupon.getDouble("coupon_price");
						} catch (Exception e) {
							couponid = "";
							couponmon = 0.0;
						}
						// Lists are reused and cleared, so each refresh replaces entries instead
						// of appending to them.
						if (projectItems == null) {
							projectItems = new ArrayList<Book>();
						}
						else {
							projectItems.clear();
						}
						if (fastItems == null) {
							fastItems = new ArrayList<Book>();
						}
						else {
							fastItems.clear();
						}
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jia = ja.getJSONObject(i);
							// Project entries fill only name, id, logo and brief; the fast-booking
							// fields are empty strings and the expertise array is null.
							projectItems.add(new Book(jia
									.getString("expertise_name"), jia
									.getString("expertise_id"), jia
									.getString("expertise_logo"), jia
									.getString("expertise_brief"), "", "",
									"", "", "", "", "", null));
						}
						for (int i = 0; i < jb.length(); i++) {
							JSONObject jib = jb.getJSONObject(i);
							// Fast entries leave the four project fields empty and carry the
							// patient's data, including its patient_expertise_list array.
							fastItems.add(new Book("", "", "", "", jib
									.getString("patient_exp_name"), jib
									.getString("book_date"), jib
									.getString("patient_id"), jib
									.getString("order_id"), jib
									.getString("book_time"), jib
									.getString("patient_exp_logo"), jib
									.getString("patient_name"), jib
									.getJSONArray("patient_expertise_list")));
						}
					} catch (JSONException e) {
						Log.e("reg", "err", e);
					}
				}
				else {
					App.me().toast(apiMsg.getMessage());
				}
				// Runs one second later whether or not the request succeeded, so the refresh
				// header always closes and the list redraws from whatever the caches hold.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						rush();
						pull.refreshComplete();
					}
				}, 1000);
				break;
			// Same parsing as action 1.
			case 2:
				if (apiMsg.isSuccess()) {
					JSONArray ja;
					JSONArray jb;
					try {
						JSONObject jsonObect = new JSONObject(info);
						ja = jsonObect.getJSONArray("expertise_list");
						jb = jsonObect.getJSONArray("patient_list");
						try {
							JSONObject coupon = jsonObect
									.getJSONObject("coupon");
							couponid = coupon.getString("coupon_id");
							couponmon = coupon.getDouble("coupon_price");
						} catch (Exception e) {
							couponid = "";
							couponmon = 0.0;
						}
						if (projectItems == null) {
							projectItems = new ArrayList<Book>();
						}
						else {
							projectItems.clear();
						}
						if (fastItems == null) {
							fastItems = new ArrayList<Book>();
						}
						else {
							fastItems.clear();
						}
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jia = ja.getJSONObject(i);
							projectItems.add(new Book(jia
									.getString("expertise_name"), jia
									.getString("expertise_id"), jia
									.getString("expertise_logo"), jia
									.getString("expertise_brief"), "", "",
									"", "", "", "", "", null));
						}
						for (int i = 0; i < jb.length(); i++) {
							JSONObject jib = jb.getJSONObject(i);
							fastItems.add(new Book("", "", "", "", jib
									.getString("patient_exp_name"), jib
									.getString("book_date"), jib
									.getString("patient_id"), jib
									.getString("order_id"), jib
									.getString("book_time"), jib
									.getString("patient_exp_logo"), jib
									.getString("patient_name"), jib
									.getJSONArray("patient_expertise_list")));
						}
					} catch (JSONException e) {
						Log.e("reg", "err", e);
					}
				}
				else {
					App.me().toast(apiMsg.getMessage());
				}
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						rush();
						pull.refreshComplete();
					}
				}, 1000);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Rebuilds items from the cached lists without a network call: status 0 shows projectItems and
	 * status 1 shows fastItems. If fastItems is still null, the list stays empty and text_no is left
	 * unchanged.
	 */
	private void rush() {
		items.clear();
		if (status == 0) {
			if (projectItems != null) {
				items.addAll(projectItems);
			}
			// Project mode always hides the empty-state text, even when the list is empty.
			text_no.setVisibility(View.GONE);
		}
		else {
			if (fastItems != null) {
				items.addAll(fastItems);
				User user = App.me().getLoginUser();
				// An empty fast list either opens login for a result (no user) or shows a message
				// that fast booking needs a patient with an earlier order.
				if (items.size() == 0) {
					text_no.setVisibility(View.VISIBLE);
					if (user == null) {
						Intent logIntent = new Intent(this,
								LoginActivity.class);
						startActivityForResult(logIntent, LoginActivity.REQUEST_CODE);
					}
					else {
						text_no.setText("快速预约只适用于已经下过订单的被服务人");
					}
				}
				else {
					text_no.setVisibility(View.GONE);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	class ProjectAdaper extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts come from items, so rows change only after rush refills it and calls
			// notifyDataSetChanged.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions and are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			holder hold;
			// View holder pattern: child views are looked up once per inflated row and reused
			// through the tag.
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_book_item, null);

				hold = new holder();
				hold.prolay = convertView
						.findViewById(R.id.book_item_prolay);
				hold.protext = convertView
						.findViewById(R.id.book_item_protext);
				hold.fastlay = convertView
						.findViewById(R.id.book_item_fastlay);
				hold.fastname = convertView
						.findViewById(R.id.book_item_fast_name);
				hold.fastpro = convertView
						.findViewById(R.id.book_item_fast_ProjcetName);
				hold.fasttime = convertView
						.findViewById(R.id.book_item_fast_booktime);
				hold.book_itme_detailed = convertView
						.findViewById(R.id.book_itme_detailed);
				hold.img = convertView
						.findViewById(R.id.book_item_head);
				hold.book_item_picture = convertView
						.findViewById(R.id.book_item_picture);

				convertView.setTag(hold);
			}
			else {
				hold = (holder) convertView.getTag();
			}
			Book book = items.get(position);

			// Both sets of fields are filled for every row; the status check below decides which
			// layout is visible.
			hold.protext.setText(book.getExpName());
			// Date plus a time-of-day label, for example a book_time of "2" appends "下午".
			hold.fasttime.setText(book.getBookDate()
					+ gettime(book.getBookTime()));
			hold.fastpro.setText(book.getExpertiseName());
			hold.book_itme_detailed.setText(book.getExpertise_brief());
			hold.fastname.setText(book.getPatientName());
			// A null URL skips the image load for that row.
			String url = HttpUtil.getImageUrl(book.getExpertiseLogo());
			if (url != null) {
				Picasso.with(App.me())
						.load(url)
						.fit()
						.placeholder(R.drawable.ic_launcher)
						.into(hold.img);
			}
			String expLogoUrl = HttpUtil.getImageUrl(book.getExpLogo());
			if (expLogoUrl != null) {
				Picasso.with(App.me())
						.load(expLogoUrl)
						.fit()
						.placeholder(R.drawable.ic_launcher)
						.into(hold.book_item_picture);
			}
			// Reads the activity's current status, so rows redrawn after a tab switch change
			// layout.
			if (status == 0) {
				hold.prolay.setVisibility(RelativeLayout.VISIBLE);
				hold.fastlay.setVisibility(RelativeLayout.GONE);
			}
			else {
				hold.prolay.setVisibility(RelativeLayout.GONE);
				hold.fastlay.setVisibility(RelativeLayout.VISIBLE);
			}
			return convertView;
		}

		class holder {
			RelativeLayout prolay;
			TextView protext;
			RelativeLayout fastlay;
			TextView fastname;
			TextView fastpro;
			TextView fasttime;
			TextView book_itme_detailed;
			ImageView img;
			ImageView book_item_picture;
		}
	}

	/**
	 * Treats pro as an index into projectItems. A non-numeric value, an out-of-range index or an empty
	 * list gives "其他".
	 */
	private String getproname(String pro) {
		String prostring = "其他";
		try {
			int pro_id = Integer.parseInt(pro);
			if (projectItems != null && projectItems.size() > 0) {
				// An index past the end throws, which the catch turns into the default name.
				Book b = projectItems.get(pro_id);
				prostring = b.getExpName();
			}
		} catch (Exception e) {
			return prostring;
		}
		return prostring;
	}

	/**
	 * Maps "1", "2" and "3" to time-of-day labels; any other value gives "", and a null input
	 * throws inside the try and also gives "".
	 */
	private String gettime(String s) {
		String timestring = "";
		try {
			if (s.equals("1")) {
				timestring = "上午";
			}
			else if (s.equals("2")) {
				timestring = "下午";
			}
			else if (s.equals("3")) {
				timestring = "晚上";
			}
		} catch (Exception e) {
			return timestring;
		}
		return timestring;
	}

	/**
	 * Runs on a worker thread; text changes are posted to the main-thread handler. With countdown = 4 the
	 * loop runs four times about a second apart, then the button reads "确定" and countdown returns to 4.
	 * The posted text reads countdown when it runs, not when it was posted.
	 */
	class ClassCut implements Runnable {

		@Override
		public void run() {
			// If counting is false or countdown is already 0, the countdown is skipped and only the reset
			// below runs.
			if (counting && countdown > 0) {
				// countdown is decremented before the post, so the first posted text shows at most
				// 3 when starting from 4.
				while (countdown > 0) {
					countdown = countdown - 1;
					handler.post(new Runnable() {

						@Override
						public void run() {
							time = "倒计时(" + countdown + ")";
							negativeButton.setText(time);
						}
					});
					try {
						// An interrupt is only logged; the loop goes on until countdown reaches 0.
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
			// Resetting to 4 is what makes the dialog buttons respond again.
			countdown = 4;
		}
	}
}
