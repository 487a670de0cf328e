/*
 * Drives the booking screen under Robolectric against server tables filled by the shared helpers,
 * and checks the two lists the screen switches between. The services list loads after setup, so
 * each test waits for its five rows before clicking. Each click is read back from the shadow
 * activity's queue of intents started for result. The fast-booking tab turns a patient's past
 * order into the extras for the order-making screen, and that screen's result is passed back to
 * whoever opened booking.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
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
import com.yj.nurse.controller.activity.BookInfoselActivity;
import com.yj.nurse.controller.activity.BookMakeActivity;
import com.yj.nurse.controller.activity.BookingActivity;
import com.yj.nurse.controller.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class BookingTest extends BookingTestCase {

    /**
     * Reads the text of a TextView inside an adapter row; the cast fails if the id names another
     * kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** B1: the services are listed; fast booking offers a patient's last order again, with its price and the user's coupon. */
    @Test
    public void servicesAndFastBooking() {
        customer();
        JSONObject patient = patient("张伟", true);
        // One past order for the default patient, with items 101 and 102; as the second test
        // shows, a patient with no such order is not offered for fast booking.
        order(patient, "1", "101,102", "0000");
        // An unused coupon with a far-future day, which fast booking hands on as coupon_id and
        // coupon_money.
        JSONObject coupon = coupon("20", "2099-12-31", "0");
        BookingActivity screen = Robolectric.buildActivity(BookingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The list is filled after a server call, so the test polls until all five service rows
        // are present.
        await(() -> list.getAdapter().getCount() == 5);
        assertEquals("基础护理", text(list.getAdapter().getView(0, null, list), R.id.book_item_protext));
        // Clicking a service starts the item picker for result, with the service id in expId.
        click(list, 0);
        ShadowActivity.IntentForResult service = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BookInfoselActivity.class.getName(), service.intent.getComponent().getClassName());
        assertEquals("1", service.intent.getStringExtra("expId"));

        // The fast-booking tab reuses the same ListView, so its count now counts patients with
        // past orders, here one.
        screen.findViewById(R.id.booking_btn2).performClick();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("张伟", text(row, R.id.book_item_fast_name));
        // The booked time joins the order's book_date with the label for book_time 1.
        assertEquals("2026-12-20上午", text(row, R.id.book_item_fast_booktime));
        click(list, 0);
        ShadowActivity.IntentForResult make = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BookMakeActivity.class.getName(), make.intent.getComponent().getClassName());
        assertEquals(0x349, make.requestCode);
        assertEquals(patient.getString("patient_id"), make.intent.getStringExtra("patient_id"));
        assertEquals("生命体征监测+压疮护理", make.intent.getStringExtra("pro_skillstr"));
        assertEquals("101,102", make.intent.getStringExtra("moneyid"));
        // The price line lists each item price, 80 and 120, then the base visit fee of 50, and
        // totals them: 80 + 120 + 50 = 250, the same value as the money extra.
        assertEquals("80.0+120.0+50(基本上门费)=250.0", make.intent.getStringExtra("moneystr"));
        assertEquals(250, make.intent.getDoubleExtra("money", 0), 1e-9);
        assertEquals(coupon.getString("id"), make.intent.getStringExtra("coupon_id"));
        assertEquals(20, make.intent.getDoubleExtra("coupon_money", 0), 1e-9);

        // When the order screen's result is fed back, the booking screen finishes and passes
        // order_id and orderFlag on unchanged.
        shadowOf(screen).receiveResult(make.intent, Activity.RESULT_OK, new Intent().putExtra("order_id", "77").putExtra("orderFlag", true));
        assertTrue(screen.isFinishing());
        assertEquals("77", shadowOf(screen).getResultIntent().getStringExtra("order_id"));
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("orderFlag", false));
    }

    /** B1: fast booking is for patients who ordered before, and asks a visitor to log in. */
    @Test
    public void fastBookingNeedsPastOrderOrLogin() {
        customer();
        patient("张伟", true);
        BookingActivity screen = Robolectric.buildActivity(BookingActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 5);
        screen.findViewById(R.id.booking_btn2).performClick();
        // A patient with no order leaves the fast list empty, and the screen shows this notice in
        // its place.
        assertEquals("快速预约只适用于已经下过订单的被服务人", ((TextView) screen.findViewById(R.id.text_no)).getText().toString());

        // With no user set, a fresh screen sends the fast-booking click to the login screen.
        App.me().setUser(null);
        BookingActivity visitor = Robolectric.buildActivity(BookingActivity.class).setup().get();
        ListView list2 = visitor.findViewById(R.id.list);
        await(() -> list2.getAdapter().getCount() == 5);
        visitor.findViewById(R.id.booking_btn2).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(visitor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
