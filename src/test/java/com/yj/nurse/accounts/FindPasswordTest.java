/*
 * Walks the forgotten-password flow from the login screen: an SMS code on the phone screen, a new
 * password on the next, and the results handed back screen by screen. The refusals test covers an
 * unregistered phone, a malformed and a wrong SMS code, and a short or mismatched new password,
 * each leaving the stored password as it was.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.FindPasswordActivity;
import com.yj.nurse.controller.activity.FindPhoneActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A5 forgot password: SMS code, new password, the phone handed back to the login screen. */
public class FindPasswordTest extends AccountsCase {

    @Test
    public void setsANewPassword() {
        JSONObject user = server.addUser(1, "13800000001", StringUtil.md5("abc123"), "张三", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.findPassword);
        // Login starts the phone screen for a result; its intent is kept so that result can be
        // routed back at the end.
        Intent findIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        FindPhoneActivity find = Robolectric.buildActivity(FindPhoneActivity.class, new Intent(findIntent)).setup().get(); // its own copy, as the system gives it
        type(find, R.id.code, smsCode(find, "13800000001"));
        // The SMS request of this flow carries type "1".
        assertEquals("1", server.last.get("phonelogin/sendMessage.xhtml").get("type"));
        click(find, R.id.next);
        // Next starts the password screen only once the server accepts the code, hence the wait.
        await(() -> shadowOf(find).peekNextStartedActivityForResult() != null);
        Intent passwordIntent = shadowOf(find).getNextStartedActivityForResult().intent;

        FindPasswordActivity password = Robolectric.buildActivity(FindPasswordActivity.class, passwordIntent).setup().get();
        type(password, R.id.password, "new456");
        type(password, R.id.password1, "new456");
        click(password, R.id.submit);
        await(password::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(StringUtil.md5("new456"), user.getString("password"));

        // Results travel back in order, from the password screen to the phone screen to login,
        // which then fills in the phone.
        shadowOf(find).receiveResult(passwordIntent, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
        shadowOf(login).receiveResult(findIntent, shadowOf(find).getResultCode(), shadowOf(find).getResultIntent());
        assertEquals("13800000001", text(login, R.id.phone));
    }

    @Test
    public void refusals() {
        server.addUser(1, "13800000001", StringUtil.md5("abc123"), "张三", 1);
        FindPhoneActivity find = Robolectric.buildActivity(FindPhoneActivity.class).setup().get();
        type(find, R.id.phone, "13800000002");
        type(find, R.id.code1, imageCode(find));
        click(find, R.id.getCode);
        await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the SMS button's wait pass before smsCode taps it again.
        waitAMinute();

        // Four digits fail the local format check, before any request is sent.
        type(find, R.id.code, "1234");
        click(find, R.id.next);
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
        String sms = smsCode(find, "13800000001");
        // Any code but the real one, whatever the real one is.
        type(find, R.id.code, sms.equals("000000") ? "111111" : "000000");
        click(find, R.id.next);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code empties the field and starts nothing.
        assertEquals("", text(find, R.id.code));
        assertNull(shadowOf(find).getNextStartedActivity());

        // The extras the phone screen would pass, built by hand to test the password screen on its
        // own.
        Intent intent = new Intent().putExtra("phone", "13800000001").putExtra("code", sms);
        FindPasswordActivity password = Robolectric.buildActivity(FindPasswordActivity.class, intent).setup().get();
        type(password, R.id.password, "new45");
        click(password, R.id.submit);
        assertEquals("请输入6-20位字母，数字组合", ShadowToast.getTextOfLatestToast());
        type(password, R.id.password, "new456");
        type(password, R.id.password1, "new457");
        click(password, R.id.submit);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(password.isFinishing());
        // The row still holds the old password's MD5.
        assertEquals(StringUtil.md5("abc123"), server.find("users", "customPhone", "13800000001").getString("password"));
    }
}
