/*
 * Shows one order of the logged-in user. BillInfoApi loads it by a POST when the screen opens, and
 * again whenever a screen started from here returns RESULT_OK. The response fills the service
 * name, a "+"-joined list of sub-items and the total. It is then parsed into a CustomOrder, which
 * initOrderInfo stores in the order field and uses to fill the views and decide which actions are
 * visible. Action taps are ignored until that first load has stored the order, and each action
 * opens another screen with the order id and, where needed, status, nurse or booking data.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.CustomOrder;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户的订单详情 ("order_id"): 订单状态、被服务人、护士、时间、费用、评价, 及订单状态允许的操作:
 * 取消、评价、追评、护理日志、评估记录、投诉、医嘱。操作成功回来后重新加载, 并 setResult(RESULT_OK) 让列表刷新
 */
public class CustomOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Callers must use this extra name; without it, or without a login, the activity finishes at
     * once.
     */
    public static final String REQUEST_ORDER_ID = "order_id";

    private ImageView back;
    private TextView orderNumber;
    private TextView orderStatus;
    private TextView patientName;
    private TextView bookTime;
    private TextView exp_project;
    private TextView exp_plans;
    private TextView exp_money;
    private LinearLayout nurseFrame;
    private TextView nurseName;
    private TextView nursePhone;
    private LinearLayout commentFrame;
    private RatingBar star;
    private TextView comment;
    private TextView on_time;
    private TextView expertise_sorce;
    private TextView service_attitude;
    private TextView cancel;
    private TextView reply;
    private TextView append;
    private TextView log;
    private TextView estimate;
    private TextView complain;
    private TextView advice;
    private TextView book_nurse;

    private BillInfoApi billInfoApi;
    /**
     * Null until the first successful load, which onClick relies on to ignore action taps before
     * data arrives.
     */
    private CustomOrder order;

    private void assignViews() {
        back = findViewById(R.id.back);
        orderNumber = findViewById(R.id.orderNumber);
        orderStatus = findViewById(R.id.orderStatus);
        patientName = findViewById(R.id.patientName);
        bookTime = findViewById(R.id.bookTime);
        exp_project = findViewById(R.id.exp_project);
        exp_plans = findViewById(R.id.exp_plans);
        exp_money = findViewById(R.id.exp_money);
        nurseFrame = findViewById(R.id.nurseFrame);
        nurseName = findViewById(R.id.nurseName);
        nursePhone = findViewById(R.id.nursePhone);
        commentFrame = findViewById(R.id.commentFrame);
        star = findViewById(R.id.star);
        comment = findViewById(R.id.comment);
        on_time = findViewById(R.id.on_time);
        expertise_sorce = findViewById(R.id.expertise_sorce);
        service_attitude = findViewById(R.id.service_attitude);
        cancel = findViewById(R.id.cancel);
        reply = findViewById(R.id.reply);
        append = findViewById(R.id.append);
        log = findViewById(R.id.log);
        estimate = findViewById(R.id.estimate);
        complain = findViewById(R.id.complain);
        advice = findViewById(R.id.advice);
        book_nurse = findViewById(R.id.book_nurse);
    }

    private void initViews() {
        View[] views = {back, nursePhone, cancel, reply, append, log, estimate, complain, advice, book_nurse};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String orderId = getIntent().getStringExtra(REQUEST_ORDER_ID);
        User user = App.me().getLoginUser();
        if (orderId == null || user == null) {
            finish();
            return;
        }
        // The api keeps the uuid and order id, so reloads from onActivityResult repeat the same
        // request.
        billInfoApi = new BillInfoApi(this, user.getUuid(), orderId);
        setContentView(R.layout.activity_custom_order);
        assignViews();
        initViews();
        // Views are bound before the request because onSuccess writes to them.
        billInfoApi.billInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 取消 (667)、评价 (755) 成功: 重新加载, 列表也要刷新
        if (resultCode == RESULT_OK) {
            // Any request code counts here, so any screen started for result that returns
            // RESULT_OK, including the nurse map, reloads this order and marks the list for
            // refresh.
            setResult(RESULT_OK);
            billInfoApi.billInfo();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        // Every action needs order data, so taps before the first successful load do nothing.
        if (order == null) {
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.nursePhone://电话
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.getNurse_phone())));
                break;
            case R.id.cancel://取消订单
                intent = new Intent(this, CustomBackOrderActivity.class);
                intent.putExtra(CustomBackOrderActivity.REQUEST_ORDER_ID, order.getOrder_id());
                intent.putExtra(CustomBackOrderActivity.REQUEST_ORDER_STATUS, order.getOrderStatus());
                // Started for result, so a successful cancellation reloads this screen.
                startActivityForResult(intent, CustomBackOrderActivity.REQUEST_CODE);
                break;
            case R.id.reply://评价
                intent = new Intent(this, CommentActivity.class);
                // The literal "orderId" is the same string as CommentActivity.REQUEST_ORDER_ID.
                intent.putExtra("orderId", order.getOrder_id());
                startActivityForResult(intent, 755);
                break;
            case R.id.append://追评
                intent = new Intent(this, CustomAppendListActivity.class);
                intent.putExtra("orderId", order.getOrder_id());
                startActivity(intent);
                break;
            case R.id.log://护理日志
                intent = new Intent(this, CustomLogListActivity.class);
                intent.putExtra(CustomLogListActivity.REQUEST_ORDER_ID, order.getOrder_id());
                intent.putExtra(CustomLogListActivity.REQUEST_ORDER_STATUS, order.getOrderStatus());
                intent.putExtra(CustomLogListActivity.REQUEST_ORDER_NAME, order.getNurse_name());
                intent.putExtra(CustomLogListActivity.REQUEST_ORDER_PHONE, order.getNurse_phone());
                startActivity(intent);
                break;
            case R.id.estimate://评估记录
                intent = new Intent(this, CustomEstimateActivity.class);
                intent.putExtra(CustomEstimateActivity.REQUEST_ORDER_ID, order.getOrder_id());
                startActivity(intent);
                break;
            case R.id.complain://投诉
                intent = new Intent(this, CustomComplainActivity.class);
                intent.putExtra(CustomComplainActivity.REQUEST_ORDER_ID, order.getOrder_id());
                startActivity(intent);
                break;
            case R.id.advice://医嘱
                intent = new Intent(this, DoctorAdviceActivity.class);
                intent.putExtra("orderId", order.getOrder_id());
                startActivity(intent);
                break;
            case R.id.book_nurse://在附近护士中选择一位预约
                intent = new Intent(this, NurseMapActivity.class);
                // Coordinates are narrowed to float extras, so they must be read back as floats,
                // and they keep only float precision.
                intent.putExtra("address_lat", (float) order.getAddress_lat());
                intent.putExtra("address_lon", (float) order.getAddress_lon());
                intent.putExtra(BookNurseActivity.REQUEST_ORDER_ID, order.getOrder_id());
                intent.putExtra(BookNurseActivity.REQUEST_BOOK_DATE, order.getBook_date());
                intent.putExtra(BookNurseActivity.REQUEST_BOOK_TIME, order.getBook_time());
                startActivityForResult(intent, BookNurseActivity.REQUEST_CODE);
                break;
        }
    }

    /**
     * GONE rather than INVISIBLE, so hidden actions take no space in the layout.
     */
    private static void show(View view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    private void initOrderInfo(CustomOrder order) {
        this.order = order;
        // Both statuses arrive as strings, and an empty or null account status is treated as 0.
        int status = Integer.parseInt(order.getOrderStatus());
        int accountStatus = TextUtils.isEmpty(order.getAccountStatus()) ? 0 : Integer.parseInt(order.getAccountStatus());
        orderNumber.setText(order.getOrderNumber());
        orderStatus.setText(order.getOrderStatusText());
        patientName.setText(order.getPatient_name());
        // order_time is appended only when present, giving "date period time" instead of "date
        // period".
        if (order.getOrder_time() != null) {
            bookTime.setText(String.format("%s %s %s", order.getBook_date(), order.getBookTimeText(), order.getOrder_time()));
        } else {
            bookTime.setText(String.format("%s %s", order.getBook_date(), order.getBookTimeText()));
        }
        // 护士接单后显示护士
        show(nurseFrame, !TextUtils.isEmpty(order.getNurse_name()));
        nurseName.setText(order.getNurse_name());
        nursePhone.setText(order.getNurse_phone());
        // 用户的评价
        show(commentFrame, !TextUtils.isEmpty(order.getComment()));
        star.setRating(order.getStar());
        comment.setText(order.getComment());
        on_time.setText(order.on_time());
        expertise_sorce.setText(order.expertise_sorce());
        service_attitude.setText(order.service_attitude());

        // Statuses 0, 5 and 6 count as finished; they enable the follow-up comment and widen the
        // log, record and complaint actions.
        boolean done = status == 0 || status == 5 || status == 6;
        // Cancel shows for statuses 1, 2, 3, 11 and 12, and for 4 only while the account status is
        // 0 or 1. For example, status 4 with account status "2" hides cancel but still shows the
        // log, record and complaint actions.
        show(cancel, status == 1 || status == 2 || status == 3 || status == 11 || status == 12
                || (status == 4 && (accountStatus == 0 || accountStatus == 1)));
        // Reply depends on the server's userComment flag rather than on the status, and only the
        // value 1 shows it.
        show(reply, order.getUserComment() == 1);
        show(append, done);
        show(log, done || status == 4);
        show(estimate, done || status == 4);
        show(complain, done || status == 3 || status == 4);
        // Choosing a nurse from the map is offered only for status 1.
        show(book_nurse, status == 1);
    }

    private class BillInfoApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private BillInfoApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void billInfo() {
            send(HttpRequest.HttpMethod.POST, "custom/billInfo.xhtml", "uuid", uuid, "order_id", orderId);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) throws JSONException {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                // The same JSON is read twice: here for the service name, sub-items and total, and
                // below by fastjson into CustomOrder for everything else.
                JSONObject jsonObect = new JSONObject(resultInfo);
                JSONArray child_list = jsonObect.getJSONArray("child_list");
                StringBuffer buffer = new StringBuffer();
                // Sub-item names are joined with "+", so two children A and B give "A+B", and an
                // empty list gives empty text.
                for (int i = 0; i < child_list.length(); i++) {
                    if (buffer.length() > 0) {
                        buffer.append("+");
                    }
                    buffer.append(child_list.getJSONObject(i).getString("child_expertise_name"));
                }
                exp_project.setText(jsonObect.getString("parent_expertise_name"));
                exp_plans.setText(buffer.toString());
                // total_money is shown as sent, with "元" appended.
                exp_money.setText(jsonObect.getString("total_money") + "元");
                initOrderInfo(JSON.parseObject(resultInfo, CustomOrder.class));
            } else {
                // On failure the order field keeps its earlier value, so after a failed first load
                // every action tap is still ignored.
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
