/*
 * Shows the evaluation list for one order and loads it through pull-to-refresh. onCreate finishes
 * at once without a logged-in user or an order id; otherwise initViews adds a header holding the
 * empty-state label, sets the adapter and posts an automatic refresh. Each refresh, manual or
 * automatic, goes through onRefreshBegin to a POST request. The reply replaces the adapter
 * contents and toggles the empty label, and the request's finish callback ends the refresh
 * indicator.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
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
import com.yj.nurse.model.Estimate;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.NurseEstimateListAdapter;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

public class NurseEstimateActivity extends Activity implements View.OnClickListener, PtrHandler {
    public static final String REQUEST_ORDER_ID = "orderId";
    private NurseLogApi nurseLogApi;
    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;
    /**
     * Lives in the list header rather than the activity layout, so it is looked up from the
     * inflated header view.
     */
    private TextView text_No;
    private NurseEstimateListAdapter adapter;

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
    }

    private void initViews() {
        back.setOnClickListener(this);
        pull.setPtrHandler(this);
        View view = View.inflate(this, R.layout.layout_log_list_header, null);
        text_No = view.findViewById(R.id.text_No);
        // The header is added before setAdapter, which older ListView versions require.
        list.addHeaderView(view);
        list.setAdapter(adapter = new NurseEstimateListAdapter(this));
        // Posting defers autoRefresh to a later turn of the UI thread, after onCreate has returned
        // and the layout is in place.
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
        String orderId = getIntent().getStringExtra(REQUEST_ORDER_ID);
        User user = App.me().getLoginUser();

        if (user == null || orderId == null) {
            finish();
        } else {
            nurseLogApi = new NurseLogApi(user.getUuid(), orderId);

            setContentView(R.layout.activity_estimate_list);
            assignViews();
            initViews();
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
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        // Allows a pull only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout ptrFrameLayout) {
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
            // Sends a fixed type of 1 along with the user and the order.
            send(HttpRequest.HttpMethod.POST, "nurse/nurseLogList.xhtml", "uuid", uuid, "order_id", orderId, "type", 1);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                List<Estimate> estimates = JSON.parseArray(apiMsg.getResultInfo(), Estimate.class);
                // A null parse result leaves the previous items in place instead of clearing them.
                if (estimates != null) {
                    adapter.clear();
                    adapter.addAll(estimates);
                }
                // Checked after the update, so an empty result shows the label and any rows hide
                // it.
                if (adapter.getCount() == 0) {
                    text_No.setVisibility(View.VISIBLE);
                    text_No.setText("暂无评估");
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
