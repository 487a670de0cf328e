/*
 * Shows the evaluation records of one order in a pull-to-refresh list. onCreate needs an order id
 * extra and a logged-in user, and closes if either is missing. It then builds a CustomApi for that
 * pair and sets up the list with a header that holds an empty-state label. A refresh starts
 * automatically once the layout is posted. Each refresh posts to the nurse log endpoint with type
 * 1, replaces the adapter contents with the parsed records and shows or hides the empty label.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Eecord;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.CustomEstimateListAdapter;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class CustomEstimateActivity extends Activity implements View.OnClickListener,
        PtrHandler {

    public static final String REQUEST_ORDER_ID = "orderId";

    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;
    private TextView text_No;

    private ArrayList<Eecord> items;
    private CustomApi customApi;
    private CustomEstimateListAdapter adapter;


    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);

    }

    private void initViews() {
        back.setOnClickListener(this);
        pull.setPtrHandler(this);
        // The header view carries text_No, so the empty-state message appears inside the list,
        // above any rows.
        View view = View.inflate(this, R.layout.layout_log_list_header, null);
        text_No = view.findViewById(R.id.text_No);
        list.addHeaderView(view);
        list.setAdapter(adapter = new CustomEstimateListAdapter(this));
        // Posted rather than called directly, so autoRefresh runs after the layout is attached. It
        // triggers onRefreshBegin, which sends the first request.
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
            return;
        }
        customApi = new CustomApi(user.getUuid(), orderId);
        setContentView(R.layout.activity_estimate_list);
        assignViews();
        initViews();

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
        // Pull-down is allowed only when the list content can no longer scroll up, which is the
        // library's default rule.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        customApi.refresh();
    }

    private class CustomApi extends HttpUtil {
        private final String uuid;

        private final String orderId;

        private CustomApi(String uuid, String orderId) {
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void refresh() {
            // Sends type 1 to this endpoint, while CustomLogListActivity sends type 0 to the same
            // endpoint.
            send(HttpRequest.HttpMethod.POST, "custom/nurseLog.xhtml",
                    "uuid", uuid,
                    "order_id", orderId,
                    "type", 1);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String result = apiMsg.getResultInfo();
                // The adapter is cleared before parsing. A reply without a nurseLog array
                // therefore leaves the list empty and the empty label shown.
                adapter.clear();
                // Here the result is an object whose nurseLog field holds the array. Each element
                // is read back as a string and mapped onto Eecord.
                JSONArray array = JSON.parseObject(result).getJSONArray("nurseLog");
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        String o = array.getString(i);
                        Eecord eecord = JSON.parseObject(o, Eecord.class);
                        adapter.add(eecord);
                    }
                }
                // Checked after filling: an array of two records hides the label, and an empty
                // array shows it.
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
            // Stops the pull animation in the finish hook rather than in onSuccess, which only
            // handles the reply content.
            pull.refreshComplete();
        }
    }

}
