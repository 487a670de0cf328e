/*
 * Cancels an unpaid order from the first sub-tab of the orders tab. The cancel screen refuses to
 * submit first without a reason and then without a description, each time with its own toast. Once
 * both are given, the server marks the order cancelled and stores the chosen reason. When the
 * screen's result comes back, the list reloads without the order.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CustomBackOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** C3: cancelling an order from its row; the list reloads. */
public class CancelOrderTest extends OrdersCase {

    @Test
    public void cancelUnpaidOrder() {
        // Status 0012 with account status 0, two days ahead, is the only order, so the first
        // sub-tab must load exactly one row.
        JSONObject order = order("0012", 0, day(2));
        orders(1);
        item(list(0), 0).findViewById(R.id.cancel).performClick();
        CustomBackOrderActivity back = open(main, CustomBackOrderActivity.class);
        // This order shows no hint on the cancel screen.
        assertEquals(View.GONE, back.findViewById(R.id.order_hint).getVisibility());
        back.findViewById(R.id.commit).performClick();
        assertEquals("请选择取消订单理由", ShadowToast.getTextOfLatestToast());
        back.findViewById(R.id.causeFrame).performClick();
        // Position 1 of the reason dialog is stored as note 0002, as checked below.
        pick(1);
        back.findViewById(R.id.commit).performClick();
        assertEquals("请输入描述详情", ShadowToast.getTextOfLatestToast());
        ((EditText) back.findViewById(R.id.context)).setText("暂时不需要了");
        back.findViewById(R.id.commit).performClick();
        await(back::isFinishing);
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        // Cancelling moves the order to status 0007.
        assertEquals("0007", order.getString("order_status"));
        assertEquals("0002", order.getString("back_bill_note"));

        back(main, back);
        // Once the result is back, the first sub-tab reloads and no longer holds the cancelled
        // order.
        await(() -> count(0) == 0);
    }
}
