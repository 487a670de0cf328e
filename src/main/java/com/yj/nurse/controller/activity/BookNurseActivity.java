/*
 * Books a nurse for an existing order on behalf of the logged-in user, using ids, dates, a time
 * slot and a map type taken from the launching intent. onCreate builds OrderNurseApi before the
 * layout is set, then fills the date and slot views; when map type is 1 the next date replaces the
 * book date, and a non-null next-time string limits the slots offered in a picker dialog. The
 * chosen slot lives as the Integer tag on the time view, which submit sends to the server. A
 * successful reply sets RESULT_OK and closes the screen.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import java.util.LinkedHashMap;

public class BookNurseActivity extends Activity implements View.OnClickListener {

	public static final int REQUEST_CODE = 0x1ab;

	/**
	 * Extra keys read in onCreate: the nurse and order ids are required, book time defaults to 0
	 * and map type defaults to 3 when absent.
	 */
	public static final String REQUEST_NURSE_ID = "nurseId";
	public static final String REQUEST_ORDER_ID = "orderId";
	public static final String REQUEST_BOOK_DATE = "bookDate";
	public static final String REQUEST_NEXT_DATE = "nextDate";
	public static final String REQUEST_NEXT_TIME = "nextTime";
	public static final String REQUEST_BOOK_TIME = "bookTime";
	public static final String REQUEST_MAP_TYPE = "mapType";

	private ImageView back;
	private TextView date;
	private TextView time;
	private ImageView selectTime;
	private Button submit;

	private OrderNurseApi orderNurseApi;
	private AlertDialog timeDialog;

	private void assignViews() {
		back = findViewById(R.id.back);
		date = findViewById(R.id.date);
		time = findViewById(R.id.time);
		selectTime = findViewById(R.id.selectTime);
		submit = findViewById(R.id.submit);
	}

	/**
	 * Slot codes 1, 2 and 3 get their labels; any other code, such as the default 0, keeps the
	 * layout's text, but the tag is still set, so 0 would be submitted unless initTime replaces
	 * it.
	 */
	private void initViews(String bookDate, int bookTime) {
		back.setOnClickListener(this);
		time.setOnClickListener(this);
		submit.setOnClickListener(this);

		date.setText(bookDate);
		switch (bookTime) {
			case 1:
				time.setText("上午");
				break;
			case 2:
				time.setText("下午");
				break;
			case 3:
				time.setText("晚上");
				break;
		}
		time.setTag(bookTime);

	}

	/**
	 * Builds the slot choices from the digits found in nextTime, e.g. "13" offers slots 1 and 3 in
	 * that order; a string containing none of them offers all three.
	 */
	private void initTime(String nextTime, int bookTime) {
		LinkedHashMap<Integer, String> timeMap = new LinkedHashMap<>();
		if (nextTime.contains("1"))
			timeMap.put(1, "上午");
		if (nextTime.contains("2"))
			timeMap.put(2, "下午");
		if (nextTime.contains("3"))
			timeMap.put(3, "晚上");

		if (timeMap.isEmpty()) {
			timeMap.put(1, "上午");
			timeMap.put(2, "下午");
			timeMap.put(3, "晚上");
		}

		// The LinkedHashMap keeps insertion order, so times[i] and items[i] match dialog position
		// i.
		final Integer[] times = new Integer[timeMap.size()];
		final String[] items = new String[timeMap.size()];
		timeMap.keySet().toArray(times);
		timeMap.values().toArray(items);

		// Preselects the first offered slot when the incoming one is not offered, e.g. bookTime 2
		// with nextTime "13" shows slot 1.
		if (!timeMap.containsKey(bookTime)) {
			time.setText(items[0]);
			time.setTag(times[0]);
		}

		// The picker icon and dialog exist only on this path; otherwise timeDialog stays null and
		// tapping the time does nothing.
		selectTime.setVisibility(View.VISIBLE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择预约时间");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				time.setText(items[which]);
				time.setTag(times[which]);
			}
		});
		builder.setNegativeButton("返回", null);
		timeDialog = builder.create();
	}

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();

		final User user = App.me().getLoginUser();
		final String nurseId = intent.getStringExtra(REQUEST_NURSE_ID);
		final String orderId = intent.getStringExtra(REQUEST_ORDER_ID);

		final String bookDate = intent.getStringExtra(REQUEST_BOOK_DATE);
		final int bookTime = intent.getIntExtra(REQUEST_BOOK_TIME, 0);

		final String nextDate = intent.getStringExtra(REQUEST_NEXT_DATE);
		final String nextTime = intent.getStringExtra(REQUEST_NEXT_TIME);

		final int maptype = intent.getIntExtra(REQUEST_MAP_TYPE, 3);

		// Closes before any layout is set, so the view fields stay null on this path.
		if (user == null || nurseId == null || orderId == null) {
			finish();
			return;
		}

		// With map type 1 the next date is posted as book_date, the same date shown in initViews.
		orderNurseApi = new OrderNurseApi(this, user.getUuid(), nurseId, orderId,
				( (maptype == 1) ? nextDate : bookDate ),
				maptype);

		setContentView(R.layout.activity_book_nurse);
		assignViews();
		initViews(( (maptype == 1) ? nextDate : bookDate ), bookTime);

		// Needs assignViews to have run, since it writes to time and selectTime.
		if (maptype == 1 && nextTime != null)
			initTime(nextTime, bookTime);
	}

	@Override
	public void onClick(
			View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.time:
				time();
				break;
			case R.id.submit:
				submit();
				break;
		}
	}

	private void time() {
		// 选择预约时间
		if (timeDialog != null)
			timeDialog.show();
	}

	private void submit() {
		// 确认预约护士
		if (time.getTag() == null) {
			App.me().toast("请选择预约时间");
			return;
		}

		if (orderNurseApi != null) {
			// The Integer tag is unboxed to the int slot code sent as book_time.
			orderNurseApi.orderNurse((Integer) time.getTag());
		}
	}

	private class OrderNurseApi extends HttpUtil {

		private final String uuid;
		private final String nurseId;
		private final String orderId;
		private final String bookDate;
		private final int maptype;

		private OrderNurseApi(
				Context context,
				String uuid,
				String nurseId,
				String orderId,
				String bookDate,
				int maptype) {
			super(context);
			this.uuid = uuid;
			this.nurseId = nurseId;
			this.orderId = orderId;
			this.bookDate = bookDate;
			this.maptype = maptype;
		}

		/**
		 * Posts the fields captured at construction plus the slot chosen at submit time.
		 */
		private void orderNurse(int bookTime) {
			send(HttpRequest.HttpMethod.POST, "custom/orderNurse.xhtml",
					"uuid", uuid,
					"nurse_id", nurseId,
					"order_id", orderId,
					"book_date", bookDate,
					"book_time", bookTime,
					"maptype", maptype);
		}

		@Override
		public void onSuccess(
				ApiMsg apiMsg) {
			// On failure the screen stays open so the user can retry; the server message is
			// toasted in both cases.
			if (apiMsg.isSuccess()) {
				BookNurseActivity.this.setResult(RESULT_OK);
				hideDialog();

				BookNurseActivity.this.finish();
			}
			App.me().toast(apiMsg.getMessage());
		}
	}
}
