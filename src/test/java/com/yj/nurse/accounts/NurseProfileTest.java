/*
 * Checks the nurse's profile screen: the stored codes it shows as text, edits through the two
 * picker screens and the working-years field, saving, and the values saved to the server's row.
 * The nurse helper seeds one nurse with two rated orders and logs her in. Each test then builds
 * the profile screen and waits for it to load. The second test adds the empty-years refusal, the
 * password screen link and logging out.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.ChangePasswordActivity;
import com.yj.nurse.controller.activity.NurseInfoActivity;
import com.yj.nurse.controller.activity.RegProselActivity;
import com.yj.nurse.controller.activity.RegselActivity;
import com.yj.nurse.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** A8 the nurse's profile: view, edit expertise, languages, working years, save; change password; log out. */
public class NurseProfileTest extends AccountsCase {

    /**
     * A nurse with expertise "1,3", language "1", 5 working years, job level "0004" and two
     * certificates, plus orders rated 5 and 4.
     */
    private JSONObject nurse() {
        JSONObject nurse = server.addUser(2, "13700000001", StringUtil.md5("abc123"), "李护士", 2);
        nurse.fluentPut("nurse_expertise_id", "1,3").fluentPut("language", "1").fluentPut("working_years", 5)
                .fluentPut("jobLevel", "0004").fluentPut("company", "珠海市人民医院").fluentPut("office", "内科")
                .fluentPut("certificate", "upload/certificate_id/1.jpg,upload/certificate_id/2.jpg");
        server.table("orders").add(new JSONObject().fluentPut("nurse_uuid", nurse.getString("uuid")).fluentPut("star", 5));
        server.table("orders").add(new JSONObject().fluentPut("nurse_uuid", nurse.getString("uuid")).fluentPut("star", 4));
        login(nurse);
        return nurse;
    }

    @Test
    public void editsAndSaves() {
        JSONObject nurse = nurse();
        NurseInfoActivity info = Robolectric.buildActivity(NurseInfoActivity.class).setup().get();
        await(() -> text(info, R.id.name).length() > 0);
        assertEquals("基础护理,伤口护理", text(info, R.id.nurse_expertise_name));
        assertEquals("普通话", text(info, R.id.speek));
        assertEquals("3-6年", text(info, R.id.work_time));
        assertEquals("护师", text(info, R.id.job));
        assertEquals("女", text(info, R.id.sex));
        // Two orders rated 5 and 4 show as 4.5.
        assertEquals(4.5f, ((RatingBar) info.findViewById(R.id.star)).getRating(), 0.01);
        // The first licence slot holds the second certificate path, placed after the server's base
        // address.
        assertEquals(server.base() + "upload/certificate_id/2.jpg", info.findViewById(R.id.cer1).getTag());

        click(info, R.id.nurse_expertise_name);
        Intent started = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(RegProselActivity.class.getName(), started.getComponent().getClassName());
        // The expertise picker gets the current ids as its json extra; its answer is faked on the
        // next line.
        assertEquals("1,3", started.getStringExtra("json"));
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("pro_skill", "2").putExtra("pro_skillstr", "管道护理"));
        click(info, R.id.speek);
        started = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(RegselActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(info).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("speek", "1,2").putExtra("speekstr", "普通话+粤语"));
        // Touching the years field swaps the band "3-6年" for the raw number 5, ready to edit.
        long t = SystemClock.uptimeMillis();
        info.findViewById(R.id.work_time).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("5", text(info, R.id.work_time));
        type(info, R.id.work_time, "12");
        click(info, R.id.submit);
        await(info::isFinishing);

        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved row holds the picked ids and the typed years, not the band.
        assertEquals("2", nurse.getString("nurse_expertise_id"));
        assertEquals("1,2", nurse.getString("language"));
        assertEquals(12, nurse.getIntValue("working_years"));
    }

    @Test
    public void workingYearsRequiredThenPasswordAndLogout() {
        nurse();
        NurseInfoActivity info = Robolectric.buildActivity(NurseInfoActivity.class).setup().get();
        await(() -> text(info, R.id.name).length() > 0);
        // Cleared years block the save with a local toast.
        type(info, R.id.work_time, "");
        click(info, R.id.submit);
        assertEquals("请输入工作年限", ShadowToast.getTextOfLatestToast());

        click(info, R.id.changePassword);
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        // Logging out finishes the screen with RESULT_OK and forgets the user.
        click(info, R.id.logout);
        await(info::isFinishing);
        assertNull(App.me().getLoginUser());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
    }
}
