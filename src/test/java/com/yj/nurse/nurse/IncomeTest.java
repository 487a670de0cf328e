/*
 * Seeds two red envelopes, a coupon and a finished order for the case's nurse, then drives the
 * rewards screen reached from the me tab's coupon entry. The grid shows both envelopes, with the
 * one whose end date has passed marked status 4, and counts one that can still be exchanged.
 * Exchanging it, and then the coupon from the second list, each needs a confirm step and must set
 * the stored status to 1. The details screen then lists three rows: the order's amount first, then
 * the envelope exchange. A second test checks that the grid draws its item within 100 ms.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.DetailListActivity;
import com.yj.nurse.controller.activity.GeneraLincomeActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.fragment.UserFragment;
import com.yj.nurse.model.Detail;
import com.yj.nurse.model.Redenvelope;

import org.junit.Test;

import java.time.Duration;

/** D7: the nurse's rewards (her coupons entry of the me tab), cashing them out, and the income details. */
public class IncomeTest extends NurseCase {

    @Test
    public void cashOutRedEnvelopeAndCouponThenDetails() {
        JSONObject envelope = row("red_envelopes", "red_envelope_id", server.newId(), "uuid", nurse.get("uuid"),
                "red_envelope_money", "20", "red_envelope_name", "新人红包", "red_envelope_status", "0", "red_envelope_end_date", day(30));
        // This envelope's end date is one day back, so the grid shows it as status 4 and the
        // counter leaves it out.
        row("red_envelopes", "red_envelope_id", server.newId(), "uuid", nurse.get("uuid"), "red_envelope_money", "5",
                "red_envelope_name", "过期红包", "red_envelope_status", "0", "red_envelope_end_date", day(-1));
        JSONObject coupon = row("nurse_coupons", "coupon_id", server.newId(), "uuid", nurse.get("uuid"), "coupon_money", "10",
                "coupon_name", "A001", "coupon_status", "0", "coupon_end_date", day(10));
        // A finished order, status 0000, with a finish time two days back. Its 200 is the total
        // shown and the first details row.
        order("0000", 4, day(-2)).put("finish_time", day(-2) + " 10:00");

        MainActivity main = start(MainActivity.class, new Intent());
        main.onPageSelected(3);
        // Finds the me fragment among those attached and clicks its coupon entry, which for a
        // nurse opens the rewards screen.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserFragment) {
                fragment.getView().findViewById(R.id.CouponFrame).performClick();
            }
        }
        GeneraLincomeActivity a = open(main, GeneraLincomeActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.gview);
        TextView conversion = (TextView) a.findViewById(R.id.conversion);
        await(() -> grid.getAdapter().getCount() == 2);
        assertEquals("还有1个红包可以兑换", conversion.getText().toString());
        assertEquals(" ¥ 200.00", ((TextView) a.findViewById(R.id.total_money)).getText().toString());
        assertEquals("4", ((Redenvelope) grid.getAdapter().getItem(1)).getRed_envelope_status());

        // Item 0 is the current envelope. After the confirm, the counter drops from 1 to 0 and the
        // stored row turns to status 1.
        grid.performItemClick(null, 0, 0);
        confirm();
        await(() -> "还有0个红包可以兑换".equals(conversion.getText().toString()));
        assertEquals("1", envelope.getString("red_envelope_status"));

        // The second button swaps the grid for the coupon list, which the next line checks is
        // visible.
        a.findViewById(R.id.booking_btn2).performClick();
        ListView coupons = (ListView) a.findViewById(R.id.list);
        assertEquals(View.VISIBLE, coupons.getVisibility());
        coupons.performItemClick(null, 0, 0);
        confirm();
        await(() -> "1".equals(coupon.getString("coupon_status")));

        a.findViewById(R.id.complain).performClick();
        DetailListActivity details = open(a, DetailListActivity.class);
        ListView list = (ListView) details.findViewById(R.id.list);
        // Three rows: the first is the order's income and the second the envelope exchange, titled
        // with the envelope's name.
        await(() -> list.getAdapter().getCount() == 3);
        Detail order = (Detail) list.getAdapter().getItem(0);
        assertEquals("200", order.getIncome_money());
        assertEquals("红包兑换：新人红包", ((Detail) list.getAdapter().getItem(1)).getIncome_content());
    }

    @Test
    public void rewardsShowAsTheyArrive() {
        row("red_envelopes", "red_envelope_id", server.newId(), "uuid", nurse.get("uuid"), "red_envelope_money", "20",
                "red_envelope_name", "新人红包", "red_envelope_status", "0", "red_envelope_end_date", day(30));
        GeneraLincomeActivity a = start(GeneraLincomeActivity.class, new Intent());
        GridView grid = (GridView) a.findViewById(R.id.gview);
        await(() -> grid.getAdapter().getCount() == 1);
        // the grid is told of the answer when it comes, not a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the adapter count was waited for. After 100 ms of idling, the grid must already
        // hold its single child view.
        assertEquals(1, grid.getChildCount());
    }
}
