/*
 * Rates a finished order from its row, checks that the row then waits for the other side's rating,
 * and follows up from the order's detail screen. The follow-up opens the list of follow-up
 * comments and adds one. The seeded order and its follow-up row are checked on the server, while
 * screens are stepped through with open and back in the order the app starts them.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CommentActivity;
import com.yj.nurse.controller.activity.CustomAddAppendActivity;
import com.yj.nurse.controller.activity.CustomAppendListActivity;
import com.yj.nurse.controller.activity.CustomOrderActivity;
import com.yj.nurse.model.CustomOrder;

import org.junit.Test;

/** C4: rating a finished order from its row, then the follow-up comments from its detail. */
public class RateOrderTest extends OrdersCase {

    @Test
    public void rateThenFollowUp() {
        // The order's day is yesterday, so it is listed on the second sub-tab, where the `cancel`
        // button acts as the rate button.
        JSONObject order = order("0005", 4, day(-1));
        order.put("user_comment", 1);
        // Seeds one follow-up comment from the nurse, so the follow-up list is not empty before
        // one is added.
        row("append_comments", "order_id", order.get("order_id"), "content", "请注意翻身", "user_name", "李护士",
                "type", 2, "date", day(-1) + " 12:00");
        orders(0);
        await(() -> count(1) == 1);
        item(list(1), 0).findViewById(R.id.cancel).performClick();
        CommentActivity comment = open(main, CommentActivity.class);
        ((EditText) comment.findViewById(R.id.comment)).setText("服务周到");
        comment.findViewById(R.id.commit).performClick();
        await(comment::isFinishing);
        // The commit is checked on the stored order itself, not on the screen.
        assertEquals("服务周到", order.getString("comment"));
        back(main, comment);
        // After returning, the row reloads and shows that it now waits for the other side's
        // rating. The rate button is then hidden, so the order cannot be rated twice.
        await(() -> "等待对方评价".equals(((CustomOrder) list(1).getAdapter().getItem(0)).getOrderStatusText()));
        assertEquals(View.GONE, item(list(1), 0).findViewById(R.id.cancel).getVisibility());

        item(list(1), 0).findViewById(R.id.details).performClick();
        CustomOrderActivity detail = open(main, CustomOrderActivity.class);
        // The follow-up button appears only once the detail has loaded, so the wait comes before
        // the click.
        await(() -> detail.findViewById(R.id.append).getVisibility() == View.VISIBLE);
        assertEquals("服务态度很好", text(detail, R.id.service_attitude));
        detail.findViewById(R.id.append).performClick();
        CustomAppendListActivity appends = open(detail, CustomAppendListActivity.class);
        ListView rows = (ListView) appends.findViewById(R.id.list);
        // Waiting for the loaded count of 2 first makes the later count of 3 prove that the new
        // comment was added, and not just that the first load finished.
        await(() -> rows.getAdapter().getCount() == 2);
        appends.findViewById(R.id.add_btn).performClick();
        CustomAddAppendActivity add = open(appends, CustomAddAppendActivity.class);
        ((EditText) add.findViewById(R.id.input_append)).setText("已按时翻身");
        add.findViewById(R.id.add_btn).performClick();
        await(add::isFinishing);
        back(appends, add);
        await(() -> rows.getAdapter().getCount() == 3);
    }
}
