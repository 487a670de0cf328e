/*
 * Books an unfinished order again from its row. The test picks a coupon and attaches a photo,
 * confirms without a time so that the time dialog is asked for, and then checks the stored order
 * and the coupon. The price text is checked before and after the coupon. The time, photo and total
 * that the booking screen shows are then compared with what the order saved. Returning to the list
 * finally opens the order's detail screen.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.DateTimePicker;
import com.yj.nurse.controller.activity.CouponActivity;
import com.yj.nurse.controller.activity.CustomMakeActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** C7: an unfinished order booked again for a new time, with a photo and a coupon; its detail opens. */
public class RescheduleTest extends OrdersCase {

    /** A 1x1 PNG. */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** The booking-again screen of the unfinished order, from its row. */
    CustomMakeActivity bookAgain() {
        // Waits for the order's row on the second sub-tab; that row's `cancel` button opens the
        // booking screen.
        orders(0);
        await(() -> count(1) == 1);
        item(list(1), 0).findViewById(R.id.cancel).performClick();
        return open(main, CustomMakeActivity.class);
    }

    @Test
    public void bookAgainWithPhotoAndCoupon() throws Exception {
        // unpaid, and its day has passed: unfinished
        JSONObject order = order("0012", 0, day(-2));
        // A 20 coupon for this customer, unused and valid for 30 days, so it is the only entry the
        // coupon list shows.
        row("coupons", "id", "c1", "uuid", customer.get("uuid"), "amount", "20", "number", "A001", "day", day(30), "is_used", "0");
        CustomMakeActivity make = bookAgain();
        // The order's two items, 80.0 and 120.0, plus the base visit fee of 50 give a total of
        // 250.0.
        assertEquals("80.0+120.0+50(基本上门费)=250.0元", text(make, R.id.make_money));
        assertEquals("生命体征监测+压疮护理", text(make, R.id.skillstr));
        assertEquals("王奶奶", text(make, R.id.make_name));

        make.findViewById(R.id.roder_gai_sel).performClick();
        CouponActivity coupons = open(make, CouponActivity.class);
        ListView list = (ListView) coupons.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        back(make, coupons);
        // Picking the coupon takes 20.0 off: 250.0 - 20.0 = 230.0, the total stored later.
        assertEquals("250.0-20.0(优惠券)=230.0元", text(make, R.id.actual));

        make.findViewById(R.id.photo).performClick();
        Intent picker = shadowOf(make).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), picker.getComponent().getClassName());
        // A real PNG file is written so the app has an image it can read at the path the selector
        // returns.
        File picture = File.createTempFile("case", ".png");
        Files.write(picture.toPath(), PNG);
        shadowOf(make).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // The photo view's tag becomes the value that the order later saves as patient_img_url.
        await(() -> make.findViewById(R.id.photo).getTag() != null);
        assertEquals(View.VISIBLE, make.findViewById(R.id.photo1).getVisibility());

        // confirmed without a time: the time is asked, and once chosen the order is booked
        make.findViewById(R.id.roder_comfirm).performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        ((DateTimePicker) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> make.findViewById(R.id.make_time).getTag() != null);
        // Part 0 of the tag is compared with book_date and part 2 with order_time.
        String[] time = String.valueOf(make.findViewById(R.id.make_time).getTag()).split("_");
        await(make::isFinishing);
        // Booking again keeps the status at "0012" and updates the same order.
        assertEquals("0012", order.getString("order_status"));
        assertEquals(time[0], order.getString("book_date"));
        assertEquals(time[2], order.getString("order_time"));
        assertEquals(make.findViewById(R.id.photo).getTag(), order.getString("patient_img_url"));
        assertEquals(230.0, order.getDoubleValue("total_money"), 0);
        // The chosen coupon is marked used ("1") on the server.
        assertEquals("1", server.find("coupons", "id", "c1").getString("is_used"));

        // Back on the list, the app opens the detail screen of the order just booked.
        back(main, make);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CustomOrderActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(order.getString("order_id"), detail.getStringExtra("order_id"));
    }
}
