/*
 * Shows the logged-in customer's profile and offers password change and logout. onCreate admits
 * only a user whose type is 1 and finishes otherwise. It then inflates the layout and requests the
 * profile at once. CustomInfoApi parses the reply into CustomInfo, and initCustomInfo writes it
 * into the views. Logout goes through LogoutApi, whose reply clears the stored user, rebinds the
 * push service, returns RESULT_OK and closes the screen.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.model.CustomInfo;
import com.yj.nurse.model.User;
import com.yj.nurse.util.HttpUtil;

public class CustomInfoActivity extends Activity implements View.OnClickListener {

    /**
     * Public request code for starting this screen; the only result the screen sets is RESULT_OK,
     * after logout.
     */
    public static final int REQUEST_CODE = 1093;

    private ImageView back;
    private EditText name;
    private TextView sex, phone;
    private RatingBar star;
    private Button changePassword;
    private TextView logout;

    private LogoutApi logoutApi;

    private void assignViews() {
        back = findViewById(R.id.back);
        changePassword = findViewById(R.id.changePassword);
        logout = findViewById(R.id.logout);

        name = findViewById(R.id.name);
        sex = findViewById(R.id.sex);
        phone = findViewById(R.id.phone);
        star = findViewById(R.id.star);
    }

    private void initViews() {
        // Null entries are skipped, so a layout that lacks one of these ids does not crash here.
        View[] views = {back, changePassword, logout};
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    private void initCustomInfo(CustomInfo cutomInfo) {
        name.setText(cutomInfo.getCustomName());
        sex.setText(cutomInfo.getSexText());
        // The sex value is kept as an Integer tag alongside its display text.
        sex.setTag(Integer.valueOf(cutomInfo.getCustomSex()));
        phone.setText(cutomInfo.getCustomPhone());
        star.setRating(cutomInfo.getMark());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        // Any user type other than 1 is rejected, as is a missing login.
        if (user == null || user.getType() != 1) {
            finish();
            return;
        }
        CustomInfoApi customInfoApi = new CustomInfoApi(this, user.getUuid());
        logoutApi = new LogoutApi(this);
        setContentView(R.layout.activity_custom_info);
        assignViews();
        initViews();
        // Sent only after the views are assigned, because the reply writes straight into them.
        customInfoApi.customInfo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.changePassword:
                changePassword();
                break;
            case R.id.logout:
                // The user is read again at tap time; if nobody is logged in, no request is sent.
                User user = App.me().getLoginUser();
                if (user != null) {
                    logout(App.me().getLoginUser());
                }
                break;
        }
    }

    private void logout(User user) {
        logoutApi.logout(user.getUuid());
    }

    private void changePassword() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private class LogoutApi extends HttpUtil {

        private LogoutApi(Context context) {
            super(context);
        }

        private void logout(String uuid) {
            send(HttpRequest.HttpMethod.POST, "phonelogin/loginOut.xhtml",
                    "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            // Runs without checking isSuccess, so any reply that reaches onSuccess logs the user
            // out locally.
            App.me().setUser(null);
            App.me().bindPushService();
            App.me().toast(apiMsg.getMessage());
            // RESULT_OK is set only on this path, just before the screen closes.
            setResult(Activity.RESULT_OK);
            finish();
        }

    }

    private class CustomInfoApi extends HttpUtil {
        private final String uuid;

        private CustomInfoApi(Context context, String uuid) {
            super(context);
            this.uuid = uuid;
        }

        private void customInfo() {
            send(HttpRequest.HttpMethod.POST, "custom/customInfo.xhtml", "uuid", uuid);
        }

        @Override
        public void onSuccess(ApiMsg apiMsg) {
            if (apiMsg.isSuccess()) {
                String resultInfo = apiMsg.getResultInfo();
                // The whole resultInfo string is parsed as the profile object.
                CustomInfo customInfo = JSON.parseObject(resultInfo, CustomInfo.class);
                initCustomInfo(customInfo);
            } else {
                App.me().toast(apiMsg.getMessage());
            }
        }
    }
}
