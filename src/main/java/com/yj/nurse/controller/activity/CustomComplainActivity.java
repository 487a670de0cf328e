/*
 * Lets a logged-in user file a complaint about one order. onCreate reads the order id from the
 * launching intent and closes at once if the id or the logged-in user is missing. Otherwise it
 * builds a CustomComplainApi bound to that user's uuid and the order. Tapping the reason row opens
 * a list dialog that writes the chosen label into the cause view and the reason's code into that
 * view's tag. commit checks both inputs and posts the code with the trimmed text, and the server
 * reply decides whether the screen closes.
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

public class CustomComplainActivity extends Activity implements View.OnClickListener {

    public static final String REQUEST_ORDER_ID = "orderId";
    private ImageView back;
    private FrameLayout causeFrame;
    private TextView cause;
    private EditText context;
    private Button commit;

    private CustomComplainApi customComplainApi;
    private AlertDialog causeDialog;

    private void assignViews() {
        back = findViewById(R.id.back);
        causeFrame = findViewById(R.id.causeFrame);
        cause = findViewById(R.id.cause);
        context = findViewById(R.id.context);
        commit = findViewById(R.id.commit);
    }

    private void initViews() {
        back.setOnClickListener(this);
        causeFrame.setOnClickListener(this);
        commit.setOnClickListener(this);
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
        customComplainApi = new CustomComplainApi(this, user.getUuid(), orderId);
        setContentView(R.layout.activity_complain);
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

    private void commit() {
        String cause = this.cause.getText().toString();
        // Only the reason dialog writes this text, and it sets the tag at the same time. An empty
        // label therefore means no reason was picked, so a toast is shown and nothing is sent.
        if (cause.length() == 0) {
            App.me().toast("请选择投诉理由");
            return;
        }

        // The text is trimmed, so input made only of spaces counts as empty and moves focus back
        // to the text box.
        String context = this.context.getText().toString().trim();
        if (context.length() == 0) {
            App.me().toast("请输入投诉内容");
            this.context.requestFocus();
            return;
        }
        // Sends the code stored in the tag, not the visible label.
        customComplainApi.customComplain(String.valueOf(this.cause.getTag()), context);
    }

    private void cause() {
        // The dialog is built once and cached in causeDialog, so reopening it reuses the same
        // builder result.
        if (causeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择投诉理由");
            final String[] items = {"未按约定时间上门服务", "违反U护交易流程", "态度差", "恶意骚扰", "未按成交价格进行交易", "服务质量差", "不是护士本人上门进行服务", "其他"};
            // Matches items by index. Choosing the third entry (which = 2) sets the label to
            // items[2] and the tag to "0003".
            final String[] causes = {"0001", "0002", "0003", "0004", "0005", "0006", "0007", "0008"};
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CustomComplainActivity.this.cause.setText(items[which]);
                    CustomComplainActivity.this.cause.setTag(causes[which]);
                }
            });
            builder.setNegativeButton("返回", null);
            causeDialog = builder.create();
        }
        causeDialog.show();
    }

    private class CustomComplainApi extends HttpUtil {
        private final String uuid;

        private final String orderId;

        public CustomComplainApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        /**
         * Posts the uuid and order id fixed at construction, together with the chosen code and the
         * text, under the server's parameter names.
         */
        private void customComplain(String cause, String explaintion) {
            send(HttpRequest.HttpMethod.POST, "custom/customComplain.xhtml",
                    "uuid", uuid,
                    "order_id", orderId,
                    "cause", cause,
                    "explaintion", explaintion);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // Only a successful reply hides the progress dialog and closes the screen; on failure
            // the screen stays open for another attempt. The server message is toasted in both
            // cases.
            if (apiMsg.isSuccess()) {
                hideDialog();
                finish();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }

}
