/*
 * Collects a follow-up comment for one order and POSTs it with the logged-in user's uuid and the
 * order id from the intent. On a successful reply it toasts the server message, sets RESULT_OK and
 * closes, which lets the list screen that started it reload. Empty input only shows a prompt and
 * sends nothing.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.util.HttpUtil;

public class CustomAddAppendActivity extends Activity implements View.OnClickListener {
    /**
     * Request code the caller passes to startActivityForResult to recognise this screen's result.
     */
    public static final int REQUEST_CODE = 667;
    public static final String REQUEST_ORDER_ID = "orderId";
    private String orderId;
    private CustomAppApi customAppApi;

    private ImageView back;
    private Button add_btn;
    private EditText input_append;

    private void assignViews() {
        back = findViewById(R.id.back);
        add_btn = findViewById(R.id.add_btn);
        input_append = findViewById(R.id.input_append);
    }

    private void initViews() {
        back.setOnClickListener(this);
        add_btn.setOnClickListener(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addpend_add);
        assignViews();
        initViews();

        customAppApi = new CustomAppApi(this);

        Intent intent = getIntent();
        // The order id is read once and used only when the comment is sent.
        orderId = intent.getStringExtra(REQUEST_ORDER_ID);

    }

    @Override
    public void onClick(final View v) {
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
        String str = input_append.getText().toString();
        // Only zero-length input is rejected; the text is not trimmed, so whitespace-only input is
        // sent.
        if (str.length() == 0) {
            App.me().toast("请输入评价");
            input_append.requestFocus();
        } else {
            // The uuid is taken from the current login user at the moment of sending.
            customAppApi.addComment(App.me().getLoginUser().getUuid(), orderId, str);
        }

    }

    private class CustomAppApi extends HttpUtil {
        private CustomAppApi(final Context me) {
            super(me);
        }

        private void addComment(String uuid, String order_id, String comment) {
            send(HttpRequest.HttpMethod.POST, "orderbill/additionalComment.xhtml",
                    "uuid", uuid, "order_id", order_id, "comment", comment);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // On a non-success reply nothing happens here, and the screen stays open with the
            // typed text intact.
            if (apiMsg.isSuccess()) {
                String jsonArray = apiMsg.getResultInfo();
                App.me().toast(apiMsg.getMessage());
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
