/*
 * Logs a customer in and checks what the app keeps afterwards: the user, the default patient, and
 * the phone offered on the next login screen. The second test runs through the format checks,
 * which send nothing, and then the server's refusals of a wrong password and an unknown phone.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.model.User;
import com.yj.nurse.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A1 log in. */
public class LoginTest extends AccountsCase {

    @Test
    public void logsInAndPrefillsThePhoneNextTime() {
        JSONObject user = server.addUser(1, "13800000001", StringUtil.md5("abc123"), "张三", 1);
        // A default patient with id "7" for this user, which login loads along with the count of
        // patients.
        server.table("patients").add(new JSONObject().fluentPut("patient_id", "7").fluentPut("uuid", user.getString("uuid"))
                .fluentPut("patient_name", "张父").fluentPut("is_default", "1"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone, "13800000001");
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        await(login::isFinishing);

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User logged = App.me().getLoginUser();
        assertEquals(user.getString("uuid"), logged.getUuid());
        assertEquals(1, logged.getType());
        assertEquals(StringUtil.md5("abc123"), logged.getPassword());
        // The password travels to the server only as its MD5.
        assertEquals(StringUtil.md5("abc123"), server.last.get("phonelogin/login.xhtml").get("password"));
        assertEquals("7", App.me().getDePat().getId());
        assertEquals(1, App.me().getPatient_size());

        // A fresh login screen shows the last phone used.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", text(again, R.id.phone));
    }

    @Test
    public void refusesBadFormatsAndWrongPassword() {
        server.addUser(2, "13800000002", StringUtil.md5("abc123"), "李护士", 2);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, one short of a phone number.
        type(login, R.id.phone, "1380000000");
        type(login, R.id.password, "abc123");
        click(login, R.id.login);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "13800000002");
        type(login, R.id.password, "abc");
        click(login, R.id.login);
        assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither format refusal sent a login request.
        assertNull(server.last.get("phonelogin/login.xhtml"));

        // This password is well formed but wrong, so the refusal comes from the server.
        type(login, R.id.password, "abc124");
        click(login, R.id.login);
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown phone, with the same password still typed.
        type(login, R.id.phone, "13800000003");
        click(login, R.id.login);
        await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        // After both refusals the screen stays open and no one is logged in.
        assertFalse(login.isFinishing());
        assertNull(App.me().getLoginUser());
    }
}
