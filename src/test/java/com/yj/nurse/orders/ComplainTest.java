/*
 * Submits a complaint for a finished order from the complaint screen. A submit without a reason is
 * refused with a toast. After a reason is picked and a text typed, the complaint row is stored on
 * the server with the order's id, the reason's code and the text trimmed.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CustomComplainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C6: the customer complains about an order with a reason and a text. */
public class ComplainTest extends OrdersCase {

    @Test
    public void complainWithReason() {
        JSONObject order = order("0000", 4, day(-2));
        CustomComplainActivity a = start(CustomComplainActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        a.findViewById(R.id.commit).performClick();
        assertEquals("请选择投诉理由", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.causeFrame).performClick();
        // Position 2 of the reason dialog shows as 态度差 and is stored as code 0003.
        pick(2);
        assertEquals("态度差", text(a, R.id.cause));
        ((EditText) a.findViewById(R.id.context)).setText(" 护士态度不好 ");
        a.findViewById(R.id.commit).performClick();
        await(a::isFinishing);
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        // No other complaint exists, so the first row of the table is this one.
        JSONObject complaint = server.table("complaints").getJSONObject(0);
        assertEquals(order.getString("order_id"), complaint.getString("order_id"));
        assertEquals("0003", complaint.getString("cause"));
        assertEquals("护士态度不好", complaint.getString("explaintion"));
    }
}
