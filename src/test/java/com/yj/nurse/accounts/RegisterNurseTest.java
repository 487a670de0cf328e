/*
 * Registers a nurse in two screens: the phone step shared with customers, then the nurse form with
 * its photo, licences, map addresses, title, languages and expertise. Every screen the form opens
 * for a result is answered through pick, which checks that the expected screen was started and
 * returns OK with the given data. The language and expertise pickers are also run for real once.
 * The success test checks the stored row, the uploaded photo and the logged-in nurse, and sends
 * the results back to login. The second test submits an empty form and supplies one field per
 * refusal, in the order the form checks them.
 */
package com.yj.nurse.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.AddressMapActivity;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.RegNurseActivity;
import com.yj.nurse.controller.activity.RegPhoneActivity;
import com.yj.nurse.controller.activity.RegProselActivity;
import com.yj.nurse.controller.activity.RegSamplepictureActivity;
import com.yj.nurse.controller.activity.RegselActivity;
import com.yj.nurse.util.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** A3 register a nurse: the phone step, then photo, licences, addresses, title, languages, expertise. */
public class RegisterNurseTest extends AccountsCase {

    @Test
    public void registersANurse() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.regNurse);
        Intent phoneIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegPhoneActivity phone = Robolectric.buildActivity(RegPhoneActivity.class, new Intent(phoneIntent)).setup().get(); // its own copy, as the system gives it
        // The same phone screen, opened from the nurse button, shows the nurse title.
        assertEquals("护士注册", text(phone, R.id.headerTitle));
        type(phone, R.id.code, smsCode(phone, "13700000001"));
        type(phone, R.id.name, "李护士");
        type(phone, R.id.password, "abc123");
        type(phone, R.id.password1, "abc123");
        click(phone, R.id.check);
        click(phone, R.id.next);
        // Next on the phone step starts the nurse form once the server accepts the code.
        await(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        Intent nurseIntent = shadowOf(phone).getNextStartedActivityForResult().intent;
        // The phone step stores nothing; the nurse is created only by the form's submit.
        assertNull(server.find("users", "nursePhone", "13700000001"));

        // The controller is kept so the screen can be recreated below.
        ActivityController<RegNurseActivity> screen = Robolectric.buildActivity(RegNurseActivity.class, nurseIntent).setup();
        RegNurseActivity first = screen.get();
        // the ID photo: picked, cropped, uploaded; then the screen is turned (made anew from its saved state)
        click(first, R.id.photo);
        // The image selector answers with a list holding one 640 px wide photo, and the form then
        // opens the cropper.
        pick(first, MultiImageSelectorActivity.class, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, list(image(640))));
        // The cropper answers with the path of a 300 px wide crop.
        pick(first, com.edmodo.cropper.CropImageActivity.class, new Intent().putExtra("path", image(300)));
        // The photo's tag is set once its upload finishes.
        await(() -> first.findViewById(R.id.photo).getTag() != null);
        // From here on the test uses the recreated screen; the photo must outlast it, as the
        // server.files check at the end confirms.
        RegNurseActivity reg = screen.recreate().get();
        // two licences: into a slot, then into the next free one
        click(reg, R.id.cer1);
        pick(reg, MultiImageSelectorActivity.class, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, list(image(900))));
        await(() -> reg.findViewById(R.id.cer1).getTag() != null);
        click(reg, R.id.cerFrame);
        pick(reg, MultiImageSelectorActivity.class, new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, list(image(900))));
        // The second picture lands in cer, whose tag comes first in the stored certificate list.
        await(() -> reg.findViewById(R.id.cer).getTag() != null);
        // both addresses on the map
        click(reg, R.id.workName);
        // Work address point; its lon 113.56 is checked in the row.
        pick(reg, AddressMapActivity.class, new Intent().putExtra("address", "珠海市人民医院").putExtra("lat", 22.27).putExtra("lon", 113.56));
        click(reg, R.id.homeName);
        // Home address point; its lat 22.28 is checked in the row.
        pick(reg, AddressMapActivity.class, new Intent().putExtra("address", "珠海市香洲区人民东路1号").putExtra("lat", 22.28).putExtra("lon", 113.57));
        // title
        click(reg, R.id.job);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 in the title list is 主管护师, stored as job level "0003".
        dialog.getListView().performItemClick(null, 2, 2);
        assertEquals("主管护师", text(reg, R.id.job));
        // languages
        click(reg, R.id.speek);
        // peek leaves the intent queued, so pick below can still take it and check it.
        RegselActivity sel = Robolectric.buildActivity(RegselActivity.class, shadowOf(reg).peekNextStartedActivityForResult().intent).setup().get();
        ((CheckBox) sel.findViewById(R.id.morning)).setChecked(true);
        ((CheckBox) sel.findViewById(R.id.evening)).setChecked(true);
        click(sel, R.id.save);
        // The picker's real answer is passed to the form through pick.
        pick(reg, RegselActivity.class, shadowOf(sel).getResultIntent());
        assertEquals("普通话+英语", text(reg, R.id.speek));
        // expertise
        click(reg, R.id.pro_skill_lay);
        RegProselActivity pro = Robolectric.buildActivity(RegProselActivity.class, shadowOf(reg).peekNextStartedActivityForResult().intent).setup().get();
        ListView list = pro.findViewById(R.id.list);
        // The expertise list fills after the screen opens, and its five items must be there before
        // one is tapped.
        await(() -> list.getAdapter().getCount() == 5);
        // Position 0, shown as 基础护理, is stored as expertise id "1".
        list.performItemClick(null, 0, 0);
        click(pro, R.id.save);
        pick(reg, RegProselActivity.class, shadowOf(pro).getResultIntent());
        assertEquals("基础护理", text(reg, R.id.pro_skill));
        // the sample picture
        click(reg, R.id.nurse_Samplepicture);
        // The sample picture opens as a plain start, not for a result.
        assertEquals(RegSamplepictureActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());

        type(reg, R.id.work_unit, "珠海市人民医院");
        type(reg, R.id.practice_number, "201600001");
        type(reg, R.id.department, "内科");
        type(reg, R.id.work_time, "5");
        // Eighteen characters ending in X; the other test shows sixteen being refused.
        type(reg, R.id.id, "44040219900101123X");
        click(reg, R.id.submit);
        await(reg::isFinishing);

        JSONObject row = server.find("users", "nursePhone", "13700000001");
        assertEquals("李护士", row.getString("nurseName"));
        assertEquals(StringUtil.md5("abc123"), row.getString("password"));
        assertEquals("0003", row.getString("jobLevel"));
        assertEquals("1,3", row.getString("language"));
        assertEquals("1", row.getString("nurse_expertise_id"));
        assertEquals(22.28, row.getDoubleValue("homePlaceLat"), 1e-9);
        assertEquals(113.56, row.getDoubleValue("workPlaceLon"), 1e-9);
        // Certificates are stored as the cer tag, then the cer1 tag, joined by a comma.
        assertEquals(reg.findViewById(R.id.cer).getTag() + "," + reg.findViewById(R.id.cer1).getTag(), row.getString("certificate"));
        // The photo path saved in the row names an uploaded file.
        assertNotNull(server.files.get(row.getString("nursePhoto")));
        assertEquals(2, App.me().getLoginUser().getType());
        assertEquals(row.getString("uuid"), App.me().getLoginUser().getUuid());

        // Results go back from the form to the phone step, which passes the phone on, then from
        // the phone step to login.
        shadowOf(phone).receiveResult(nurseIntent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("13700000001", shadowOf(phone).getResultIntent().getStringExtra("phone"));
        shadowOf(login).receiveResult(phoneIntent, shadowOf(phone).getResultCode(), shadowOf(phone).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void refusesMissingFields() {
        // Built on its own, with no phone step before it.
        RegNurseActivity reg = Robolectric.buildActivity(RegNurseActivity.class).setup().get();
        click(reg, R.id.submit);
        assertEquals("请上传一寸证件照", ShadowToast.getTextOfLatestToast());
        // The tag alone satisfies the photo check, with no upload needed.
        reg.findViewById(R.id.photo).setTag("upload/p.jpg");
        click(reg, R.id.submit);
        assertEquals("请上传护士执业证图片", ShadowToast.getTextOfLatestToast());
        // The cer2 slot's tag is enough for the licence check.
        reg.findViewById(R.id.cer2).setTag("upload/c.jpg");
        click(reg, R.id.submit);
        assertEquals("请输入工作单位", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.work_unit, "珠海市人民医院");
        click(reg, R.id.submit);
        assertEquals("请输入工作地址", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.workName);
        pick(reg, AddressMapActivity.class, new Intent().putExtra("address", "珠海市人民医院").putExtra("lat", 22.27).putExtra("lon", 113.56));
        click(reg, R.id.submit);
        assertEquals("请选择职称", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.job);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 4, 4);
        click(reg, R.id.submit);
        assertEquals("请选择您擅长的语言", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.speek);
        pick(reg, RegselActivity.class, new Intent().putExtra("speek", "1").putExtra("speekstr", "普通话"));
        click(reg, R.id.submit);
        assertEquals("请选择您护理专长", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.pro_skill_lay);
        pick(reg, RegProselActivity.class, new Intent().putExtra("pro_skill", "2").putExtra("pro_skillstr", "管道护理"));
        click(reg, R.id.submit);
        assertEquals("请输入执业证编号", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.practice_number, "201600001");
        click(reg, R.id.submit);
        assertEquals("请输入家庭地址", ShadowToast.getTextOfLatestToast());
        click(reg, R.id.homeName);
        pick(reg, AddressMapActivity.class, new Intent().putExtra("address", "人民东路1号").putExtra("lat", 22.28).putExtra("lon", 113.57));
        click(reg, R.id.submit);
        assertEquals("请输入工作年限", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.work_time, "5");
        click(reg, R.id.submit);
        assertEquals("请输入写科室", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.department, "内科");
        click(reg, R.id.submit);
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        // Sixteen characters, two short of the 18 in the success test, fail the format check.
        type(reg, R.id.id, "4404021990010112");
        click(reg, R.id.submit);
        assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
        // No refusal sent the save request, and the form stays open.
        assertNull(server.last.get("nurse/saveNurse.xhtml"));
        assertFalse(reg.isFinishing());
    }

    /** The screen last started, of the given class, answers OK with the data. */
    private static void pick(Activity activity, Class<?> screen, Intent data) {
        // Takes the next started-for-result intent off the queue, so each started screen is
        // answered once and in order.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
    }

    /**
     * The selector's result list, holding one path.
     */
    private static ArrayList<String> list(String path) {
        ArrayList<String> list = new ArrayList<>();
        list.add(path);
        return list;
    }

    /** A photo on the device: a JPEG of the given width. */
    private static String image(int width) throws Exception {
        // A temporary file, removed when the JVM exits.
        File file = File.createTempFile("photo", ".jpg");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Height is three quarters of width: 640 gives 480, 900 gives 675, 300 gives 225.
            ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        return file.getPath();
    }
}
