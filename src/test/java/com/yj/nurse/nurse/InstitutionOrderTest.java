/*
 * Drives InstitutionOrderActivity under Robolectric against the test server from NurseCase. Each
 * test seeds an institution_orders row with institutionOrder, opens the detail screen with start,
 * and clicks through it. Started screens are followed with open and their results returned with
 * back. Assertions check both the screen text and the same JSONObject row, which the server writes
 * into. The first test walks an order from acceptance through each service step, the nurse's
 * comment and the review screen; the others open a cancelled order and give an order back.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.InstituionNmaeActivity;
import com.yj.nurse.controller.activity.InstitutionCommentactivity;
import com.yj.nurse.controller.activity.InstitutionOrderActivity;
import com.yj.nurse.controller.activity.NurseBackOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** D6: an institution's order through its detail screen. */
public class InstitutionOrderTest extends NurseCase {

    /**
     * Both status fields get the same value, and the booking spans 00:00 to 00:01 of today
     * (day(0)). The row carries a seeded institution comment, a star and service_attitude "2",
     * which the review screen later shows.
     */
    JSONObject institutionOrder(String status) {
        String id = server.newId();
        return row("institution_orders", "order_id", id, "order_number", "JG" + id, "order_status", status,
                "order_nurse_status", status, "account_status", 0, "nurse_uuid", nurse.get("uuid"),
                "institution_name", "康乐养老院", "begin_book_date", day(0), "begin_order_time", "00:00",
                "end_book_date", day(0), "end_order_time", "00:01", "service_adress", "珠海市香洲区二号", "order_type", "2",
                "unit_price", "300", "service_mark", "夜班", "institution_comment", "护士很专业", "institution_star", 5,
                "on_time", "1", "service_process", "0", "service_attitude", "2");
    }

    /**
     * Returns only once button_pay can be found, so the assertions run against the loaded screen
     * rather than an empty layout.
     */
    InstitutionOrderActivity start(JSONObject order) {
        InstitutionOrderActivity a = Robolectric.buildActivity(InstitutionOrderActivity.class,
                new Intent().putExtra("orderId", order.getString("order_id"))).setup().get();
        await(() -> a.findViewById(R.id.button_pay) != null);
        return a;
    }

    /**
     * Casts to TextView, so Buttons work too; an id that is absent from the current layout throws
     * NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptServiceStepsCommentAndReview() {
        // A latitude,longitude pair read as the device's location; NurseCase.noLocation clears it
        // after each test.
        System.setProperty("nurse.location", "22.27,113.57");
        JSONObject order = institutionOrder("0002");
        InstitutionOrderActivity a = start(order);
        assertEquals("康乐养老院", text(a, R.id.institution_name));
        assertEquals("接受订单", text(a, R.id.button_pay));

        // The click moves order_nurse_status from "0002" to "0004", and the same button then reads
        // 出发上门.
        a.findViewById(R.id.button_pay).performClick();
        // accepted on its booked day: under way at once
        await(() -> "出发上门".equals(text(a, R.id.button_pay)));
        assertEquals("0004", order.getString("order_nurse_status"));
        // Each pass clicks the current step, confirms the last AlertDialog and waits for the next
        // label. The array must list the labels in the screen's own sequence, or the await never
        // succeeds.
        for (String next : new String[]{"开始服务", "结束服务", "安全到家"}) {
            a.findViewById(R.id.button_pay).performClick();
            confirm();
            await(() -> next.equals(text(a, R.id.button_pay)));
        }
        // The step after 安全到家 also needs confirming. It ends the service: the reply frame appears,
        // the status becomes "0005" and button_pay is hidden.
        a.findViewById(R.id.button_pay).performClick();
        confirm();
        await(() -> a.findViewById(R.id.replyFrame) != null);
        assertEquals("0005", order.getString("order_nurse_status"));
        assertEquals(View.GONE, a.findViewById(R.id.button_pay).getVisibility());
        // The seeded institution_comment, shown once the order is finished.
        assertEquals("护士很专业", text(a, R.id.comment));

        a.findViewById(R.id.replyFrame).performClick();
        // open checks that the intent started by the click targets InstitutionCommentactivity,
        // then builds that screen from it.
        InstitutionCommentactivity comment = open(a, InstitutionCommentactivity.class);
        ((EditText) comment.findViewById(R.id.comment)).setText("环境整洁");
        comment.findViewById(R.id.commit).performClick();
        await(comment::isFinishing);
        // Saving the nurse's comment moves the row from "0005" to "0000" and stores
        // institution_environment "0".
        assertEquals("0000", order.getString("order_nurse_status"));
        assertEquals("0", order.getString("institution_environment"));
        // Hands the comment screen's result code and intent to the detail screen. Only then does
        // the reply view appear, reading 环境安全 in nurse_myappraise_ontime.
        back(a, comment);
        await(() -> a.findViewById(R.id.reply) != null);
        assertEquals("环境整洁", text(a, R.id.reply));
        assertEquals("环境安全", text(a, R.id.nurse_myappraise_ontime));

        a.findViewById(R.id.institution_name).performClick();
        // The review screen shows the seeded comment, and the seeded service_attitude "2" as
        // 服务态度很好.
        InstituionNmaeActivity review = open(a, InstituionNmaeActivity.class);
        await(() -> text(review, R.id.comment).length() > 0);
        assertEquals("护士很专业", text(review, R.id.comment));
        assertEquals("服务态度很好", text(review, R.id.nurse_service_attitude));
    }

    @Test
    public void cancelledOrderWithoutBackBillOpens() {
        // Status "0007" with no back-bill row still opens: the status shows 已退单 and no toast is
        // raised.
        InstitutionOrderActivity a = start(institutionOrder("0007"));
        assertEquals("已退单", text(a, R.id.institution_status));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelGivesTheOrderBack() {
        // A "0003" order booked for tomorrow offers cancel but hides button_pay.
        JSONObject order = institutionOrder("0003");
        order.put("begin_book_date", day(1));
        InstitutionOrderActivity a = start(order);
        Button cancel = (Button) a.findViewById(R.id.cancel);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.button_pay).getVisibility());

        cancel.performClick();
        NurseBackOrderActivity back = open(a, NurseBackOrderActivity.class);
        // Committing before a cause is picked is refused with a toast, and the screen stays open.
        back.findViewById(R.id.commit).performClick();
        assertEquals("请选择订单反馈理由", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        back.findViewById(R.id.causeFrame).performClick();
        // The second cause in the list ends up on the row as back_bill_note "0002"; the status
        // becomes "0021".
        pick(1);
        ((EditText) back.findViewById(R.id.context)).setText("临时有事");
        back.findViewById(R.id.commit).performClick();
        await(back::isFinishing);
        assertEquals("0021", order.getString("order_nurse_status"));
        assertEquals("0002", order.getString("back_bill_note"));
        // Once the back-order result arrives, the detail screen finishes itself with RESULT_OK.
        back(a, back);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
