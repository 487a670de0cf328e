/*
 * Shows the logged-in nurse's income details in a pull-to-refresh list. onCreate sets up the
 * views, creates DetailApi and sends one income request if a user is logged in. The reply fills
 * the shared items list, which DetailAdapter reads directly for its count and rows. Pulling to
 * refresh sends no new request: onRefreshBegin only ends the animation and redraws the items
 * already held.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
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
import com.yj.nurse.model.Detail;
import com.yj.nurse.model.User;
import com.yj.nurse.ui.view.PullToRefreshLayout;
import com.yj.nurse.util.HttpUtil;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailListActivity extends Activity implements View.OnClickListener, PtrHandler {

    private ImageView back;
    private PullToRefreshLayout pull;
    private ListView list;

    /**
     * The activity owns this backing list and DetailAdapter keeps no copy, so changes appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Detail> items;
    private DetailAdapter adapter;
    private DetailApi detailApi;

    /**
     * Main-thread handler used to post a delayed refreshComplete.
     */
    Handler handler = new Handler();

    private void assignViews() {
        back = findViewById(R.id.back);
        pull = findViewById(R.id.pull);
        list = findViewById(R.id.list);

    }

    private void initViews() {
        back.setOnClickListener(this);
        pull.setPtrHandler(this);
        list.setDivider(null); // remove the split
        // Created before the adapter is attached, because getCount calls items.size().
        items = new ArrayList<>();
        list.setAdapter(adapter = new DetailAdapter());
        // Deferred until after layout. The automatic refresh only reaches onRefreshBegin and does
        // not make a network request.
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
        setContentView(R.layout.activity_detail_list);
        assignViews();
        initViews();
        detailApi = new DetailApi(this);
        User user = App.me().getLoginUser();
        // With no logged-in user, no request is made and the list stays empty.
        if (user != null) {
            detailApi.incomeDetail(user.getUuid());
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
    public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        // refreshComplete runs at once and again 1000 ms later through the handler. Neither path
        // fetches data; the list is only redrawn from items.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull.refreshComplete();
            }
        }, 1000);
        pull.refreshComplete();
        adapter.notifyDataSetChanged();
    }


    private class DetailApi extends HttpUtil {

        private DetailApi(Context context) {
            super(context);
        }

        private void incomeDetail(String uuid) {
            send(HttpRequest.HttpMethod.POST, "nurse/incomeDetail.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                // The list is cleared and reused rather than replaced, so the adapter keeps
                // reading the same object.
                if (items == null) {
                    items = new ArrayList<Detail>();
                } else {
                    items.clear();
                }
                JSONArray jsa;
                if (resultInfo != null) {
                    try {
                        // resultInfo must be a JSON array, and fastjson maps each element string
                        // onto Detail. A JSONException part way through leaves the items added so
                        // far in place without a redraw.
                        jsa = new JSONArray(resultInfo);
                        for (int i = 0; i < jsa.length(); i++) {
                            String o = jsa.getString(i);
                            Detail detail = JSON.parseObject(o, Detail.class);
                            items.add(detail);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Toasted for every reply, whether it succeeded or not.
            App.me().toast(apiMsg.getMessage());

        }
    }


    class DetailAdapter extends BaseAdapter {

        /**
         * Holds the most recently bound row's holder and is overwritten on each getView call.
         */
        holder h;

        class holder {
            TextView income_date, income_money, income_content;
        }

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
            // A row is inflated only when no recycled view is offered. Its three TextViews are
            // stored in a holder set as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                getLayoutInflater();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.list_nurse_detail_item, null);
                h = new holder();
                h.income_content = convertView.findViewById(R.id.income_content);
                h.income_date = convertView.findViewById(R.id.income_date);
                h.income_money = convertView.findViewById(R.id.income_money);
                convertView.setTag(h);
            } else {
                h = (holder) convertView.getTag();
            }
            Detail detail = items.get(position);
            h.income_content.setText(detail.getIncome_content());
            h.income_date.setText(detail.getIncome_date());
            // The amount gets a label prefix, while the date and content are shown as received.
            h.income_money.setText("金额：" + detail.getIncome_money());
            return convertView;
        }
    }
}
