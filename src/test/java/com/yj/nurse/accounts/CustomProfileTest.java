/*
 * Checks the customer's own profile screen and the password change reached from it. Each test
 * makes a user on the test server and logs it in before building a screen. The profile test waits
 * for the user's fields and rating to load and then logs out. The password tests submit the change
 * form through fill and compare the toasts with what the server and the logged-in user hold
 * afterwards.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.AppTestCase;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.ChangePasswordActivity;
import com.yj.nurse.controller.activity.CustomInfoActivity;
import com.yj.nurse.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A7 the customer's profile and log out; A6 change the password from it. */
public class CustomProfileTest extends AppTestCase {

    @Test
    public void profileShowsAndLogsOut() {
        // The last argument, 2, is the value the profile shows as 女.
        JSONObject user = server.addUser(1, "13800000001", StringUtil.md5("abc123"), "张三", 2);
        // One order of this user, rated 4, which the rating bar shows as 4.
        server.table("orders").add(new JSONObject().fluentPut("uuid", user.getString("uuid")).fluentPut("nurse_star", 4));
        login(user);
        CustomInfoActivity info = Robolectric.buildActivity(CustomInfoActivity.class).setup().get();
        EditText name = info.findViewById(R.id.name);
        // The fields load after the screen opens, so the test waits for the name to appear.
        await(() -> name.length() > 0);
        assertEquals("张三", name.getText().toString());
        assertEquals("女", ((TextView) info.findViewById(R.id.sex)).getText().toString());
        assertEquals("13800000001", ((TextView) info.findViewById(R.id.phone)).getText().toString());
        assertEquals(4f, ((RatingBar) info.findViewById(R.id.star)).getRating(), 0.01);

        info.findViewById(R.id.logout).performClick();
        // Logging out finishes the screen with RESULT_OK and leaves no logged-in user.
        await(info::isFinishing);
        assertNull(App.me().getLoginUser());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesPassword() {
        JSONObject user = server.addUser(1, "13800000001", StringUtil.md5("abc123"), "张三", 1);
        login(user);
        CustomInfoActivity info = Robolectric.buildActivity(CustomInfoActivity.class).setup().get();
        info.findViewById(R.id.changePassword).performClick();
        // The intent the profile fired starts the password screen, as the system would.
        Intent intent = shadowOf(info).getNextStartedActivity();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();

        fill(change, "abc123", "new456", "new456");
        await(change::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The new password is stored as its MD5 both in the server's row and in the cached login
        // user.
        assertEquals(StringUtil.md5("new456"), user.getString("password"));
        assertEquals(StringUtil.md5("new456"), App.me().getLoginUser().getPassword());
    }

    @Test
    public void changePasswordRefusals() {
        JSONObject user = server.addUser(1, "13800000001", StringUtil.md5("abc123"), "张三", 1);
        login(user);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        // These three refusals are made on the phone: each toast is there at once, with no await,
        // and no update request reaches the server.
        fill(change, "abc", "new456", "new456");
        assertEquals("原密码格式不正确", ShadowToast.getTextOfLatestToast());
        fill(change, "abc123", "new_456", "new_456");
        assertEquals("请输入6-20位字母，数字组合", ShadowToast.getTextOfLatestToast());
        fill(change, "abc123", "new456", "new457");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertNull(server.last.get("phonelogin/updatePassword.xhtml"));

        // A wrong old password passes the local checks; only the server's answer refuses it, and
        // nothing changes.
        fill(change, "abc124", "new456", "new456");
        await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        assertEquals(StringUtil.md5("abc123"), user.getString("password"));
        assertTrue(App.me().getLoginUser() != null);
    }

    /**
     * Types the old password, the new one and its repeat, then taps submit, so every call submits
     * whatever it filled.
     */
    private static void fill(ChangePasswordActivity change, String old, String password, String again) {
        ((EditText) change.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) change.findViewById(R.id.password)).setText(password);
        ((EditText) change.findViewById(R.id.password1)).setText(again);
        change.findViewById(R.id.submit).performClick();
    }
}
