/*
 * Checks which actions each order state shows on its row: the cancel button's text and whether the
 * pay button shows. Orders are made in a fixed sequence across states. The first sub-tab of the
 * orders tab must show three of them and the second sub-tab six, and each list is summed up as one
 * string per row and compared.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.model.CustomOrder;

import org.junit.Test;

/** The actions each order state offers on its row of the list (cancel, book again, rate, pay). */
public class OrderActionsTest extends OrdersCase {

    /**
     * Sums a list up as status/account:cancel text, plus +付款 when pay shows. It walks the rows
     * from the bottom up, so, as the expected strings below show, the entries come out in the
     * order the orders were made.
     */
    static String actions(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            View row = item(list, i);
            TextView cancel = (TextView) row.findViewById(R.id.cancel);
            CustomOrder order = (CustomOrder) list.getAdapter().getItem(i);
            // A hidden cancel adds nothing, so a row with no actions reads like 0004/2: with
            // nothing after the colon.
            out.append(order.getOrderStatus()).append('/').append(order.getAccountStatus()).append(':')
                    .append(cancel.getVisibility() == View.VISIBLE ? cancel.getText() : "")
                    .append(row.findViewById(R.id.button_pay).getVisibility() == View.VISIBLE ? "+付款" : "").append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void actionsByState() {
        order("0012", 0, day(1));
        order("0011", 0, day(1));
        order("0002", 0, day(1));
        order("0004", 1, day(0));
        order("0004", 2, day(0));
        order("0012", 0, day(-1));
        order("0005", 4, day(-1)).put("user_comment", 1);
        order("0006", 4, day(-1));
        order("0021", 0, day(1));
        // Only 0012, 0011 and 0002 land in the first sub-tab, and the others go to the second.
        orders(3);
        assertEquals("0012/0:取消订单+付款 0011/0:取消订单 0002/0:取消订单", actions(list(0)));
        // The second sub-tab loads separately, so it is awaited before its rows are read.
        await(() -> count(1) == 6);
        // an unpaid order past its day is unfinished: booked again
        assertEquals("0004/1:取消订单 0004/2: 0031/0:再次预约 0005/4:去评价 0006/4: 0021/0:", actions(list(1)));
    }
}
