/*
 * Lists the reviews users left on the nurse's orders, with pull-to-refresh. onCreate exits when no
 * user is logged in. Otherwise it adds a list header holding the empty label and posts an
 * autoRefresh, so the first load starts after the layout is attached. Each refresh, manual or
 * automatic, reaches onRefreshBegin, which posts the uuid. onSuccess replaces the list and toggles
 * the empty label, and onFinished stops the refresh indicator.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.Appraise;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 我的评价: 用户对护士各订单的评价
 */
public class Nurse_AppraiseActivity extends Activity implements View.OnClickListener, PtrHandler {
    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;
    private TextView text_No;
    private AppraiseAdapter adapter;
    private AppraiseApi appraiseApi;
    /**
     * Shared by onSuccess, which replaces its contents, and the adapter, which reads it.
     */
    private final List<Appraise> items = new ArrayList<Appraise>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        if (user == null) {
            finish();
            return;
        }
        // Uses HttpUtil's constructor without a context, unlike the other request helpers here.
        appraiseApi = new AppraiseApi(user.getUuid());
        setContentView(R.layout.activity_nurse_appraise);
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
        back.setOnClickListener(this);
        pull.setPtrHandler(this);
        // The empty label sits in a list header, so it stays visible even when the list has no
        // rows.
        View view = View.inflate(this, R.layout.layout_log_list_header, null);
        text_No = view.findViewById(R.id.text_No);
        list.addHeaderView(view);
        list.setAdapter(adapter = new AppraiseAdapter());
        // Posting delays the refresh until the pull layout is attached.
        pull.post(new Runnable() {
            @Override
            public void run() {
                pull.autoRefresh();
            }
        });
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
        // A pull starts a refresh only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        appraiseApi.refresh();
    }

    private class AppraiseApi extends HttpUtil {
        private final String uuid;

        private AppraiseApi(String uuid) {
            this.uuid = uuid;
        }

        private void refresh() {
            send(HttpRequest.HttpMethod.POST, "nurse/appraiseList.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                List<Appraise> appraises = JSON.parseArray(apiMsg.getResultInfo(), Appraise.class);
                // A null parse result keeps the previous items, and the empty label below reflects
                // them.
                if (appraises != null) {
                    items.clear();
                    items.addAll(appraises);
                }
                if (items.size() == 0) {
                    text_No.setVisibility(View.VISIBLE);
                    text_No.setText("暂无评价");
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
            // Stops the refresh indicator when the request ends.
            pull.refreshComplete();
        }
    }

    class AppraiseAdapter extends BaseAdapter {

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
            if (convertView == null) {
                // Reuses recycled rows; only the three text fields are rebound.
                convertView = View.inflate(Nurse_AppraiseActivity.this, R.layout.list_nurse_log_item, null);
            }
            Appraise appraise = items.get(position);
            ((TextView) convertView.findViewById(R.id.log_time)).setText(appraise.getComment_time());
            ((TextView) convertView.findViewById(R.id.log_name)).setText(appraise.getPerson_name());
            ((TextView) convertView.findViewById(R.id.log_content)).setText(appraise.getOrder_comment());
            return convertView;
        }
    }
}
