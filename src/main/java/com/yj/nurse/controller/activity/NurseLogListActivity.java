/*
 * Lists the nursing log entries of one order, refreshed by pulling down the list. onCreate reads
 * the order id and status from the intent, builds NurseLogApi and wires the views. It then sets
 * the name and phone lines from the status. initViews posts autoRefresh, which calls
 * onRefreshBegin. That runs NurseLogApi.refresh, whose onSuccess replaces the adapter's entries
 * and shows or hides the empty-list text. onFinished ends the pull indicator.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.NurseLog;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.NurseLogListAdapter;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class NurseLogListActivity extends Activity implements View.OnClickListener, PtrHandler {

	/**
	 * Intent extra keys read in onCreate.
	 */
	public static final String REQUEST_ORDER_ID = "orderId";
	public static final String REQUEST_ORDER_STATUS = "status";
	public static final String REQUEST_ORDER_PHONE = "phone";
	public static final String REQUEST_ORDER_NAME = "name";

	private ImageView back;//返回

	private PullToRefreshLayout pull;//刷新控件

	private ListView list;//条列表view

	private NurseLogApi nurseLogApi;//护理记录
	private NurseLogListAdapter adapter;//护理记录条列表adapter

	private TextView name;//名字
	private TextView text_No;
	private TextView date;//电话
	private TextView information;//信息
	/**
	 * Raw status extra, handed to the adapter as given.
	 */
	private String status;
	private int state;
	private NurseLog item;//当前护理记录条目

	/**
	 * text_No is not found here, because it lives in the list header created in initViews.
	 */
	private void assignViews() {

		back = findViewById(R.id.back);
		pull = findViewById(R.id.pull);
		list = findViewById(R.id.list);
		name = findViewById(R.id.name);
		date = findViewById(R.id.date);
		information = findViewById(R.id.information);
	}

	private void initViews() {

		back.setOnClickListener(this);

		pull.setPtrHandler(this);

		// The header is inflated without a parent and added before the adapter is set. It carries
		// text_No, the empty-list message.
		View view = View.inflate(this, R.layout.layout_log_list_header, null);
		text_No = view.findViewById(R.id.text_No);
		list.addHeaderView(view);
		list.setAdapter(adapter = new NurseLogListAdapter(this, status, 0));

		// Posting delays autoRefresh until the layout is attached, and it then triggers
		// onRefreshBegin for the first load.
		pull.post(new Runnable() {
			@Override
			public void run() {
				pull.autoRefresh();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String orderId = intent.getStringExtra(REQUEST_ORDER_ID);
		status = intent.getStringExtra(REQUEST_ORDER_STATUS);
		// The status extra must be a numeric string, because it is parsed before the user and
		// orderId check.
		state = Integer.valueOf(status);
		String order_phone=intent.getStringExtra(REQUEST_ORDER_PHONE);
		String order_name=intent.getStringExtra(REQUEST_ORDER_NAME);
		User user = App.me().getLoginUser();
		if (user == null || orderId == null) {
			finish();
		} else {
			nurseLogApi =new NurseLogApi(user.getUuid(), orderId);
			setContentView(R.layout.activity_log_list);
			assignViews();
			initViews();
			// Statuses 0, 1, 2 and 7 show only the name. Any other status also shows the phone, in
			// the date view.
			if (state==0||state==1||state==2||state==7){
				name.setText("名字："+order_name);
			}else {
				name.setText("名字："+order_name);
				date.setText("电话："+order_phone);
			}

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.back:
				finish();
				break;
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
		nurseLogApi.refresh();
	}

	private class NurseLogApi extends HttpUtil {
		private final String uuid;
		private final String orderId;

		private NurseLogApi(String uuid, String orderId) {//护理记录接口构造函数
			this.uuid = uuid;
			this.orderId = orderId;
		}

		private void refresh() {//刷新函数
			send(HttpRequest.HttpMethod.POST, "nurse/nurseLogList.xhtml",
					"uuid", uuid, "order_id", orderId, "type", 0);
		}

		@Override
		public void onSuccess(ApiMsg apiMsg) {
			if (apiMsg.isSuccess()) {//是否成功
				List<NurseLog> nurseLogs = JSON.parseArray(apiMsg.getResultInfo(), NurseLog.class);//NurseLog类型
				// A null parse result leaves the old entries in place. The empty text then depends
				// on the adapter count, not on this response alone.
				if (nurseLogs != null) {
					adapter.clear();
					adapter.addAll(nurseLogs);
				}
				if (adapter.getCount() == 0) {//如果是0
					text_No.setVisibility(View.VISIBLE);
					text_No.setText("暂无历史护理记录");
				} else {
					text_No.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			} else {
				App.me().toast(apiMsg.getMessage());
			}
		}

		@Override
		public void onFinished() {
			pull.refreshComplete();
		}
	}
}
