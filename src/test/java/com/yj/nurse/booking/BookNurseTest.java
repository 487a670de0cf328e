/*
 * Covers booking a nurse for an existing order and paying for a new one. bookNurse() walks from an
 * order's detail screen through the nurse map to the booking screen, capturing each started intent
 * and building the next activity from it. Other tests build the booking screen directly from
 * hand-filled extras. The payment tests go from the patient form to the payment screen with a
 * coupon list stored in the app. For UnionPay, the test runs the plugin activity, hands its result
 * back, and then checks the server's order and coupon records.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.unionpay.uppay.PayActivity;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookInheritActivity;
import com.yj.nurse.controller.activity.BookNurseActivity;
import com.yj.nurse.controller.activity.BookorderActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.controller.activity.NurseMapActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

public class BookNurseTest extends BookingTestCase {

    /** B7: from an order waiting for a nurse, a nurse near its address is booked on its day and slot. */
    @Test
    public void nurseBookedForOrder() {
        customer();
        JSONObject nurse = nurseNearby();
        JSONObject order = order(patient("张伟", true), "1", "101", "0001");
        BookNurseActivity screen = bookNurse(order);
        assertEquals("2026-12-20", ((TextView) screen.findViewById(R.id.date)).getText().toString());
        assertEquals("上午", ((TextView) screen.findViewById(R.id.time)).getText().toString());
        screen.findViewById(R.id.submit).performClick();
        // Submitting finishes the screen with RESULT_OK once the server has accepted the booking.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("预约成功，请等待护士确认", ShadowToast.getTextOfLatestToast());
        assertEquals(nurse.getString("uuid"), order.getString("nurse_uuid"));
        // The order now records the nurse and moves from status 0001 to 0002.
        assertEquals("0002", order.getString("order_status"));
    }

    /** B7: an order with no date: the nurse comes with her next free day and the slots she serves. */
    @Test
    public void nurseForAnUndatedOrderOnHerNextDay() {
        customer();
        JSONObject nurse = nurseNearby();
        // Three slot rows are seeded for the nurse, and the afternoon row has a null address.
        for (String slot : new String[]{"上午", "下午", "晚上"}) {
            server.table("nurse_times").add(new JSONObject().fluentPut("uuid", nurse.get("uuid")).fluentPut("time", slot)
                    .fluentPut("address", "下午".equals(slot) ? null : "珠海市香洲区人民东路1号"));
        }
        JSONObject order = order(patient("张伟", true), "1", "101", "0001");
        order.put("book_date", "");
        BookNurseActivity screen = bookNurse(order);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        // The date is compared with tomorrow taken from the local clock, so the test holds
        // whatever day it runs.
        assertEquals(tomorrow, ((TextView) screen.findViewById(R.id.date)).getText().toString());
        screen.findViewById(R.id.time).performClick();
        ListView slots = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The user is offered two entries for the three seeded rows.
        assertEquals(2, slots.getCount());
        // Picking the second entry stores book_time 3 on the order, as checked below.
        slots.performItemClick(null, 1, 1);
        screen.findViewById(R.id.submit).performClick();
        await(screen::isFinishing);
        assertEquals(tomorrow, order.getString("book_date"));
        assertEquals(3, order.getIntValue("book_time"));
        assertEquals(nurse.getString("uuid"), order.getString("nurse_uuid"));
    }

    private JSONObject nurseNearby() {
        // The nurse account gets work-place coordinates 0.01 degree north and east of the order
        // coordinates set in bookNurse(), so the map finds her.
        return server.addUser(2, "13700000003", "e14fcd72fc01736928c70c08a0328de5", "李护士", 2)
                .fluentPut("workPlaceLat", 22.28).fluentPut("workPlaceLon", 113.57);
    }

    /** The order's detail, 选择护士, the nurses near it, the first one tapped. */
    private BookNurseActivity bookNurse(JSONObject order) {
        // The order's coordinates and total are written to the server record before the detail
        // screen loads it, so the map has a position to search around.
        order.put("address_lat", 22.27);
        order.put("address_lon", 113.56);
        order.put("total_money", "80");
        Intent intent = new Intent(App.me(), CustomOrderActivity.class).putExtra("order_id", order.getString("order_id"));
        CustomOrderActivity detail = Robolectric.buildActivity(CustomOrderActivity.class, intent).setup().get();
        // Tapping before the button is visible could hit a detail that has not loaded yet, so the
        // test waits first.
        await(() -> detail.findViewById(R.id.book_nurse).isShown());
        detail.findViewById(R.id.book_nurse).performClick();
        intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        NurseMapActivity map = Robolectric.buildActivity(NurseMapActivity.class, intent).setup().get();
        ListView nurses = map.findViewById(R.id.list);
        await(() -> nurses.getAdapter().getCount() == 1);
        // performItemClick with a null view taps the only nurse listed.
        nurses.performItemClick(null, 0, 0);
        intent = shadowOf(map).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(BookNurseActivity.class, intent).setup().get();
    }

    /** B7: the slot dialog offers the nurse's free slots of her next day; no slot is refused. */
    @Test
    public void slotsOfNextDayAndNoSlot() {
        customer();
        JSONObject nurse = server.addUser(2, "13700000003", "e14fcd72fc01736928c70c08a0328de5", "李护士", 2);
        JSONObject order = order(patient("张伟", true), "1", "101", "0001");
        // The screen is built directly with the extras the map would send: a booked day and slot,
        // the nurse's next date and next time, and mapType 1.
        Intent intent = new Intent(App.me(), BookNurseActivity.class).putExtra("nurseId", nurse.getString("id"))
                .putExtra("orderId", order.getString("order_id")).putExtra("bookDate", "2026-12-20").putExtra("bookTime", 1)
                .putExtra("nextDate", "2026-12-22").putExtra("nextTime", "23").putExtra("mapType", 1);
        BookNurseActivity screen = Robolectric.buildActivity(BookNurseActivity.class, intent).setup().get();
        TextView time = screen.findViewById(R.id.time);
        // When a next date is given, the screen shows it instead of bookDate.
        assertEquals("2026-12-22", ((TextView) screen.findViewById(R.id.date)).getText().toString());
        assertEquals("下午", time.getText().toString());
        time.performClick();
        ListView slots = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, slots.getCount());

        JSONObject other = order(patient("李娜", false), "1", "101", "0001");
        // A second screen gets only a date, with no slot, no next date and no mapType.
        intent = new Intent(App.me(), BookNurseActivity.class).putExtra("nurseId", nurse.getString("id"))
                .putExtra("orderId", other.getString("order_id")).putExtra("bookDate", "2026-12-20");
        BookNurseActivity noSlot = Robolectric.buildActivity(BookNurseActivity.class, intent).setup().get();
        noSlot.findViewById(R.id.submit).performClick();
        // Submitting without a slot only shows a toast: the screen stays open and the order's
        // status stays 0001.
        await(() -> "请选择预约时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(noSlot.isFinishing());
        assertEquals("0001", other.getString("order_status"));
    }

    /** B7: from a saved patient, 预约支付 takes a coupon and UnionPay; the plugin answers unpaid and the order waits for payment. */
    @Test
    public void unionPayLeavesOrderUnpaid() throws Exception {
        customer();
        JSONObject patient = patient("张伟", true);
        JSONObject coupon = coupon("20", "2099-12-31", "0");
        // The coupon list is stored in the app as an org.json array built from the fastjson
        // record, before the payment screen is built.
        App.me().setCouponList(new JSONArray(JSON.toJSONString(List.of(coupon))));
        // These are the extras of an existing patient row, with book_order_cid 1 and one nursing
        // need with id 3.
        Intent row = new Intent(App.me(), BookorderActivity.class).putExtra("book_order_name", "张伟")
                .putExtra("book_order_phone", "13900000002").putExtra("book_order_sex", "1").putExtra("book_order_age", "78")
                .putExtra("book_order_address", "珠海市香洲区人民东路1号").putExtra("book_order_latlon", "22.27,113.56")
                .putExtra("book_order_info", "术后卧床").putExtra("is_default", "1").putExtra("patient_id", patient.getString("patient_id"))
                .putExtra("nursing_needs", "伤口护理").putExtra("nursing_needids", "3").putExtra("book_order_cid", 1);
        BookorderActivity form = Robolectric.buildActivity(BookorderActivity.class, row).setup().get();
        form.findViewById(R.id.roder_btn).performClick();
        // The form starts the payment screen for a result.
        Intent next = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BookInheritActivity.class.getName(), next.getComponent().getClassName());

        BookInheritActivity pay = Robolectric.buildActivity(BookInheritActivity.class, next).setup().get();
        ListView coupons = pay.findViewById(R.id.list);
        await(() -> coupons.getAdapter().getCount() == 1);
        click(coupons, 0);
        pay.findViewById(R.id.book_UnionPay).performClick();
        // The plugin starts only after an asynchronous step, so the test polls with peek. Peek
        // leaves the intent in place to be taken by the get on the next line.
        await(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent plugin = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), plugin.getComponent().getClassName());
        // The order is looked up by the customer's uuid, and its tn_number must be the tn handed
        // to the plugin.
        JSONObject order = server.find("orders", "uuid", customer.getString("uuid"));
        assertEquals(order.getString("tn_number"), plugin.getStringExtra("tn"));

        PayActivity unionPay = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
        // The plugin activity's result code and intent are forwarded by hand to the payment
        // screen.
        shadowOf(pay).receiveResult(plugin, shadowOf(unionPay).getResultCode(), shadowOf(unionPay).getResultIntent());
        assertEquals("用户取消了支付", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The order already exists and stays in status 0012, and the coupon is marked used even
        // though payment did not go through.
        assertEquals("0012", order.getString("order_status"));
        assertEquals("张伟", order.getString("patient_name"));
        // expertise_id comes from the nursing_needids value passed by the form.
        assertEquals("3", order.getString("expertise_id"));
        assertEquals(coupon.getString("id"), order.getString("coupon_id"));
        assertEquals("1", coupon.getString("is_used"));
        assertTrue(order.getString("order_number").length() > 0);
    }

    /** B7: a coupon the server refuses: its message shows and no waiting dialog stays open. */
    @Test
    public void refusedCouponShowsTheServersMessage() throws Exception {
        customer();
        // Unlike the other tests, the coupon is seeded with 1 as its last argument, and the server
        // refuses it.
        App.me().setCouponList(new JSONArray(JSON.toJSONString(List.of(coupon("20", "2099-12-31", "1")))));
        Intent intent = new Intent(App.me(), BookInheritActivity.class).putExtra("book_order_name", "张伟")
                .putExtra("nursing_needids", "3");
        BookInheritActivity pay = Robolectric.buildActivity(BookInheritActivity.class, intent).setup().get();
        ListView coupons = pay.findViewById(R.id.list);
        await(() -> coupons.getAdapter().getCount() == 1);
        click(coupons, 0);
        pay.findViewById(R.id.book_UnionPay).performClick();
        await(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, no ProgressDialog may still be showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }
}
