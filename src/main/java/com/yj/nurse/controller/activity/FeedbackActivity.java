/*
 * Lets the user type feedback and posts it, with their uuid, to the opinion endpoint. Taps reach
 * onClick, and submit validates the text and hands it to the single FeedbackApi made in onCreate.
 * Its onSuccess shows the server's message and closes the screen only when the save succeeded.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private EditText content;
    private Button submit;
    /**
     * Created once in onCreate and reused for every submit.
     */
    private FeedbackApi feedbackApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        content = findViewById(R.id.content);
        submit = findViewById(R.id.submit);
    }

    private void initViews() {
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedbackApi = new FeedbackApi(this);
        assignViews();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        // Surrounding whitespace is dropped, so input of only spaces counts as empty and is
        // stopped with a toast.
        String text = content.getText().toString().trim();
        if (text.length() == 0) {
            App.me().toast("请输入反馈内容");
            return;
        }
        User user = App.me().getLoginUser();
        // No login check blocks sending; without a user the uuid goes out as null.
        feedbackApi.feedback(user == null ? null : user.getUuid(), text);
    }

    private class FeedbackApi extends HttpUtil {
        private FeedbackApi(Context context) {
            super(context);
        }

        private void feedback(String uuid, String text) {
            send(HttpRequest.HttpMethod.POST, "opinion/saveOpinion.xhtml", "uuid", uuid, "content", text);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // The message is shown on both outcomes; on failure the screen stays open with the
            // text kept, so it can be sent again.
            App.me().toast(apiMsg.getMessage());
            if (apiMsg.isSuccess()) {
                finish();
            }
        }
    }
}
