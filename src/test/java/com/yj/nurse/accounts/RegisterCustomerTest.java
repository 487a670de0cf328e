/*
 * Registers a customer from the login screen and checks each refusal on the way. The success test
 * opens the agreement, gets an SMS code, fills the form and ticks the agreement to enable next. It
 * then finds the new row on the server and the new user logged in. The refusals test goes through
 * the SMS request's checks, the form's checks in the order the screen makes them, and the server's
 * refusals, and ends with only the seeded user stored.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.RegAgreementActivity;
import com.yj.nurse.controller.activity.RegPhoneActivity;
import com.yj.nurse.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A2 register a customer from the login screen. */
public class RegisterCustomerTest extends AccountsCase {

    @Test
    public void registersAndLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.reg);
        Intent regIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        // The screen is built from login's own intent so its result can go back through it.
        RegPhoneActivity reg = Robolectric.buildActivity(RegPhoneActivity.class, regIntent).setup().get();
        assertEquals("用户注册", text(reg, R.id.headerTitle));
        click(reg, R.id.agreement);
        assertEquals(RegAgreementActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        type(reg, R.id.code, smsCode(reg, "13900000001"));
        // After the code is sent, the button shows its 60-second countdown.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertEquals("等待60秒", text(reg, R.id.getCode));
        type(reg, R.id.name, "王芳");
        ((RadioButton) reg.findViewById(R.id.sexFemale)).setChecked(true);
        type(reg, R.id.password, "abc123");
        type(reg, R.id.password1, "abc123");
        // Next stays off until the agreement box is ticked; click asserts the view is enabled, so
        // the tick must come first.
        assertFalse(reg.findViewById(R.id.next).isEnabled());
        click(reg, R.id.check);
        click(reg, R.id.next);
        await(reg::isFinishing);

        JSONObject row = server.find("users", "customPhone", "13900000001");
        assertEquals("王芳", row.getString("customName"));
        // The checked female button is stored as customSex 2.
        assertEquals(2, row.getIntValue("customSex"));
        assertEquals(StringUtil.md5("abc123"), row.getString("password"));
        assertEquals(row.getString("uuid"), App.me().getLoginUser().getUuid());
        assertEquals(1, App.me().getLoginUser().getType());
        shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        // Given a successful registration, login also closes with RESULT_OK.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void refusals() {
        server.addUser(1, "13900000002", StringUtil.md5("abc123"), "张三", 1);
        RegPhoneActivity reg = Robolectric.buildActivity(RegPhoneActivity.class).setup().get();
        // One image code, read once and reused for every request below.
        String image = imageCode(reg);
        // the SMS code: phone format, image code given and right, phone not yet registered
        type(reg, R.id.phone, "12345");
        click(reg, R.id.getCode);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.phone, "13900000001");
        click(reg, R.id.getCode);
        // A valid phone with no image code typed is refused before any request is sent.
        assertEquals("动态验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.code1, image.equals("0000") ? "1111" : "0000");
        click(reg, R.id.getCode);
        await(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Lets the button's wait pass before it is tapped again.
        waitAMinute();
        type(reg, R.id.phone, "13900000002");
        type(reg, R.id.code1, image);
        click(reg, R.id.getCode);
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A registered phone gets no SMS code stored.
        assertNull(server.find("sms_codes", "phone", "13900000002"));
        waitAMinute();

        // the form, in its order
        click(reg, R.id.check);
        // The agreement is ticked so next is enabled; the form's checks then come in this order:
        // name, password format, repeat, code format.
        click(reg, R.id.next);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.name, "王芳");
        type(reg, R.id.password, "abc 123");
        click(reg, R.id.next);
        assertEquals("请输入6-20位字母，数字组合", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.password, "abc123");
        type(reg, R.id.password1, "abc124");
        click(reg, R.id.next);
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.password1, "abc123");
        type(reg, R.id.phone, "13900000001");
        type(reg, R.id.code, "12ab");
        click(reg, R.id.next);
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
        // None of the form refusals sent the save request.
        assertNull(server.last.get("custom/customersave.xhtml"));

        // the server: a wrong SMS code, a phone already registered
        String sms = smsCode(reg, "13900000001");
        // Any code but the real one.
        type(reg, R.id.code, sms.equals("000000") ? "111111" : "000000");
        click(reg, R.id.next);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(reg, R.id.code));
        // The right code, but for a phone already taken, so the server refuses it.
        type(reg, R.id.phone, "13900000002");
        type(reg, R.id.code, sms);
        click(reg, R.id.next);
        await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        // Only the seeded user is stored.
        assertEquals(1, server.table("users").size());
    }
}
