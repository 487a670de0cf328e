package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.AppTestCase;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.ui.adapter.FragmentPagerAdapter;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** A customer logged in with a patient, a nurse, and helpers to make orders and follow the screens. */
abstract class OrdersCase extends AppTestCase {

    JSONObject customer, nurse, patient;

    @Before
    public void people() {
        customer = server.addUser(1, "13800000001", "e10adc3949ba59abbe56e057f20f883e", "张先生", 1);
        nurse = server.addUser(2, "13800000002", "e10adc3949ba59abbe56e057f20f883e", "李护士", 2);
        nurse.put("nursePhone", "13800000002");
        patient = row("patients", "patient_id", server.newId(), "uuid", customer.get("uuid"), "patient_name", "王奶奶",
                "patient_phone", "13900000000", "patient_age", "80", "patient_sex", "2", "patient_address", "珠海市香洲区一号");
        login(customer);
    }

    MainActivity main;

    /**
     * The launcher switched to its orders tab, once the first sub-tab's list has its rows: its own
     * answer is in when the banner shows (the empty list before it already has 0 rows).
     */
    MainActivity orders(int rows) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onPageSelected(2);
        await(() -> count(0) == rows && ordersView().findViewById(R.id.selectnur).getVisibility() == View.VISIBLE);
        instant(main.getWindow().getDecorView());
        return main;
    }

    /** The orders tab's view. */
    View ordersView() {
        return ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter()).getItem(2).getView();
    }

    /** The list of the orders tab's sub-tab (null until its view is made). */
    ListView list(int tab) {
        ViewPager inner = (ViewPager) ordersView().findViewById(R.id.viewPager);
        Fragment page = ((FragmentPagerAdapter) inner.getAdapter()).getItem(tab);
        return page.getView() == null ? null : (ListView) page.getView().findViewById(R.id.list);
    }

    /** The number of rows of the sub-tab's list, -1 before it has a list. */
    int count(int tab) {
        ListView list = list(tab);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    /** Row i of the list as its adapter makes it. */
    static View item(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    JSONObject row(String table, Object... keyValues) {
        JSONObject row = new JSONObject(new LinkedHashMap<>());
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        server.table(table).add(row);
        return row;
    }

    /** A home order of the customer's patient (items 101 and 102 of 基础护理), with the nurse once one has it. */
    JSONObject order(String status, int accountStatus, String bookDate) {
        String id = server.newId();
        boolean open = "0001".equals(status) || "0011".equals(status) || "0012".equals(status) || "0031".equals(status);
        return row("orders", "order_id", id, "order_number", "HL" + id, "uuid", customer.get("uuid"),
                "nurse_uuid", open ? null : nurse.get("uuid"), "patient_id", patient.get("patient_id"),
                "patient_name", "王奶奶", "patient_phone", "13900000000", "patient_address", "珠海市香洲区一号",
                "expertise_id", "101,102", "expertise_name", "基础护理", "total_money", 250.0, "coupon_id", "",
                "coupon_money", 0, "book_date", bookDate, "book_time", 1, "order_time", "09:00",
                "order_status", status, "account_status", accountStatus, "user_comment", 0);
    }

    static String day(int plus) {
        return LocalDate.now().plusDays(plus).toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Makes the pull-to-refresh layouts under the view scroll and close at once: the looper's clock
     * stands still while it runs, so an animated scroll would never end.
     */
    static void instant(View view) {
        if (view instanceof PtrFrameLayout) {
            ((PtrFrameLayout) view).setDurationToClose(0);
            ((PtrFrameLayout) view).setDurationToCloseHeader(0);
            ((PtrFrameLayout) view).setLoadingMinTime(0);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            instant(((ViewGroup) view).getChildAt(i));
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        instant(controller.get().getWindow().getDecorView());
        return controller.start().postCreate(null).resume().visible().get();
    }

    /** The screen the activity has just started: checks its class and starts it. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        await(() -> { // past the nurse home tab's permission request, which names no screen
            do {
                next[0] = shadowOf(from).getNextStartedActivity();
            } while (next[0] != null && next[0].getComponent() == null);
            return next[0] != null;
        });
        Intent intent = next[0];
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Hands the finished child's result back to the screen that started it. */
    static void back(Activity from, Activity child) {
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Picks the item of the last list dialog shown (support or platform AlertDialog). */
    static void pick(int position) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d instanceof android.support.v7.app.AlertDialog) {
                ((android.support.v7.app.AlertDialog) d).getListView().performItemClick(null, position, position);
                return;
            }
            if (d instanceof android.app.AlertDialog && ((android.app.AlertDialog) d).getListView() != null) {
                ((android.app.AlertDialog) d).getListView().performItemClick(null, position, position);
                return;
            }
        }
        throw new AssertionError("no list dialog");
    }
}
