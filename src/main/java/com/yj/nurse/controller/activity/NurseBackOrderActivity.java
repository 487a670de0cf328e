/*
 * Lets a logged-in nurse return an order with a chosen reason and a typed description. onCreate
 * closes the screen at once when the order id extra or the logged-in user is missing. Otherwise it
 * builds the request helper before the layout, so the commit click can always use it. The chosen
 * reason is kept on the cause TextView: its label in the text and its code in the tag, and commit
 * reads both. A successful reply reports RESULT_OK and closes the screen, and the server message
 * is toasted on success and on failure.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 护士订单反馈: 选择理由并说明, 退回订单
 */
public class NurseBackOrderActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key the caller must set; without it onCreate finishes before any layout is
     * shown.
     */
    public static final String REQUEST_ORDER_ID = "orderId";

    private BackBillApi backBillApi;

    private ImageView back;
    private TextView cause;
    private FrameLayout causeFrame;
    private EditText context;
    private Button commit;
    private AlertDialog causeDialog;

    private void assignViews() {
        back = findViewById(R.id.back);
        cause = findViewById(R.id.cause);
        causeFrame = findViewById(R.id.causeFrame);
        context = findViewById(R.id.context);
        commit = findViewById(R.id.commit);
    }

    private void initViews() {
        // All three click targets share this activity's onClick, which dispatches by view id.
        for (View view : new View[]{back, causeFrame, commit}) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        String orderId = getIntent().getStringExtra(REQUEST_ORDER_ID);
        if (orderId == null || user == null) {
            finish();
            return;
        }
        backBillApi = new BackBillApi(this, user.getUuid(), orderId);
        setContentView(R.layout.activity_nurse_back_order);
        assignViews();
        initViews();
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
     * 选择反馈理由
     */
    private void cause() {
        // The dialog is built on the first tap and reused, so later taps show the same list.
        if (causeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择订单反馈理由");
            final String[] items = {"已与用户沟通", "个人原因", "其他原因"};
            // causes is parallel to items by index: picking "其他原因" (which = 2) shows that label
            // and stores the tag "0003".
            final String[] causes = {"0001", "0002", "0003"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cause.setText(items[which]);
                    cause.setTag(causes[which]);
                }
            });
            builder.setNegativeButton("返回", null);
            causeDialog = builder.create();
        }
        causeDialog.show();
    }

    private void commit() {
        // Checks the label text rather than the tag; the dialog callback sets both together, so
        // either shows whether a reason was picked.
        if (cause.getText().toString().length() == 0) {
            App.me().toast("请选择订单反馈理由");
        } else {
            String description = context.getText().toString().trim();
            if (description.length() == 0) {
                App.me().toast("请输入描述详情");
                context.requestFocus();
            } else {
                // String.valueOf turns the tag object into the code string, for example "0002".
                backBillApi.backBill(String.valueOf(cause.getTag()), description);
            }
        }
    }

    private class BackBillApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        private BackBillApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void backBill(String cause, String description) {
            send(HttpRequest.HttpMethod.POST, "nurse/backBill.xhtml",
                    "uuid", uuid, "order_id", orderId, "cause", cause, "description", description);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On failure the screen stays open so the nurse can try again.
            if (apiMsg.isSuccess()) {
                // RESULT_OK goes to the starting activity before the screen closes.
                setResult(RESULT_OK);
                hideDialog();
                finish();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }
}
