package com.yj.nurse.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yj.nurse.AppTestCase;
import com.yj.nurse.R;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The accounts tests' steps: typing, tapping, and the codes the stand-in server keeps for the user's eyes and phone. */
abstract class AccountsCase extends AppTestCase {

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps a view, which must be enabled. */
    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("enabled", view.isEnabled());
        view.performClick();
    }

    /** Lets the SMS button's minute of waiting pass. */
    static void waitAMinute() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the captcha image on the screen and reads its code as the user would. */
    String imageCode(Activity activity) {
        ImageView image = activity.findViewById(R.id.imgcode);
        await(() -> image.getDrawable() != null);
        return server.table("image_codes").getJSONObject(0).getString("code");
    }

    /** Asks for the SMS code on the screen and reads it as it arrives on the phone. */
    String smsCode(Activity activity, String phone) {
        type(activity, R.id.phone, phone);
        type(activity, R.id.code1, imageCode(activity));
        int toasts = ShadowToast.shownToastCount();
        click(activity, R.id.getCode);
        await(() -> ShadowToast.shownToastCount() > toasts && server.find("sms_codes", "phone", phone) != null);
        return server.find("sms_codes", "phone", phone).getString("code");
    }
}
