/*
 * Exercises the order confirmation screen on its own. The intent is filled with the extras the
 * selection screen would send. The test then walks through the coupon picker, the date-and-slot
 * picker and the final submit, and checks the stored order and coupon in the server's tables.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.DateTimePicker;
import com.yj.nurse.controller.activity.BookMakeActivity;
import com.yj.nurse.controller.activity.CouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookMakeTest extends BookingTestCase {

    /** B3: the confirmation takes a date and slot and a coupon, and creates the order with the items, patient, time and coupon. */
    @Test
    public void bookingConfirmedCreatesOrder() {
        customer();
        JSONObject patient = patient("张伟", true);
        JSONObject coupon = coupon("20", "2099-12-31", "0");
        // Amounts are passed both as display text and as a number. A coupon_money of 0.0 and an
        // empty coupon_id start the screen with no coupon applied.
        Intent intent = new Intent(App.me(), BookMakeActivity.class).putExtra("name", "张伟")
                .putExtra("patient_id", patient.getString("patient_id")).putExtra("expertisename", "基础护理")
                .putExtra("moneystr", "80.0+120.0+50(基本上门费)=250.0").putExtra("moneyid", "101,102").putExtra("money", 250.0)
                .putExtra("coupon_money", 0.0).putExtra("coupon_id", "").putExtra("pro_skillstr", "生命体征监测+压疮护理");
        BookMakeActivity screen = Robolectric.buildActivity(BookMakeActivity.class, intent).setup().get();
        assertEquals("张伟", ((TextView) screen.findViewById(R.id.make_name)).getText().toString());
        // The screen shows the received money string with 元 appended.
        assertEquals("80.0+120.0+50(基本上门费)=250.0元", ((TextView) screen.findViewById(R.id.make_money)).getText().toString());

        screen.findViewById(R.id.roder_gai_sel).performClick();
        Intent coupons = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CouponActivity.class.getName(), coupons.getComponent().getClassName());
        // The coupon screen's answer is simulated with an amount of 20 and the seeded coupon's id.
        shadowOf(screen).receiveResult(coupons, Activity.RESULT_OK, new Intent().putExtra("amount", "20").putExtra("id", coupon.getString("id")));
        // 250.0 minus the 20.0 coupon gives the actual amount of 230.0.
        assertEquals("250.0-20.0(优惠券)=230.0元", ((TextView) screen.findViewById(R.id.actual)).getText().toString());

        screen.findViewById(R.id.roder_comfirm).performClick();
        // Confirming before a time is chosen only shows a toast and opens the date-time picker;
        // nothing is submitted.
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        DateTimePicker picker = (DateTimePicker) ShadowDialog.getLatestDialog();
        // Accepting the picker's preset value is enough, since the test checks the order against
        // whatever was chosen.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> screen.findViewById(R.id.make_time).getTag() != null);
        // The chosen time is kept in the view's tag as three parts joined by underscores: the
        // date, the slot number and the order time. The order fields are compared against these
        // parts below.
        String[] time = ((String) screen.findViewById(R.id.make_time).getTag()).split("_");
        // After the time is set, a toast reminds the user to upload images. It does not block the
        // next confirm.
        assertEquals("请上传图片资料，方便医护团队了解您的详情！", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.roder_comfirm).performClick();
        // The second confirm submits the order, and finishing means the order request has come
        // back.
        await(screen::isFinishing);

        Intent result = shadowOf(screen).getResultIntent();
        assertTrue(result.getBooleanExtra("orderFlag", false));
        // The result carries orderFlag and the new order id, which is used to look the order up on
        // the server.
        JSONObject order = server.find("orders", "order_id", result.getStringExtra("order_id"));
        assertEquals(patient.getString("patient_id"), order.getString("patient_id"));
        assertEquals("张伟", order.getString("patient_name"));
        assertEquals("珠海市香洲区人民东路1号", order.getString("patient_address"));
        assertEquals("101,102", order.getString("expertise_id"));
        assertEquals(time[0], order.getString("book_date"));
        assertEquals(Integer.parseInt(time[1]), order.getIntValue("book_time"));
        assertEquals(time[2], order.getString("order_time"));
        assertEquals(coupon.getString("id"), order.getString("coupon_id"));
        // The stored total is the amount after the coupon, 250 - 20.
        assertEquals(230, order.getDoubleValue("total_money"), 1e-9);
        assertEquals("0012", order.getString("order_status"));
        assertEquals("1", coupon.getString("is_used"));
    }
}
