/*
 * Covers the nurse tab of the main screen, with orders seeded straight into the fake server's
 * orders table. A nurse sees her accepted order and three banners, switches to her finished
 * orders, and then to the grab list. There the open order's row offers a grab button, and clicking
 * it must assign that order to her in the server data. The last steps check that the appraisal
 * entry starts a screen while the accept entry only moves the main pager. A second test checks
 * that the pull-to-refresh ends when page 1 is selected with nobody logged in.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.fragment.NurseFragment;
import com.yj.nurse.model.NurseOrder;
import com.yj.nurse.ui.view.FragmentViewPager;

import org.junit.Test;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** D1: the nurse home tab: banners, her lists, grabbing from the row, her orders and appraisals. */
public class NurseHomeTest extends HomeCase {

    /**
     * Adds one order row to the server's orders table and returns the same object, so a test can
     * read its id and later see the server change it. The order number is "HL" plus the fresh id,
     * and a null nurse uuid leaves the order unassigned.
     */
    private JSONObject order(String status, String nurseUuid) {
        JSONObject row = new JSONObject();
        String id = server.newId();
        row.put("order_id", id);
        row.put("order_number", "HL" + id);
        row.put("uuid", "someone");
        row.put("nurse_uuid", nurseUuid);
        row.put("patient_name", "王奶奶");
        row.put("expertise_name", "基础护理");
        row.put("total_money", "200");
        row.put("book_date", "2030-01-01");
        row.put("book_time", 1);
        row.put("order_time", "09:00");
        row.put("order_status", status);
        row.put("account_status", 0);
        server.table("orders").add(row);
        return row;
    }

    @Test
    public void nurseSeesHerListsAndGrabsFromTheRow() {
        JSONObject nurse = server.addUser(2, "13800000002", "e14fcd72fc01736928c70c08a0328de5", "李护士", 2);
        login(nurse);
        // These three rows feed three lists: 0003 shows on the default list, 0000 under the
        // incomplete entry, and the unassigned 0001 in the grab list.
        JSONObject accepted = order("0003", nurse.getString("uuid"));
        JSONObject finished = order("0000", nurse.getString("uuid"));
        JSONObject open = order("0001", null);

        MainActivity main = start(MainActivity.class);
        ListView list = (ListView) view(main, NurseFragment.class, R.id.list);
        FragmentViewPager banners = (FragmentViewPager) view(main, NurseFragment.class, R.id.bannerPager);
        // Of the three orders, only the accepted one is on the default list. The banners arrive
        // separately, so both are waited for in one condition.
        await(() -> list.getCount() == 1 && banners.getAdapter() != null && banners.getAdapter().getCount() == 3);
        assertEquals(accepted.getString("order_id"), ((NurseOrder) list.getItemAtPosition(0)).getOrder_id());

        // The click sits inside the condition, so it is repeated on each check until the list
        // holds only the finished order.
        await(() -> {
            view(main, NurseFragment.class, R.id.home_incomplete).performClick();
            return list.getCount() == 1 && finished.getString("order_id").equals(((NurseOrder) list.getItemAtPosition(0)).getOrder_id());
        });

        await(() -> {
            view(main, NurseFragment.class, R.id.home_Grab).performClick();
            return server.last.containsKey("nurse/pageGrabList.xhtml");
        });
        // the row shown before has one child too: wait for the open order's own row
        await(() -> list.getChildCount() == 1 && open.getString("order_number")
                .equals(((TextView) list.getChildAt(0).findViewById(R.id.orderNumber)).getText().toString()));
        View row = list.getChildAt(0);
        TextView grab = row.findViewById(R.id.accept);
        assertEquals("抢单", grab.getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.img).getVisibility());
        // The grab lands asynchronously. The wait accepts the nurse's uuid in either nurse_uuid or
        // grab_uuid of the open row.
        grab.performClick();
        await(() -> nurse.getString("uuid").equals(open.getString("nurse_uuid")) || nurse.getString("uuid").equals(open.getString("grab_uuid")));

        view(main, NurseFragment.class, R.id.nurse_appraise).performClick();
        assertEquals("Nurse_AppraiseActivity", next(main));
        // Clearing the appraisal intent lets the null check below show that the accept entry
        // started nothing and only moved the pager to page 2.
        shadowOf(main).clearNextStartedActivities();
        view(main, NurseFragment.class, R.id.nurse_accept).performClick();
        assertEquals(2, ((FragmentViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertNull(next(main));
    }

    @Test
    public void pageSelectedWithNoNurseEndsItsRefresh() {
        // No login here, so the tab has no nurse. Selecting page 1 must still let the refresh
        // finish instead of leaving it running.
        MainActivity main = start(MainActivity.class);
        FragmentViewPager banners = (FragmentViewPager) view(main, NurseFragment.class, R.id.bannerPager);
        PtrFrameLayout pull = (PtrFrameLayout) view(main, NurseFragment.class, R.id.pull);
        await(() -> banners.getAdapter() != null && !pull.isRefreshing());
        main.onPageSelected(1);
        await(() -> !pull.isRefreshing());
    }
}
