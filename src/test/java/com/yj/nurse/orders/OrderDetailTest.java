/*
 * Checks an order's detail screen and the entries its state offers. Entries are read in a fixed id
 * order and joined by spaces. Each entry is tapped and the intent it starts is inspected without
 * launching it. A waiting order shows its booking, plan, price and nurse along with five entries.
 * A finished, rated order instead shows its comment, stars and attitude, and offers a different
 * set of entries.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CustomComplainActivity;
import com.yj.nurse.controller.activity.CustomEstimateActivity;
import com.yj.nurse.controller.activity.CustomLogListActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.controller.activity.DoctorAdviceActivity;

import org.junit.Test;

/** C2: the order's detail, and the entries its state offers. */
public class OrderDetailTest extends OrdersCase {

    /**
     * Joins the texts of the visible entries in the array's fixed order, not the screen's layout
     * order, so the expected strings follow that order.
     */
    static String entries(Activity a) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.reply, R.id.append, R.id.log, R.id.estimate, R.id.complain, R.id.cancel, R.id.advice}) {
            TextView entry = (TextView) a.findViewById(id);
            if (entry.getVisibility() == View.VISIBLE) {
                out.append(entry.getText()).append(' ');
            }
        }
        return out.toString().trim();
    }

    /**
     * Each call takes the next intent the activity started, so the taps must be checked in the
     * order they are made.
     */
    static Intent opened(Activity from, int entry, Class<?> type) {
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void detailAndEntries() {
        JSONObject order = order("0004", 0, day(0));
        CustomOrderActivity detail = start(CustomOrderActivity.class, new Intent().putExtra("order_id", order.getString("order_id")));
        // The order number fills in only once the detail has loaded.
        await(() -> text(detail, R.id.orderNumber).length() > 0);
        assertEquals("等待护士上门", text(detail, R.id.orderStatus));
        // book_time 1 with order_time 09:00 shows as the day, then 上午 09:00.
        assertEquals(day(0) + " 上午 09:00", text(detail, R.id.bookTime));
        assertEquals("生命体征监测+压疮护理", text(detail, R.id.exp_plans));
        // total_money 250.0 is shown as 250.0 followed by 元.
        assertEquals("250.0元", text(detail, R.id.exp_money));
        assertEquals("李护士", text(detail, R.id.nurseName));
        // A waiting order offers no reply or follow-up entry, but it can still be cancelled.
        assertEquals("护理日志 评估记录 投诉 取消订单 医嘱", entries(detail));

        Intent log = opened(detail, R.id.log, CustomLogListActivity.class);
        assertEquals(order.getString("order_id"), log.getStringExtra("orderId"));
        assertEquals("0004", log.getStringExtra("status"));
        // The phone extra is the nurse's number.
        assertEquals("13800000002", log.getStringExtra("phone"));
        assertEquals(order.getString("order_id"), opened(detail, R.id.estimate, CustomEstimateActivity.class).getStringExtra("orderId"));
        assertEquals(order.getString("order_id"), opened(detail, R.id.complain, CustomComplainActivity.class).getStringExtra("orderId"));
        assertEquals(order.getString("order_id"), opened(detail, R.id.advice, DoctorAdviceActivity.class).getStringExtra("orderId"));

        // finished and rated by the customer
        JSONObject done = order("0000", 4, day(-3));
        // Set on the row before the screen starts, so the server answers with them.
        done.fluentPut("comment", "护士很专业").fluentPut("star", 4.0f).fluentPut("on_time", "1").fluentPut("service_attitude", "2");
        CustomOrderActivity finished = start(CustomOrderActivity.class, new Intent().putExtra("order_id", done.getString("order_id")));
        // Waits for the comment frame, which shows only for a rated order.
        await(() -> finished.findViewById(R.id.commentFrame).getVisibility() == View.VISIBLE);
        assertEquals("已完成", text(finished, R.id.orderStatus));
        assertEquals("护士很专业", text(finished, R.id.comment));
        assertEquals(4.0f, ((RatingBar) finished.findViewById(R.id.star)).getRating(), 0);
        // service_attitude 2 shows as 服务态度好.
        assertEquals("服务态度好", text(finished, R.id.service_attitude));
        // The finished order loses the cancel entry and gains 追评.
        assertEquals("追评 护理日志 评估记录 投诉 医嘱", entries(finished));
    }
}
