package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.AppTestCase;
import com.yj.nurse.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** A nurse logged in, a customer with a patient, and helpers to make orders and follow the screens. */
abstract class NurseCase extends AppTestCase {

    /** A 1x1 PNG, the photos the server holds. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    JSONObject nurse, customer, patient;

    @Before
    public void people() {
        nurse = server.addUser(2, "13800000002", "e10adc3949ba59abbe56e057f20f883e", "李护士", 2);
        customer = server.addUser(1, "13800000001", "e10adc3949ba59abbe56e057f20f883e", "张先生", 1);
        patient = row("patients", "patient_id", server.newId(), "uuid", customer.get("uuid"), "patient_name", "王奶奶",
                "patient_phone", "13900000000", "patient_age", "80", "patient_sex", "2", "patient_address", "珠海市香洲区一号",
                "hedical_insurance_name", "珠海医保", "patient_description", "高血压");
        login(nurse);
    }

    /** The device's location, which some tests set. */
    @After
    public void noLocation() {
        System.clearProperty("nurse.location");
        System.clearProperty("nurse.location.address");
    }

    JSONObject row(String table, Object... keyValues) {
        JSONObject row = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        server.table(table).add(row);
        return row;
    }

    /** A home order of the patient, the nurse's unless it is open to grab ("0001"). */
    JSONObject order(String status, int accountStatus, String bookDate) {
        String id = server.newId();
        return row("orders", "order_id", id, "order_number", "HL" + id, "uuid", customer.get("uuid"),
                "nurse_uuid", "0001".equals(status) ? null : nurse.get("uuid"), "patient_id", patient.get("patient_id"),
                "patient_name", "王奶奶", "patient_phone", "13900000000", "patient_address", "珠海市香洲区一号",
                "expertise_id", "101,102", "expertise_name", "基础护理", "total_money", "200", "book_date", bookDate,
                "book_time", 1, "order_time", "09:00", "order_status", status, "account_status", accountStatus);
    }

    static String day(int plus) {
        return LocalDate.now().plusDays(plus).toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen's pull-to-refresh has closed (so that it can refresh again). */
    static boolean settled(Activity a) {
        return !((PtrFrameLayout) a.findViewById(R.id.pull)).isRefreshing();
    }

    /** The screen the activity has just started: checks its class and starts it. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null); // e.g. a permission request
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The last support AlertDialog shown (questions and lists, not the progress dialogs). */
    static AlertDialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog) {
                return (AlertDialog) dialogs.get(i);
            }
        }
        throw new AssertionError("no dialog");
    }

    static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks the list dialog's item. */
    static void pick(int position) {
        dialog().getListView().performItemClick(null, position, position);
    }
}
