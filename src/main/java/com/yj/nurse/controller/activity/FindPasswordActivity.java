/*
 * Sets a new password at the end of the recovery flow. The caller passes the phone and an already
 * checked SMS code as extras. submit checks the two password fields, then ResetPasswordApi posts
 * the phone, the code and the password run through StringUtil.md5. On success the phone is handed
 * back with RESULT_OK and the screen closes.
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
import com.yj.nurse.util.StringUtil;

/**
 * 找回密码: 设置新密码 (由 FindPhoneActivity 带入手机号和已校验的验证码)
 */
public class FindPasswordActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for callers that start this screen for a result; REQUEST_PHONE and RESULT_PHONE
     * share the key "phone".
     */
    public static final int REQUEST_CODE = 467;
    public static final String REQUEST_PHONE = "phone";
    public static final String REQUEST_SMS_CODE = "code";
    public static final String RESULT_PHONE = "phone";

    private ImageView back;
    private EditText password;
    private EditText password1;
    private Button submit;
    private ResetPasswordApi resetPasswordApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        password = findViewById(R.id.password);
        password1 = findViewById(R.id.password1);
        submit = findViewById(R.id.submit);
    }

    private void initViews() {
        View[] views = {back, submit};
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetPasswordApi = new ResetPasswordApi(this);
        setContentView(R.layout.activity_find_password);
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
        String passwordText = password.getText().toString();
        // The toast describes the rule as 6 to 20 letters and digits; the exact check is whatever
        // StringUtil.matchesPassword applies.
        if (!StringUtil.matchesPassword(passwordText)) {
            App.me().toast("请输入6-20位字母，数字组合");
            password.requestFocus();
            return;
        }
        String password1Text = password1.getText().toString();
        // The confirmation is compared only after the first field passes, and focus goes to
        // whichever field failed.
        if (!passwordText.equals(password1Text)) {
            App.me().toast("两次密码输入不一致");
            password1.requestFocus();
            return;
        }
        Intent intent = getIntent();
        // A missing extra is sent as null.
        resetPasswordApi.reset(intent.getStringExtra(REQUEST_PHONE), intent.getStringExtra(REQUEST_SMS_CODE), passwordText);
    }

    private class ResetPasswordApi extends HttpUtil {
        private String phone;

        private ResetPasswordApi(Context context) {
            super(context);
        }

        private void reset(String phone, String code, String password) {
            // Kept so onSuccess can return the phone that was actually submitted; a later reset
            // call overwrites it.
            this.phone = phone;
            send(HttpRequest.HttpMethod.POST, "phonelogin/resetPassword.xhtml",
                    "phone", phone,
                    "verify_code", code,
                    "password", StringUtil.md5(password));
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // The server message is shown whether or not the reset worked; on failure the screen
            // stays open.
            App.me().toast(apiMsg.getMessage());
            if (apiMsg.isSuccess()) {
                Intent intent = new Intent();
                intent.putExtra(RESULT_PHONE, phone);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
