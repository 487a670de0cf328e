/*
 * Lets a logged-in user change the password. submit checks the old password format, then the new
 * password format, then that both new entries match. It stops at the first failure with a toast
 * and focus on that field. After the checks pass, MD5 hashes of both passwords are sent with the
 * user's uuid, and on success the cached user gets the new hash and is saved again before the
 * screen closes.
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
import com.yj.nurse.util.StringUtil;

/**
 * 修改密码 (用户和护士的个人信息界面进入)
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private EditText oldPassword;
    private EditText password;
    private EditText password1;
    private Button submit;
    private ChangePasswordApi changePasswordApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        oldPassword = findViewById(R.id.oldPassword);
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
        // Without a login there is no uuid to send, so the screen closes before any layout is set.
        if (App.me().getLoginUser() == null) {
            finish();
            return;
        }
        changePasswordApi = new ChangePasswordApi(this);
        setContentView(R.layout.activity_change_password);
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
        String oldText = oldPassword.getText().toString();
        if (!StringUtil.matchesPassword(oldText)) {
            App.me().toast("原密码格式不正确");
            oldPassword.requestFocus();
            return;
        }
        String passwordText = password.getText().toString();
        if (!StringUtil.matchesPassword(passwordText)) {
            App.me().toast("请输入6-20位字母，数字组合");
            password.requestFocus();
            return;
        }
        if (!passwordText.equals(password1.getText().toString())) {
            App.me().toast("两次密码输入不一致");
            password1.requestFocus();
            return;
        }
        changePasswordApi.change(App.me().getLoginUser().getUuid(), oldText, passwordText);
    }

    private class ChangePasswordApi extends HttpUtil {
        /**
         * Keeps the hash of the requested new password between sending and the reply, so onSuccess
         * stores exactly what was sent.
         */
        private String md5;

        private ChangePasswordApi(Context context) {
            super(context);
        }

        private void change(String uuid, String oldPassword, String password) {
            // Both passwords are hashed with StringUtil.md5 before they are placed in the request.
            md5 = StringUtil.md5(password);
            send(HttpRequest.HttpMethod.POST, "phonelogin/updatePassword.xhtml",
                    "uuid", uuid,
                    "old_password", StringUtil.md5(oldPassword),
                    "password", md5);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // The server message is shown for both success and failure; only success updates the
            // stored user and closes the screen.
            App.me().toast(apiMsg.getMessage());
            if (apiMsg.isSuccess()) {
                User user = App.me().getLoginUser();
                user.setPassword(md5);
                // setUser writes the user back to SharedPreferences, so the new hash survives a
                // restart.
                App.me().setUser(user);
                finish();
            }
        }
    }
}
