/*
 * Collects a reason and a description for cancelling or returning an order, and POSTs them with
 * the user's uuid and the order id. onCreate closes at once without a user or an order id;
 * otherwise it binds BackBillApi to both, and shows order_hint unless the passed status is "0011"
 * or "0012". The reason is picked in a dialog that puts the display text in the cause view and its
 * code in that view's tag. commit() checks both inputs before sending, and a successful reply sets
 * RESULT_OK and closes.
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 撤销、退单
 */
public class CustomBackOrderActivity extends Activity implements View.OnClickListener {
    // 请求码
    public static final int REQUEST_CODE = 667;
    // 订单id
    public static final String REQUEST_ORDER_ID = "orderId";
    // 订单状态
    public static final String REQUEST_ORDER_STATUS = "status";
    // 未使用
    public static final String REQUESTD = "d";

    private String d;
    private BackBillApi backBillApi;

    private ImageView back;
    private TextView cause;
    private FrameLayout causeFrame;
    private EditText context;
    private Button commit;
    private AlertDialog causeDialog;
    /**
     * Hint area that onCreate shows or hides by order status.
     */
    protected LinearLayout order_hint;

    private void assignViews() {
        back = findViewById(R.id.back);
        cause = findViewById(R.id.cause);
        causeFrame = findViewById(R.id.causeFrame);
        context = findViewById(R.id.context);
        commit = findViewById(R.id.commit);
        order_hint = findViewById(R.id.order_hint);
    }

    private void initViews() {
        // One listener routes all three clickable views through the switch in onClick.
        for (View view : new View[]{back, causeFrame, commit}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        Intent intent = getIntent();
        String orderId = intent.getStringExtra(REQUEST_ORDER_ID);
        String status = intent.getStringExtra(REQUEST_ORDER_STATUS);
        d = intent.getStringExtra(REQUESTD);
        // This check runs before setContentView, so a missing order id or a logged-out state
        // closes the screen without building views.
        if (orderId == null || user == null) {
            finish();
            return;
        }
        backBillApi = new BackBillApi(this, user.getUuid(), orderId);
        setContentView(R.layout.activity_back_order);
        assignViews();
        initViews();
        // Status "0011" or "0012" hides the hint; any other status shows it.
        if (status.equals("0011") || status.equals("0012")) {
            order_hint.setVisibility(View.GONE);
        } else {
            order_hint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.causeFrame:
                cause();
                break;
            case R.id.commit:
                commit();
                break;
        }
    }

    /**
     * 选择取消理由
     */
    private void cause() {
        // The dialog is built once and reused on later taps.
        if (causeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择取消退单理由");
            // items and causes are parallel arrays: choosing index which sets the label to
            // items[which] and the tag to causes[which]. For example, picking "个人原因" (index 1)
            // stores the tag "0002".
            final String[] items = {"双方已沟通", "个人原因", "其他原因"};
            final String[] causes = {"0001", "0002", "0003"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cause.setText(items[which]);
                    cause.setTag(causes[which]);
                }
            });
            // The negative button has no listener, so it only closes the dialog and keeps the
            // previous choice.
            builder.setNegativeButton("返回", null);
            causeDialog = builder.create();
        }
        causeDialog.show();
    }

    /**
     * 撤销，退单
     */
    private void commit() {
        String causeText = cause.getText().toString();
        // The dialog sets the label and the tag together, so a non-empty label means the tag read
        // below is the code for that label.
        if (causeText.length() == 0) {
            App.me().toast("请选择取消订单理由");
        } else {
            // The description is trimmed, so input made only of spaces is rejected.
            String description = context.getText().toString().trim();
            if (description.length() == 0) {
                App.me().toast("请输入描述详情");
                context.requestFocus();
            } else {
                // String.valueOf turns the tag object into the reason code string that is sent.
                backBillApi.backBill(String.valueOf(cause.getTag()), description);
            }
        }
    }

    private class BackBillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private BackBillApi(final Context me, final String uuid, final String orderId) {
            super(me);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void backBill(String cause, String description) {
            send(HttpRequest.HttpMethod.POST, "custom/backBill.xhtml",
                    "uuid", uuid,
                    "order_id", orderId,
                    "cause", cause,
                    "description", description);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On success, RESULT_OK is set and HttpUtil's hideDialog runs before the screen
            // closes. The server message is toasted whether or not the request succeeded.
            if (apiMsg.isSuccess()) {
                Intent data = new Intent();
                data.putExtra("id", "id");// 这里没用
                setResult(RESULT_OK);
                hideDialog();
                finish();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }
}
