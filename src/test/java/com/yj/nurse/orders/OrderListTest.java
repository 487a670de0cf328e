/*
 * Covers the orders tab of the main screen. One test pages through the first sub-tab, pulls it to
 * refresh, and switches to the second sub-tab. Three more tests reach the tab logged out or load
 * it at different moments: a login from the tab itself, a login made elsewhere, and an order added
 * while the tab's view already exists. Each test builds the main screen, selects the orders page
 * and waits on row counts. Any pull-to-refresh layout is made instant before it is used, so its
 * scrolling ends.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.LoginActivity;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.model.CustomOrder;
import com.yj.nurse.ui.view.PagerSlidingTabStrip;
import com.yj.nurse.ui.view.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

/** C1: the orders tab, its sub-tabs, paging, pull to refresh and the "waiting" banner. */
public class OrderListTest extends OrdersCase {

    @Test
    public void subTabsPagingAndRefresh() {
        // Nine 0012 orders plus 0001 and 0002 give the first sub-tab 11 orders; a page holds 10,
        // and the 11th comes with the next page.
        for (int i = 0; i < 9; i++) {
            order("0012", 0, day(2));
        }
        order("0001", 0, day(1));
        order("0002", 0, day(1));
        order("0004", 2, day(0));
        orders(10);
        ListView waiting = list(0);
        assertEquals("您有2张订单等待服务", text(main, R.id.text_wait_serve));
        assertEquals(View.VISIBLE, main.findViewById(R.id.selectnur).getVisibility());

        // the last row reached: the next page
        waiting.setSelection(9);
        await(() -> waiting.getLastVisiblePosition() == 9);
        shadowOf(waiting).getOnScrollListener().onScrollStateChanged(waiting, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> waiting.getAdapter().getCount() == 11);

        // pulled down: the first page again, the new order on top
        JSONObject added = order("0001", 0, day(3));
        ((PullToRefreshLayout) waiting.getParent()).autoRefresh();
        // Back to 10 rows: a refresh loads the first page only, with the new order first.
        await(() -> waiting.getAdapter().getCount() == 10
                && added.getString("order_id").equals(((CustomOrder) waiting.getAdapter().getItem(0)).getOrder_id()));

        // the sub-tab of the orders under way
        PagerSlidingTabStrip strip = (PagerSlidingTabStrip) ordersView().findViewById(R.id.tabs);
        assertEquals("待接受订单", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("已完成订单", ((TextView) strip.getChildAt(2)).getText().toString());
        strip.getChildAt(1).performClick();
        // The second sub-tab holds only the 0004 order; the banner changes to read 0 once that
        // sub-tab is shown.
        await(() -> count(1) == 1 && "您有0张订单等待服务".equals(text(main, R.id.text_wait_serve)));
        assertEquals("服务进行中", ((CustomOrder) list(1).getAdapter().getItem(0)).getOrderStatusText());
    }

    @Test
    public void loggingInFromTheTabFillsEverySubTab() {
        order("0001", 0, day(1));
        order("0003", 0, day(2));
        // No user is logged in, so the tab's refresh sends the user to the login screen.
        App.me().setUser(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 2 is the orders tab.
        main.onPageSelected(2);
        await(() -> list(0) != null);
        // Runs only after the sub-tab's list exists, since it changes only the layouts already
        // made.
        instant(main.getWindow().getDecorView());
        ((PullToRefreshLayout) list(0).getParent()).autoRefresh();
        LoginActivity login = open(main, LoginActivity.class);
        login(customer);
        // Hands the login's OK result back to the main screen, which reloads the first sub-tab.
        shadowOf(main).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        await(() -> count(0) == 1);
        ((PagerSlidingTabStrip) ordersView().findViewById(R.id.tabs)).getChildAt(1).performClick();
        // the second sub-tab may hold its row already: the tap reloads it, and its pull closes with the answer
        PullToRefreshLayout pull = (PullToRefreshLayout) list(1).getParent();
        // Tapping the sub-tab starts its reload at once, even if it already holds its row.
        assertTrue(pull.isRefreshing());
        await(() -> !pull.isRefreshing() && count(1) == 1);
        assertEquals(1, count(0));
    }

    @Test
    public void loggingInElsewhereLoadsTheSubTabAtItsNextVisit() {
        order("0001", 0, day(1));
        App.me().setUser(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 3 is selected first, and the orders tab's view is made before any login.
        main.onPageSelected(3);
        await(() -> ordersView() != null && list(0) != null);
        instant(main.getWindow().getDecorView());
        // Logged in while the orders tab is not shown, with no result handed back to the main
        // screen.
        login(customer);
        main.onPageSelected(2);
        // Showing the orders tab again loads the first sub-tab for the user now logged in.
        await(() -> count(0) == 1);
    }

    @Test
    public void aSubTabMadeEarlierShowsTodaysRowsAtItsFirstVisit() {
        order("0001", 0, day(1));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onPageSelected(3);
        await(() -> ordersView() != null && count(0) == 1);
        instant(main.getWindow().getDecorView());
        // Added after the sub-tab first loaded its single row.
        order("0002", 0, day(1));
        main.onPageSelected(2);
        // The new visit reloads, so both orders show.
        await(() -> count(0) == 2);
    }
}
