/*
 * Starts MainActivity and drives its home tab as a visitor, a customer and a nurse, finding views
 * in the fragments with view() and reading started screens with next(). Location and city are
 * supplied through system properties read at start. The city status check reports by toast after a
 * server call, so those assertions poll. A picked city comes back from the picker as a name and a
 * code; for a nurse, only the nurse tab's city row changes the app's city code. Booking and
 * assessment each open another screen first and carry on from its result.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.fragment.HomeFragment;
import com.yj.nurse.controller.fragment.NurseFragment;
import com.yj.nurse.model.Patient;
import com.yj.nurse.ui.view.FragmentViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** E1: the customer home tab. */
public class HomeTest extends HomeCase {

    /**
     * The password value stored for every user added here; the assessment test also expects it
     * verbatim in the URL.
     */
    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    @Test
    public void bannersOpenTheirNewsAndEntriesOpenTheirScreens() {
        MainActivity main = start(MainActivity.class);
        FragmentViewPager banners = (FragmentViewPager) view(main, HomeFragment.class, R.id.bannerPager);
        // Banners arrive from the server, so the test waits for the adapter and its three pages.
        await(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        assertTrue(view(main, HomeFragment.class, R.id.indicator).isShown());
        // The first banner opens its article and passes the news id inside the json extra.
        banners.getChildAt(0).performClick();
        Intent news = shadowOf(main).getNextStartedActivity();
        assertEquals("3001", JSON.parseObject(news.getStringExtra("json")).getString("newsId"));

        view(main, HomeFragment.class, R.id.news).performClick();
        assertEquals("NewsListActivity", next(main));
        // After the news entry is clicked, its red dot is hidden.
        assertEquals(View.GONE, view(main, HomeFragment.class, R.id.redball).getVisibility());
        view(main, HomeFragment.class, R.id.serve).performClick();
        assertEquals("NurseMapActivity", next(main));
        view(main, HomeFragment.class, R.id.phone).performClick();
        // The phone entry starts a dial intent with no component, so next() returns its action.
        assertEquals(Intent.ACTION_DIAL, next(main));
        view(main, HomeFragment.class, R.id.notice).performClick();
        // The notice entry opens a service with a fixed expId.
        Intent hospice = shadowOf(main).getNextStartedActivity();
        assertEquals("4028816a53e5a5c50153ea5ebf720012", hospice.getStringExtra("expId"));
    }

    @Test
    public void cityByLocationThenByHand() {
        // The properties supply coordinates and a city name as the location; the home tab then
        // shows the name, and the app takes the city's code, 440400.
        System.setProperty("nurse.location", "22.27,113.56");
        System.setProperty("nurse.location.city", "珠海市");
        MainActivity main = start(MainActivity.class);
        TextView city = (TextView) view(main, HomeFragment.class, R.id.city);
        await(() -> "珠海市".equals(city.getText().toString()));
        assertEquals(440400, App.me().getCityCode());
        // The status check follows by toast once the server answers; this city is open.
        await(() -> "珠海市已开通服务".equals(ShadowToast.getTextOfLatestToast()));

        city.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(pick.intent.getComponent().getClassName().endsWith("SwitchCityActivity"));
        // A hand-picked city replaces the shown name and the code at once; the status request
        // sends the code as city_code, and this city is not open.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "北京市").putExtra("code", 110100));
        assertEquals("北京市", city.getText().toString());
        assertEquals(110100, App.me().getCityCode());
        await(() -> "该城市暂未开通服务，敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("110100", server.last.get("city/findCityStatus.xhtml").get("city_code"));
    }

    @Test
    public void cityBelongsToTheNurseHomeForANurse() {
        // As a nurse, a city picked on the home tab leaves the city code at 0.
        login(server.addUser(2, "13800000002", PASSWORD, "李护士", 2));
        MainActivity main = start(MainActivity.class);
        view(main, HomeFragment.class, R.id.city).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "广州市").putExtra("code", 440100));
        assertEquals(0, App.me().getCityCode());

        // Picking on the nurse tab sets the code and shows the name on that tab.
        view(main, NurseFragment.class, R.id.city).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "广州市").putExtra("code", 440100));
        assertEquals(440100, App.me().getCityCode());
        assertEquals("广州市", ((TextView) view(main, NurseFragment.class, R.id.city)).getText().toString());
        await(() -> "广州市已开通服务".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void nurseHomeTakesTheLocatedCityAtStart() {
        // For a nurse, the located city goes to the nurse tab at start; the wait also requires the
        // status request to have been recorded.
        System.setProperty("nurse.location", "22.54,114.06");
        System.setProperty("nurse.location.city", "深圳市");
        login(server.addUser(2, "13800000002", PASSWORD, "李护士", 2));
        MainActivity main = start(MainActivity.class);
        TextView city = (TextView) view(main, NurseFragment.class, R.id.city);
        await(() -> "深圳市".equals(city.getText().toString()) && server.last.containsKey("city/findCityStatus.xhtml"));
        assertEquals(440300, App.me().getCityCode());
    }

    @Test
    public void bookingAsksForAPatientFirstThenOpensTheOrder() {
        MainActivity main = start(MainActivity.class);
        // With no user, the order entry opens the booking screen directly.
        view(main, HomeFragment.class, R.id.order).performClick();
        assertEquals("BookingActivity", next(main));

        login(server.addUser(1, "13800000001", PASSWORD, "张三", 1));
        view(main, HomeFragment.class, R.id.order).performClick();
        // Once logged in, the order entry first asks for a patient through the form, and the
        // returned id and name become the app's default patient.
        ShadowActivity.IntentForResult patient = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(patient.intent.getComponent().getClassName().endsWith("BookorderActivity"));
        shadowOf(main).receiveResult(patient.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "77").putExtra("name", "王奶奶"));
        Patient dePat = App.me().getDePat();
        assertEquals("77", dePat.getId());

        // With a default patient set, the entry opens booking for result; an order result with
        // order_id and orderFlag opens the customer order screen with both extras.
        view(main, HomeFragment.class, R.id.order).performClick();
        ShadowActivity.IntentForResult booking = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(booking.intent.getComponent().getClassName().endsWith("BookingActivity"));
        shadowOf(main).receiveResult(booking.intent, Activity.RESULT_OK,
                new Intent().putExtra("order_id", "900").putExtra("orderFlag", true));
        Intent order = shadowOf(main).getNextStartedActivity();
        assertTrue(order.getComponent().getClassName().endsWith("CustomOrderActivity"));
        assertEquals("900", order.getStringExtra("order_id"));
        assertTrue(order.getBooleanExtra("orderFlag", false));
    }

    @Test
    public void assessmentLogsInFirstThenOpensTheWebAppWithTheUsersIdentity() {
        System.setProperty("nurse.grade", server.base());
        MainActivity main = start(MainActivity.class);
        // The assessment entry needs a login first, so it opens the login screen for result.
        view(main, HomeFragment.class, R.id.hlpj).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(login.intent.getComponent().getClassName().endsWith("LoginActivity"));

        JSONObject user = server.addUser(1, "13800000001", PASSWORD, "张三", 1);
        login(user);
        // The login result, even without data, leads straight to GradeActivity.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        Intent grade = shadowOf(main).getNextStartedActivity();
        assertTrue(grade.getComponent().getClassName().endsWith("GradeActivity"));
        // The url is the nurse.grade base plus checkIdentity, with the user's phone, stored
        // password and uuid as query parameters.
        assertEquals(server.base() + "ap/Login/checkIdentity?phone=13800000001&password=" + PASSWORD
                + "&uuid=" + user.getString("uuid"), grade.getStringExtra("url"));
        // The built URL does not contain this fixed address.
        assertFalse(grade.getStringExtra("url").contains("203.0.113.10"));
    }
}
