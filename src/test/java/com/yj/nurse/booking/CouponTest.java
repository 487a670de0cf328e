/*
 * Checks the coupon picker: which rows a click accepts, the result it returns, and how a
 * preselected coupon is cleared. The screen loads its list from the server after setup, so each
 * instance is polled until three rows appear before any click. An accepted pick finishes the
 * screen with the coupon's id and amount in the result intent.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.CouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponTest extends BookingTestCase {

    /** B6: the user's coupons are listed; only a usable one is picked, and picking the chosen one again unpicks it; logged out, the screen shows the coupons the app holds. */
    @Test
    public void couponsListedAndPicked() {
        customer();
        // Three coupons: unused and in date, used, and unused but past its day; the list shows all
        // three in this order.
        JSONObject usable = coupon("20", "2099-12-31", "0");
        coupon("30", "2099-12-31", "1");
        coupon("10", "2020-01-01", "0");
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3);
        // While rows are present, the empty-list notice stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.text_No).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("20", ((TextView) row.findViewById(R.id.bookpay_item_amount)).getText().toString());
        // The number shown is the stored number with the prefix NO:.
        assertEquals("NO:" + usable.getString("number"), ((TextView) row.findViewById(R.id.book_itme_number)).getText().toString());

        click(list, 1); // used
        click(list, 2); // expired: the server says "2"
        // Neither the used row nor the expired row finishes the screen; the usable first row does.
        assertFalse(screen.isFinishing());
        click(list, 0);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("20", shadowOf(screen).getResultIntent().getStringExtra("amount"));
        assertEquals(usable.getString("id"), shadowOf(screen).getResultIntent().getStringExtra("id"));

        // Passing the chosen coupon's id in the id extra opens the screen with that row already
        // checked.
        Intent chosen = new Intent(screen, CouponActivity.class).putExtra("id", usable.getString("id"));
        CouponActivity again = Robolectric.buildActivity(CouponActivity.class, chosen).setup().get();
        ListView list2 = again.findViewById(R.id.list);
        await(() -> list2.getAdapter().getCount() == 3);
        assertEquals(View.VISIBLE, list2.getAdapter().getView(0, null, list2).findViewById(R.id.book_itme_checkbox).getVisibility());
        click(list2, 0);
        // Clicking the checked row again returns empty strings for both id and amount.
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("id"));
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("amount"));

        // With the user cleared, a new screen still ends up with three rows.
        App.me().setUser(null);
        CouponActivity loggedOut = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ListView list3 = loggedOut.findViewById(R.id.list);
        await(() -> list3.getAdapter().getCount() == 3);
    }
}
