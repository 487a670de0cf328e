/*
 * Supplies the title and share text for inviting nurses; the text ends with this user's invite
 * code from getCode.
 */
package com.yj.nurse.controller.activity;

import com.yj.nurse.R;

/**
 * 护士分享: 邀请护士同行注册
 */
public class NurseShareActivity extends ShareActivity {

    @Override
    protected String getTitleText() {
        return "邀请护士";
    }

    @Override
    protected String getShareText() {
        return "邀请您加入“" + getString(R.string.app_name) + "”成为上门护士，注册护士时填写我的邀请码：" + getCode();
    }
}
