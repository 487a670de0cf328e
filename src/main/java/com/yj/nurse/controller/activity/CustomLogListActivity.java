/*
 * Lists one order's nursing log records in a pull-to-refresh list, with the order's name and phone
 * shown above it. The launching intent supplies status, order id, phone and name extras. Status is
 * parsed as an integer, and its string is also passed to CustomLogListAdapter. A missing order id
 * or login closes the screen. Each refresh, first triggered automatically after layout, posts to
 * the nurse log endpoint with type 0 and replaces the adapter contents with the parsed NurseLog
 * list, toggling an empty-state label in the list header.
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
import com.yj.nurse.ui.adapter.CustomLogListAdapter;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class CustomLogListActivity extends Activity implements View.OnClickListener,
        PtrHandler {

    /**
     * Intent extra keys read in onCreate; the status extra must hold a decimal integer string.
     */
    public static final String REQUEST_ORDER_ID = "orderId";
    public static final String REQUEST_ORDER_STATUS = "status";
    public static final String REQUEST_ORDER_ACCOUNTSTATUS = "accountStatus";
    public static final String REQUEST_ORDER_NAME = "name";
    public static final String REQUEST_ORDER_PHONE = "phone";

    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;
    private String status;
    private int state;
    private TextView name, date, information;
    private TextView text_No;

    private NurseLogApi nurseLogApi;
    private CustomLogListAdapter adapter;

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
        View view = View.inflate(this, R.layout.layout_log_list_header, null);
        text_No = view.findViewById(R.id.text_No);
        list.addHeaderView(view);
        // status is read in onCreate before initViews runs, so the adapter receives the intent
        // value.
        list.setAdapter(adapter = new CustomLogListAdapter(this, status, 0));
        // Posted so autoRefresh runs after layout. It calls onRefreshBegin, which sends the first
        // request.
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
        status = intent.getStringExtra(REQUEST_ORDER_STATUS);
        // This runs before the login and order id checks, so a missing or non-numeric status
        // throws NumberFormatException instead of finishing.
        state = Integer.valueOf(status);
        String orderId = intent.getStringExtra(REQUEST_ORDER_ID);
        String phone = intent.getStringExtra(REQUEST_ORDER_PHONE);
        String order_name = intent.getStringExtra(REQUEST_ORDER_NAME);
        User user = App.me().getLoginUser();
        if (user == null || orderId == null) {
            finish();
            return;
        }
        nurseLogApi = new NurseLogApi(user.getUuid(), orderId);
        setContentView(R.layout.activity_log_list);
        assignViews();
        initViews();
        // Set after assignViews has found these views. The phone is written into the date view
        // under its own label.
        name.setText("名字：" + order_name);
        date.setText("电话：" + phone);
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

        private NurseLogApi(String uuid, String orderId) {
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void refresh() {
            // Type 0 selects this log, while CustomEstimateActivity sends 1 to the same endpoint.
            send(HttpRequest.HttpMethod.POST, "custom/nurseLog.xhtml",
                    "uuid", uuid,
                    "order_id", orderId,
                    "type", 0);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String result = apiMsg.getResultInfo();
                // Here the result is the array itself, unlike the estimate screen, whose array
                // sits inside an object.
                List<NurseLog> nurseLog = JSON.parseArray(result, NurseLog.class);
                // If parsing yields null, the old rows are kept and the empty label follows the
                // previous contents. A non-null empty list clears them and shows the label.
                if (nurseLog != null) {
                    adapter.clear();
                    adapter.addAll(nurseLog);
                }
                if (adapter.getCount() == 0) {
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
            // Ends the pull animation from the finish hook, separately from the reply handling in
            // onSuccess.
            pull.refreshComplete();
        }
    }

}
