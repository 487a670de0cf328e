/*
 * Checks, state by state, which actions the nurse's detail screen and order list offer, and that
 * the server refuses stale or repeated changes. offers() joins the labels of the visible views
 * from a fixed id list into one string per state. serverKeepsTheStatesInOrder edits a seeded row
 * behind an open screen, as another user would. It then expects a refusal toast and an unchanged
 * row. It also switches users with login to rate from both sides, and ends on the nurse's
 * appraisal list opened from MainActivity.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CommentActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.controller.activity.Nurse_AppraiseActivity;
import com.yj.nurse.controller.fragment.NurseFragment;
import com.yj.nurse.model.Appraise;
import com.yj.nurse.model.NurseOrder;
import com.yj.nurse.ui.adapter.NurseOrderListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The order states: what each offers on the screens, and what the server lets each step change; the
 * ratings, and the customers' appraisals on the nurse's home tab.
 */
public class OrderStatesTest extends NurseCase {

    /**
     * Waits until patientAge has text, so the buttons reflect the loaded order rather than the
     * bare layout.
     */
    NurseOrderActivity detail(JSONObject order) {
        NurseOrderActivity a = start(NurseOrderActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        await(() -> a.findViewById(R.id.patientName) != null && text(a, R.id.patientAge).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The buttons the screen shows, in a fixed order. */
    static String offers(Activity a) {
        // The id array fixes the order of labels, so every expected string in
        // eachStateOffersItsButtons depends on it.
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.accept, R.id.record, R.id.complete, R.id.cancel, R.id.nurse_pricedifferences,
                R.id.replyFrame, R.id.complain, R.id.patientPhoneFrame}) {
            View view = a.findViewById(id);
            if (view != null && view.getVisibility() == View.VISIBLE) {
                // Views that are not TextViews, here patientPhoneFrame, appear under their
                // resource entry name, as in "投诉 patientPhoneFrame".
                s.append(view instanceof TextView ? ((TextView) view).getText() : a.getResources().getResourceEntryName(id)).append(' ');
            }
        }
        return s.toString().trim();
    }

    @Test
    public void eachStateOffersItsButtons() {
        assertEquals("抢单", offers(detail(order("0001", 0, day(1)))));
        assertEquals("接受订单", offers(detail(order("0002", 0, day(1)))));
        // A "0003" order booked for tomorrow offers feedback, consumables, complaint and phone,
        // but no step button.
        assertEquals("订单反馈 高值耗材 投诉 patientPhoneFrame", offers(detail(order("0003", 0, day(1)))));
        // The same state booked for today adds 出发上门 in front.
        assertEquals("出发上门 订单反馈 高值耗材 投诉 patientPhoneFrame", offers(detail(order("0004", 0, day(0)))));
        // With status "0004", account_status picks the button: 2 shows 结束服务, and 4 shows 完成订单 with
        // the log field enabled.
        assertEquals("结束服务 投诉 patientPhoneFrame", offers(detail(order("0004", 2, day(0)))));
        NurseOrderActivity serving = detail(order("0004", 4, day(0)));
        assertEquals("完成订单 投诉 patientPhoneFrame", offers(serving));
        assertTrue(serving.findViewById(R.id.log).isEnabled());

        // A "0000" order from yesterday, rated by both sides, keeps only consumables and
        // complaint. The log is disabled, and both comments and the star (4) are displayed.
        JSONObject done = order("0000", 4, day(-1));
        done.put("comment", "护士很细心");
        done.put("star", 4);
        done.put("service_attitude", "2");
        done.put("nurse_comment", "家属很配合");
        done.put("nurse_star", 5);
        NurseOrderActivity finished = detail(done);
        assertEquals("高值耗材 投诉", offers(finished));
        assertFalse(finished.findViewById(R.id.log).isEnabled());
        assertEquals("护士很细心", text(finished, R.id.comment));
        assertEquals(4f, ((android.widget.RatingBar) finished.findViewById(R.id.star_opposite)).getRating(), 0f);
        assertEquals("家属很配合", text(finished, R.id.reply));
        // cancelled by the service, with no back-order of its own
        assertEquals("高值耗材 投诉", offers(detail(order("0007", 0, day(1)))));

        // the order lists: open orders to grab, others' grabs closed; only orders given to the nurse to accept
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NurseOrderListAdapter adapter = new NurseOrderListAdapter(host);
        // A null second argument lists orders to grab: the "0001" row offers an enabled 抢单, and
        // the "0003" row a disabled 已被抢.
        adapter.addAll(Arrays.asList(listed("0001"), listed("0003")), null);
        assertEquals("抢单", text(adapter, 0, true));
        assertEquals("已被抢", text(adapter, 1, false));
        adapter.clear();
        // Given "0002", only rows in that status show the accept button; the "0003" row's button
        // is GONE.
        adapter.addAll(Arrays.asList(listed("0002"), listed("0003")), "0002");
        assertEquals("接受订单", text(adapter, 0, true));
        assertEquals(View.GONE, adapter.getView(1, null, new FrameLayout(host)).findViewById(R.id.accept).getVisibility());
    }

    /**
     * Only the status and tomorrow's book date are set; every other field of the list row stays
     * unset.
     */
    static NurseOrder listed(String status) {
        NurseOrder order = new NurseOrder();
        order.setOrder_status(status);
        order.setBook_date(day(1));
        return order;
    }

    /** The accept button of the row: its text, checking that it shows and whether it is enabled. */
    static String text(NurseOrderListAdapter adapter, int position, boolean enabled) {
        // Asserts visibility and enabled state before reading the label, so a hidden button fails
        // here rather than matching text.
        View accept = adapter.getView(position, null, null).findViewById(R.id.accept);
        assertEquals(View.VISIBLE, accept.getVisibility());
        assertEquals(enabled, accept.isEnabled());
        return ((TextView) accept).getText().toString();
    }

    @Test
    public void serverKeepsTheStatesInOrder() {
        System.setProperty("nurse.location", "22.27,113.57");
        // A second nurse account, used to take the order first.
        JSONObject rival = server.addUser(2, "13800000003", "e14fcd72fc01736928c70c08a0328de5", "赵护士", 2);
        // grabbed by another nurse while this one looks at it
        JSONObject open = order("0001", 0, day(1));
        NurseOrderActivity grab = detail(open);
        // The row is changed after the screen has loaded, so the screen still offers 抢单 while the
        // server sees the order taken.
        open.put("nurse_uuid", rival.get("uuid"));
        open.put("order_status", "0003");
        grab.findViewById(R.id.accept).performClick();
        await(() -> "订单已被抢".equals(ShadowToast.getTextOfLatestToast()));
        // The grab is refused with a toast, and nurse_uuid keeps the rival's uuid.
        assertEquals(rival.get("uuid"), open.get("nurse_uuid"));

        // a step that is no longer the order's next one is refused
        JSONObject serving = order("0004", 0, day(0));
        NurseOrderActivity steps = detail(serving);
        // Raising account_status to 1 behind the screen makes the step it sends stale. The server
        // answers with 订单状态已改变，请刷新 and leaves the value at 1.
        serving.put("account_status", 1);
        steps.findViewById(R.id.record).performClick();
        confirm();
        await(() -> "订单状态已改变，请刷新".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, serving.getIntValue("account_status"));

        // the nurse rates first ("0006"), the customer's rating then finishes the order; once each
        JSONObject done = order("0005", 4, day(-1));
        // Set to 1 here; after the customer's rating it reads 0.
        done.put("user_comment", 1);
        // The nurse rates first, moving "0005" to "0006"; the customer's rating then gives "0000"
        // with on_time "1".
        rate(done, "家属很配合");
        assertEquals("0006", done.getString("order_status"));
        login(customer);
        rate(done, "护士很细心");
        assertEquals("0000", done.getString("order_status"));
        assertEquals(0, done.getIntValue("user_comment"));
        assertEquals("1", done.getString("on_time"));
        // A third rating of the finished order is refused with 该订单不可评价, and the stored comment
        // keeps its earlier text.
        CommentActivity again = start(CommentActivity.class, new Intent().putExtra("orderId", done.getString("order_id")));
        ((EditText) again.findViewById(R.id.comment)).setText("再评一次");
        again.findViewById(R.id.commit).performClick();
        await(() -> "该订单不可评价".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("护士很细心", done.getString("comment"));

        // the nurse's home tab: her appraisals
        login(nurse);
        MainActivity main = start(MainActivity.class, new Intent());
        // Clicks nurse_appraise on each NurseFragment among the fragments MainActivity has
        // attached.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NurseFragment) {
                fragment.getView().findViewById(R.id.nurse_appraise).performClick();
            }
        }
        Nurse_AppraiseActivity appraisals = open(main, Nurse_AppraiseActivity.class);
        ListView list = (ListView) appraisals.findViewById(R.id.list);
        // The list holds two entries; item 1 is the customer's rating from above, named 张先生 after
        // the customer created in NurseCase.
        await(() -> list.getAdapter().getCount() == 2);
        Appraise appraise = (Appraise) list.getAdapter().getItem(1);
        assertEquals("护士很细心", appraise.getOrder_comment());
        assertEquals("张先生", appraise.getPerson_name());
    }

    /**
     * Rates as whichever user is logged in. It waits only for the screen to finish and checks no
     * outcome, so callers assert on the row.
     */
    void rate(JSONObject order, String comment) {
        CommentActivity a = start(CommentActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        ((EditText) a.findViewById(R.id.comment)).setText(comment);
        a.findViewById(R.id.commit).performClick();
        await(a::isFinishing);
    }
}
