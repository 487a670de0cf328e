/*
 * Lets a logged-in nurse file a complaint against one order. onCreate closes the screen at once
 * when there is no logged-in user or no order id in the intent; otherwise it builds the request
 * helper and wires the back, reason and submit views. The reason dialog writes the chosen label
 * into the cause view's text and its matching code into that view's tag, and commit reads both
 * back before sending. A successful server reply closes the activity, and the server's message is
 * toasted either way.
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

public class NurseComplainActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key callers use to pass the order id; without it onCreate finishes immediately.
     */
    public static final String REQUEST_ORDER_ID = "orderId";
    private NurseComplainApi nurseComplainApi;
    private ImageView back;
    private FrameLayout causeFrame;
    private TextView cause;
    private EditText context;
    private Button commit;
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

        // Finishing before setContentView leaves every view field null, so no click handler is
        // ever wired for this instance.
        if (user == null || orderId == null) {
            finish();
        } else {
            nurseComplainApi = new NurseComplainApi(this, user.getUuid(), orderId);

            setContentView(R.layout.activity_complain);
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
        case R.id.causeFrame:
            cause();
            break;
        case R.id.commit:
            commit();
            break;
        }
    }

    /**
     * Checks in order: a reason label must be present, then the trimmed complaint text must be
     * non-empty. Only then is the request sent, and it carries the code stored in the tag rather
     * than the displayed label.
     */
    private void commit() {
        String causeText = cause.getText().toString();
        String contextText;
        if (causeText.length() == 0) {
            App.me().toast("请选择投诉理由");
        } else if ((contextText = context.getText().toString().trim()).length() == 0) {
            App.me().toast("请输入投诉内容");
            context.requestFocus();
        } else {
            nurseComplainApi.nurseComplain(String.valueOf(cause.getTag()), contextText);
        }
    }

    private void cause() {
        // The dialog is built once and cached, so later taps reuse it.
        if (causeDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("选择投诉理由");
            final String[] items = new String[] { "未按约定时间等待服务", "违反U护交易流程", "态度差", "恶意骚扰", "未按成交价格进行交易", "病人信息不符", "其他" };
            // Codes line up index by index with items: picking index 2 sets the third label as
            // text and "0012" as tag.
            final String[] causes = new String[] { "0010", "0011", "0012", "0013", "0014", "0015", "0016" };
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cause.setText(items[which]);
                    cause.setTag(causes[which]);
                }
            });
            // A null listener means the negative button just dismisses, leaving any earlier choice
            // unchanged.
            builder.setNegativeButton("返回", null);
            causeDialog = builder.create();
        }
        causeDialog.show();
    }

    /**
     * Holds the user uuid and order id fixed for the life of the activity and sends them with
     * every complaint.
     */
    private class NurseComplainApi extends HttpUtil {
        private final String uuid;
        private final String orderId;

        public NurseComplainApi(Context context, String uuid, String orderId) {
            super(context);
            this.uuid = uuid;
            this.orderId = orderId;
        }

        private void nurseComplain(String cause, String explaintion) {
            send(HttpRequest.HttpMethod.POST, "nurse/nurseComplain.xhtml", "uuid", uuid, "order_id", orderId, "cause", cause, "explaintion", explaintion);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On failure the activity stays open, so the user can edit and submit again.
            if (apiMsg.isSuccess()) {
                hideDialog();
                NurseComplainActivity.this.finish();
            }
            App.me().toast(apiMsg.getMessage());
        }
    }
}
