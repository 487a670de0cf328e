/*
 * Exercises the patient form through its views. Fields are typed, sub-screens are answered by
 * feeding results to the shadow activity, and saving is a click whose outcome is read from the
 * latest toast. Each test sets the form field before using the helpers, because they all act on
 * it. A successful save writes to the server's patients table and finishes the form; the tests
 * then check the stored row, the result intent and the app's default patient. The form checks its
 * fields one at a time, so each missing value has to be filled before the next refusal appears.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.AddressMapActivity;
import com.yj.nurse.controller.activity.BookorderActivity;
import com.yj.nurse.controller.activity.DoctorAdviceActivity;
import com.yj.nurse.controller.activity.RegProselActivity;
import com.yj.nurse.controller.activity.WebViewActivity;
import com.yj.nurse.model.Patient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PatientTest extends BookingTestCase {

    /**
     * The form under test; every helper below acts on it, so a test must assign it first.
     */
    private BookorderActivity form;

    private void type(int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Clicks confirm and returns the latest toast, which is the refusal text when a check fails; a
     * successful save ends with the form finishing, which the tests wait for.
     */
    private String save() {
        form.findViewById(R.id.roder_comfirm).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The permissions are granted on the app before the click; the map screen the click starts is
     * checked, then answered with an address and its coordinates.
     */
    private void address() {
        shadowOf(App.me()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.roder_address).performClick();
        Intent map = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(AddressMapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(form).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("address", "珠海市香洲区凤凰路2号").putExtra("lat", 22.26).putExtra("lon", 113.57));
    }

    /**
     * The care-needs row opens the skill picker with in set to 1; the answer gives ids 3 and 1
     * with their names in the same order.
     */
    private void careNeeds() {
        form.findViewById(R.id.pro_skill_la).performClick();
        Intent needs = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(RegProselActivity.class.getName(), needs.getComponent().getClassName());
        assertEquals(1, needs.getIntExtra("in", 0));
        shadowOf(form).receiveResult(needs, Activity.RESULT_OK, new Intent().putExtra("pro_skill", "3,1").putExtra("pro_skillstr", "伤口护理,基础护理"));
    }

    /** B4: a new patient with address, care needs and self-pay insurance is saved and becomes the default. */
    @Test
    public void patientAdded() {
        customer();
        // Started with book_order_cid set to 0, the form begins empty.
        form = Robolectric.buildActivity(BookorderActivity.class, new Intent(App.me(), BookorderActivity.class).putExtra("book_order_cid", 0)).setup().get();
        type(R.id.roder_name, "张伟");
        type(R.id.roder_contact_phone, "13900000002");
        type(R.id.roder_age, "78");
        ((android.widget.RadioButton) form.findViewById(R.id.reg_girl)).setChecked(true);
        address();
        type(R.id.roder_explain, "术后卧床");
        careNeeds();
        form.findViewById(R.id.roder_insurance_name).performClick();
        // The second option is refused with a toast; the row is then clicked again, and the first
        // option fills the row's text.
        AlertDialog insurance = (AlertDialog) ShadowDialog.getLatestDialog();
        insurance.getListView().performItemClick(null, 1, 1);
        assertEquals("该医保类型暂未开通", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.roder_insurance_name).performClick();
        insurance.getListView().performItemClick(null, 0, 0);
        assertEquals("自费", ((TextView) form.findViewById(R.id.roder_insurance_name)).getText().toString());
        type(R.id.roder_card, "440402194801010011");
        // The save finishes the form only after it completes, so the test waits for that before
        // reading the server.
        save();
        await(form::isFinishing);

        JSONObject patient = server.find("patients", "patient_name", "张伟");
        assertEquals(customer.getString("uuid"), patient.getString("uuid"));
        // The reg_girl button checked above is stored as patient_sex 2, and the address and
        // latitude come from the map result.
        assertEquals("2", patient.getString("patient_sex"));
        assertEquals("珠海市香洲区凤凰路2号", patient.getString("patient_address"));
        assertEquals(22.26, patient.getDoubleValue("address_lat"), 1e-9);
        assertEquals("3,1", patient.getString("nursing_needs_ids"));
        assertEquals("伤口护理,基础护理", patient.getString("nursing_needs"));
        assertEquals("自费", patient.getString("hedical_insurance_name"));
        // Stored with is_default 1 here; in formRefusals, where a default patient is already set
        // in the app, the same save stores 0.
        assertEquals("1", patient.getString("is_default"));
        Intent result = shadowOf(form).getResultIntent();
        // The result carries the new patient's id and name back to the screen that opened the
        // form.
        assertEquals(patient.getString("patient_id"), result.getStringExtra("id"));
        assertEquals("张伟", result.getStringExtra("name"));
        assertEquals(patient.getString("patient_id"), App.me().getDePat().getId());
    }

    /** B4: the form refuses in its order each missing field, a name already in the list, and the ID card only for a new patient; saved beside a default patient, it returns its own id. */
    @Test
    public void formRefusals() {
        customer();
        // Names passed in book_name count as taken; typing one of them and then leaving the field
        // clears it with a toast.
        ArrayList<String> names = new ArrayList<>(List.of("李娜"));
        form = Robolectric.buildActivity(BookorderActivity.class, new Intent(App.me(), BookorderActivity.class)
                .putExtra("book_order_cid", 0).putExtra("book_name", names)).setup().get();
        // With nothing filled, the first refusal is for the name; each later step fills one field
        // and shows the next message, in the form's fixed order.
        assertEquals("请输入姓名", save());
        type(R.id.roder_name, "李娜");
        // The duplicate message appears only after focus moves from the name field to another
        // field.
        form.findViewById(R.id.roder_name).requestFocus();
        form.findViewById(R.id.roder_contact_phone).requestFocus();
        assertEquals("被服务人名字已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) form.findViewById(R.id.roder_name)).getText().toString());
        type(R.id.roder_name, "张伟");
        assertEquals("请输入电话号码", save());
        type(R.id.roder_contact_phone, "13900000002");
        assertEquals("请输入年龄", save());
        type(R.id.roder_age, "78");
        assertEquals("请输入地址", save());
        address();
        assertEquals("请输入情况说明", save());
        type(R.id.roder_explain, "术后卧床");
        assertEquals("请选择您护理需求", save());
        careNeeds();
        assertEquals("请输入身份证号码", save());
        assertFalse(form.isFinishing());
        // Every refusal leaves the form open and the patients table empty.
        assertTrue(server.table("patients").isEmpty());

        // A default patient is set in the app before the ID card is filled in, so this save stores
        // the new patient with is_default 0.
        Patient de = new Patient();
        de.setId(patient("李娜", true).getString("patient_id"));
        App.me().setDePat(de);
        type(R.id.roder_card, "440402194801010011");
        save();
        await(form::isFinishing);
        JSONObject zhang = server.find("patients", "patient_name", "张伟");
        assertEquals("0", zhang.getString("is_default"));
        // The result id is the new patient's, not the default patient's.
        assertEquals(zhang.getString("patient_id"), shadowOf(form).getResultIntent().getStringExtra("id"));
    }

    /** B4: a patient opened by id (the assessment's link) shows locked, with its doctor's advice and evaluation history, and is saved in place. */
    @Test
    public void patientOpenedByIdAdviceHistoryAndEdit() {
        customer();
        JSONObject patient = patient("张伟", true);
        // The advice is put on the returned order object, and the advice screen below shows this
        // text.
        order(patient, "1", "101", "0000").put("doctor_advice", "低盐饮食，每日监测血压");
        // nurse.grade points the evaluation-history link at the server's base URL; this test
        // clears the property itself once that link is checked.
        System.setProperty("nurse.grade", server.base());
        form = Robolectric.buildActivity(BookorderActivity.class, new Intent(App.me(), BookorderActivity.class)
                .putExtra("open_type", 1).putExtra("patience_id", patient.getString("patient_id"))).setup().get();
        EditText name = form.findViewById(R.id.roder_name);
        await(() -> name.getText().length() > 0);
        assertEquals("张伟", name.getText().toString());
        // A patient opened this way has its name field disabled.
        assertFalse(name.isEnabled());
        assertEquals("伤口护理", ((TextView) form.findViewById(R.id.pro_skill)).getText().toString());

        form.findViewById(R.id.book_nursingprogram).performClick();
        // The advice button starts a screen without asking for a result; its intent is reused to
        // build that screen and wait for its text.
        Intent advice = shadowOf(form).getNextStartedActivity();
        assertEquals(patient.getString("patient_id"), advice.getStringExtra("patient_id"));
        DoctorAdviceActivity adviceScreen = Robolectric.buildActivity(DoctorAdviceActivity.class, advice).setup().get();
        TextView text = adviceScreen.findViewById(R.id.text);
        await(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString().contains("低盐饮食，每日监测血压"));

        assertEquals(View.VISIBLE, form.findViewById(R.id.book_nursing_judge).getVisibility());
        form.findViewById(R.id.book_nursing_judge).performClick();
        WebViewActivity history = Robolectric.buildActivity(WebViewActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // The history URL is the base plus the EvaluateRecord path, with the patient id as uid.
        assertEquals(server.base() + "ap/Apply/EvaluateRecord?uid=" + patient.getString("patient_id"),
                shadowOf((WebView) history.findViewById(R.id.webView)).getLastLoadedUrl());
        System.clearProperty("nurse.grade");

        type(R.id.roder_explain, "已可下床");
        // Even with the loaded needs shown, saving is refused until care needs are picked again.
        assertEquals("请选择您护理需求", save());
        careNeeds();
        save();
        await(form::isFinishing);
        // The save edits the existing row: the table still holds one patient, and the object
        // patient() returned now has the new description and need ids.
        assertEquals(1, server.table("patients").size());
        assertEquals("已可下床", patient.getString("patient_description"));
        assertEquals("3,1", patient.getString("nursing_needs_ids"));
    }
}
