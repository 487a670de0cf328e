/*
 * Drives two nurse screens against the in-process server's tables. One test sets the address of a
 * service time through the map screen. The other sets an order's price difference and then edits
 * it. Each test starts a screen and waits for its data, then acts on its views and checks both the
 * screen and the rows the screen stored. A screen opened from another hands its result back to its
 * parent before the parent is checked again.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.AddressMapActivity;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.controller.activity.NursePriceDifferencesActivity;
import com.yj.nurse.controller.activity.TimeListActivity;

import org.junit.Test;

/** D8: the nurse's service times, and the price difference for high-value consumables of an order. */
public class ServiceTimesAndPriceTest extends NurseCase {

    /**
     * Reads the shown text of a view that must be a TextView or a subclass such as EditText, so it
     * serves both labels and input fields.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void serviceTimeGetsItsAddressFromTheMap() {
        // Fixes the location the map screen settles on: the second number comes back as the row's
        // lon, and the address comes back in the list row below.
        System.setProperty("nurse.location", "22.27,113.57");
        System.setProperty("nurse.location.address", "珠海市香洲区三号");
        TimeListActivity times = start(TimeListActivity.class, new Intent());
        ListView list = (ListView) times.findViewById(R.id.list);
        // Three service times load, and position 1 is the afternoon one, so it is the row edited
        // below.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("下午", ((JSONObject) list.getAdapter().getItem(1)).getString("time"));

        // Taps position 1 (row id 1), the afternoon time, which opens the map screen.
        list.performItemClick(null, 1, 1);
        AddressMapActivity map = open(times, AddressMapActivity.class);
        // Confirms only once the map shows an address, so the address is in place when the result
        // is sent back.
        await(() -> text(map, R.id.address).length() > 0);
        map.findViewById(R.id.ok).performClick();
        // Hands the map's result back to the time list, which then shows the address on the tapped
        // row only.
        back(times, map);
        await(() -> "珠海市香洲区三号".equals(((JSONObject) list.getAdapter().getItem(1)).getString("address")));
        // The second server row is the afternoon time: it belongs to the logged-in nurse and
        // carries the map's longitude.
        JSONObject afternoon = server.table("nurse_times").getJSONObject(1);
        assertEquals(nurse.get("uuid"), afternoon.get("uuid"));
        assertEquals(113.57, afternoon.getDoubleValue("lon"), 1e-9);
        // The morning row was not tapped, so it gets no address.
        assertNull(((JSONObject) list.getAdapter().getItem(0)).getString("address"));
    }

    @Test
    public void setThenChangeThePriceDifference() {
        // Status 0004 with account status 0, booked for today, as in the other order tests.
        JSONObject order = order("0004", 0, day(0));
        NurseOrderActivity detail = start(NurseOrderActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        // Waits for both the price-difference entry and the patient age, so the order's detail has
        // loaded before the tap.
        await(() -> detail.findViewById(R.id.nurse_pricedifferences) != null && text(detail, R.id.patientAge).length() > 0);

        detail.findViewById(R.id.nurse_pricedifferences).performClick();
        NursePriceDifferencesActivity price = open(detail, NursePriceDifferencesActivity.class);
        assertEquals("王奶奶", text(price, R.id.patient_name));
        assertEquals("李护士", text(price, R.id.nurser_name));
        // No difference has been set yet, so the amount field opens empty.
        assertEquals("", text(price, R.id.moneyText));
        ((EditText) price.findViewById(R.id.moneyText)).setText("120");
        ((EditText) price.findViewById(R.id.specific_item)).setText("进口敷料");
        // Submits and waits for the screen to close, which it does once the answer is in.
        price.findViewById(R.id.commit).performClick();
        await(price::isFinishing);
        // The order object is read after the submit, so it holds what the submit stored.
        assertEquals("120", order.getString("lack_price_total_money"));
        assertEquals("进口敷料", order.getString("lack_price_remark"));
        // Kept so the second submit can be shown to update this record rather than add one.
        String id = order.getString("lack_price_id");
        back(detail, price);

        // the screen opens again with what was set, and changes the same record
        detail.findViewById(R.id.nurse_pricedifferences).performClick();
        // The reopened screen fills its fields from the stored difference.
        NursePriceDifferencesActivity again = open(detail, NursePriceDifferencesActivity.class);
        assertEquals("120", text(again, R.id.moneyText));
        assertEquals("进口敷料", text(again, R.id.specific_item));
        ((EditText) again.findViewById(R.id.moneyText)).setText("150");
        again.findViewById(R.id.commit).performClick();
        await(again::isFinishing);
        assertEquals("150", order.getString("lack_price_total_money"));
        // Same id as before: the change went to the existing record.
        assertEquals(id, order.getString("lack_price_id"));
    }
}
