/*
 * Shows the follow-up comments of one order and lets the user add one. onCreate closes the screen
 * at once when no user is logged in or no order id was passed; otherwise it binds a CommentListApi
 * to the uuid and order id, and a posted autoRefresh starts the first load. Each pull calls
 * refresh(); the reply is parsed into AddAppend items that replace the adapter's contents, and
 * onFinished closes the refresh header. Adding goes through CustomAddAppendActivity, and its
 * RESULT_OK triggers another automatic refresh.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.AddAppend;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.adapter.CustomAppendListAdapter;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomAppendListActivity extends Activity implements View.OnClickListener, PtrHandler {
    public static final String REQUEST_ORDER_ID = "orderId";

    private String orderId;
    private PullToRefreshLayout pull;
    private ListView list;
    private CommentListApi commentListApi;
    private TextView text_No;
    private CustomAppendListAdapter adapter;
    /**
     * Reused buffer of parsed comments. It is created on the first successful reply and cleared on
     * later ones.
     */
    private ArrayList<AddAppend> add;
    private Button add_btn;
    private ImageView back;

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);
        add_btn = findViewById(R.id.add_btn);

    }

    private void initViews() {
        back.setOnClickListener(this);
        add_btn.setOnClickListener(this);

        pull.setPtrHandler(this);
        // The empty-state text sits in a list header, so it scrolls with the list and still shows
        // when the adapter holds nothing.
        View header_view = View.inflate(this, R.layout.layout_log_list_header, null);
        text_No = header_view.findViewById(R.id.text_No);
        list.addHeaderView(header_view);
        list.setAdapter(adapter = new CustomAppendListAdapter(this));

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
        orderId = intent.getStringExtra(REQUEST_ORDER_ID);

        User user = App.me().getLoginUser();
        // This check runs before setContentView, so the screen closes without building views; the
        // return keeps the null user or order id from being used.
        if (user == null || orderId == null) {
            finish();
            return;
        }
        // The uuid and order id are fixed for the life of this screen, and every refresh sends the
        // same pair.
        commentListApi = new CommentListApi(user.getUuid(), orderId);
        setContentView(R.layout.activity_addpend_list);
        assignViews();
        initViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.add_btn:
                add_btn();
                break;
        }
    }

    private void add_btn() {
        Intent intent = new Intent(this, CustomAddAppendActivity.class);
        intent.putExtra(CustomAddAppendActivity.REQUEST_ORDER_ID, orderId);
        startActivityForResult(intent, CustomAddAppendActivity.REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful add from the screen opened by add_btn reloads the list. Leaving that
        // screen with back returns the default canceled result, and the list stays as it is.
        if (requestCode == CustomAddAppendActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            pull.post(new Runnable() {
                @Override
                public void run() {
                    pull.autoRefresh();
                }
            });
        }
    }

    @Override
    public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // Each pull sends a new request; the header stays open until onFinished.
        commentListApi.refresh();
    }

    private class CommentListApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private CommentListApi(final String uuid, final String orderId) {
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void refresh() {
            send(HttpRequest.HttpMethod.POST, "orderbill/listComment.xhtml",
                    "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(final ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String jsonArray = apiMsg.getResultInfo();
                try {
                    JSONArray array = new JSONArray(jsonArray);
                    // Each element needs content, user_name, an int type and date. A missing key
                    // throws and is caught below, and because the adapter is updated only after
                    // the loop, it then keeps its previous contents.
                    if (add == null) {
                        add = new ArrayList<AddAppend>();
                    } else {
                        add.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        add.add(new AddAppend(jsonObject.getString("content"),
                                jsonObject.getString("user_name"),
                                jsonObject.getInt("type"),
                                jsonObject.getString("date")));
                    }
                    adapter.clear();
                    adapter.addAll(add);
                } catch (Exception e) {
                    Log.e("reg", "err:", e);
                }
                // 刷新完成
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
