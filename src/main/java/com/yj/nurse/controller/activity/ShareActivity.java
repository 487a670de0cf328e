/*
 * Shows the logged-in user's invitation code and passes a text containing it to the system share
 * chooser. onCreate finishes at once when no user is logged in, before any layout is set.
 * Otherwise it inflates the layout, binds the views and then fills them. getTitleText,
 * getShareText and getCode are protected, so a subclass can change the title, the message or the
 * code. getCode reads the login user again on every call, so the text always reflects the current
 * user.
 */
package com.yj.nurse.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.User;

/**
 * 分享给好友: 带上自己的邀请码, 经系统分享发出
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    private ImageView back;
    private TextView headerTitle;
    private TextView info;
    private TextView code;
    private Button share;

    /**
     * Must run after setContentView, because findViewById searches the current layout; called
     * earlier, every field would be null.
     */
    private void assignViews() {
        back = findViewById(R.id.back);
        headerTitle = findViewById(R.id.headerTitle);
        info = findViewById(R.id.info);
        code = findViewById(R.id.code);
        share = findViewById(R.id.share);
    }

    private void initViews() {
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        // The title comes from getTitleText, so an overriding subclass changes the header here.
        headerTitle.setText(getTitleText());
        info.setText("好友注册时填写您的邀请码：");
        code.setText(getCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user = App.me().getLoginUser();
        // Returning before setContentView leaves every view field null, which is harmless only
        // because the activity is finishing.
        if (user == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_share);
        assignViews();
        initViews();
        App.me().setFirst("Share");
    }

    protected String getTitleText() {
        return "分享给好友";
    }

    /** 分享的文字 */
    protected String getShareText() {
        return "我在用“" + getString(R.string.app_name) + "”预约护士上门护理，方便又放心。注册时填写我的邀请码：" + getCode();
    }

    protected String getCode() {
        User user = App.me().getLoginUser();
        // A missing user and a missing code both give an empty string, so neither the screen nor
        // the share text shows "null".
        return user == null || user.getInvitation_code() == null ? "" : user.getInvitation_code();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                // ACTION_SEND with type text/plain offers the text to any app that accepts plain
                // text; the chooser lets the user pick one each time.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, getShareText());
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
        }
    }
}
