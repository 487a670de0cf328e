/*
 * Walks the me tab, page 3, through three login states and reads what each entry starts. Logged
 * out, the six account entries lead to login, while help, agreement and about open directly. A
 * customer, and then a nurse, reach their own screens, and the phone entry dials. The second test
 * logs a nurse in through the login result. With no service times she gets a toast and the time
 * list; once every time has an address, a second login moves the pager to page 1.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.fragment.UserFragment;
import com.yj.nurse.ui.view.FragmentViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A10: the me tab's entries, logged out, as a customer and as a nurse. */
public class UserTest extends HomeCase {

    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    /**
     * Clicks an entry of the me tab and returns what next reports for it: a screen's short class
     * name, or the intent action for the phone entry.
     */
    private String click(MainActivity main, int id) {
        view(main, UserFragment.class, id).performClick();
        return next(main);
    }

    @Test
    public void entriesLeadToTheirScreensByLoginState() {
        MainActivity main = start(MainActivity.class);
        main.onPageSelected(3);
        for (int id : new int[]{R.id.logout, R.id.infoFrame, R.id.patientFrame, R.id.CouponFrame, R.id.opinionFrame, R.id.share}) {
            assertEquals("LoginActivity", click(main, id));
        }
        assertEquals("RegHelpExplainActivity", click(main, R.id.help_explain));
        assertEquals("RegAgreementActivity", click(main, R.id.agreementFrame));
        assertEquals("AboutActivity", click(main, R.id.aboutFrame));

        // The same activity is kept after login, and each click follows the new login state.
        login(server.addUser(1, "13800000001", PASSWORD, "张三", 1));
        assertEquals("CustomInfoActivity", click(main, R.id.infoFrame));
        assertEquals("BookNameListActivity", click(main, R.id.patientFrame));
        assertEquals("CouponActivity", click(main, R.id.CouponFrame));
        assertEquals("FeedbackActivity", click(main, R.id.opinionFrame));
        assertEquals("ShareActivity", click(main, R.id.share));
        assertEquals(Intent.ACTION_DIAL, click(main, R.id.phone));

        // A second login replaces the customer with a nurse. Her info and share entries lead
        // elsewhere, and serveFrame is now used.
        login(server.addUser(2, "13800000002", PASSWORD, "李护士", 2));
        assertEquals("NurseInfoActivity", click(main, R.id.infoFrame));
        assertEquals("TimeListActivity", click(main, R.id.serveFrame));
        assertEquals("NurseShareActivity", click(main, R.id.share));
    }

    @Test
    public void nurseLoggingInIsSentToSetHerServiceTimesOrToHerHome() {
        MainActivity main = start(MainActivity.class);
        main.onPageSelected(3);
        view(main, UserFragment.class, R.id.logout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();

        JSONObject nurse = server.addUser(2, "13800000002", PASSWORD, "李护士", 2);
        login(nurse);
        // The login result comes back by hand with no data. The nurse is already logged in, and
        // since she has no times the tab warns and opens the time list.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        await(() -> "请设置服务时间".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("TimeListActivity", next(main));

        // Giving every stored time an address lets the next login skip the time list. Meanwhile
        // the pager stayed on page 3.
        for (Object time : server.table("nurse_times")) {
            ((JSONObject) time).put("address", "珠海市香洲区");
        }
        FragmentViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getCurrentItem());
        // With the user cleared, the logout entry starts login again.
        App.me().setUser(null);
        view(main, UserFragment.class, R.id.logout).performClick();
        login = shadowOf(main).getNextStartedActivityForResult();
        login(nurse);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        await(() -> pager.getCurrentItem() == 1);
    }
}
