/*
 * Checks the patient list screen, opened with type 1, against patients seeded in the server. It
 * covers the rows, the default badge, the app's current patient, the screen each button starts,
 * and deletion by long press. The second test covers a record without the default flag and a
 * pull-to-refresh that finds the table empty.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookDescriptionActivity;
import com.yj.nurse.controller.activity.BookNameListActivity;
import com.yj.nurse.controller.activity.BookorderActivity;
import com.yj.nurse.ui.view.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class BookNameListTest extends BookingTestCase {

    /** B5: the patients are listed with the default one marked; a row opens, 新增 adds, 说明 describes, a long press deletes. */
    @Test
    public void patientsListedOpenedAddedDescribedDeleted() {
        customer();
        JSONObject zhang = patient("张伟", true);
        // An order is seeded for the first patient so the delete step can show that the order goes
        // away with the patient.
        order(zhang, "1", "101", "0000");
        JSONObject li = patient("李娜", false);
        BookNameListActivity screen = Robolectric.buildActivity(BookNameListActivity.class,
                new Intent(App.me(), BookNameListActivity.class).putExtra("type", 1)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 2);
        // Only the default patient's row shows the badge.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.book_name_item_depat).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.book_name_item_depat).getVisibility());
        // The list and the app's current patient must agree on which patient is the default.
        assertEquals(zhang.getString("patient_id"), App.me().getDePat().getId());

        click(list, 1);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookorderActivity.class.getName(), open.getComponent().getClassName());
        // Opening an existing row passes book_order_cid 1, the patient's name and the coordinates
        // as one comma-joined lat,lon string.
        assertEquals(1, open.getIntExtra("book_order_cid", 0));
        assertEquals("李娜", open.getStringExtra("book_order_name"));
        assertEquals("22.27,113.56", open.getStringExtra("book_order_latlon"));
        screen.findViewById(R.id.save).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        // Adding a patient passes cid 0 and the names already listed, in list order.
        assertEquals(0, add.getIntExtra("book_order_cid", 1));
        assertEquals(List.of("张伟", "李娜"), add.getStringArrayListExtra("book_name"));
        screen.findViewById(R.id.agreement).performClick();
        assertEquals(BookDescriptionActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        View row = list.getAdapter().getView(0, null, list);
        // The long-click listener is called directly with row 0, which is the default patient.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for both the server's table and the list to shrink to one, since the
        // deletion and the list update finish asynchronously.
        await(() -> server.table("patients").size() == 1 && list.getAdapter().getCount() == 1);
        assertEquals("李娜", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.book_item_name)).getText().toString());
        // The deleted patient's order is removed along with the patient.
        assertTrue(server.table("orders").isEmpty());
        // The remaining patient becomes the default, both on the server and as the app's current
        // patient.
        assertEquals("1", li.getString("is_default"));
        assertEquals(li.getString("patient_id"), App.me().getDePat().getId());
    }

    /** B5: a patient sent without the default flag is listed without the badge; a reload that finds no patients empties the list. */
    @Test
    public void patientWithoutFlagAndEmptyReload() {
        customer();
        // The key is removed rather than set to false, so the screen receives no flag at all.
        patient("张伟", false).remove("is_default");
        BookNameListActivity screen = Robolectric.buildActivity(BookNameListActivity.class,
                new Intent(App.me(), BookNameListActivity.class).putExtra("type", 1)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        PullToRefreshLayout pull = screen.findViewById(R.id.pull);
        // The test waits until the first load and its refresh indicator are done, so the count
        // checked after the reload comes from the reload itself.
        await(() -> list.getCount() == 1 && !pull.isRefreshing());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.book_name_item_depat).getVisibility());
        server.table("patients").clear();
        // A refresh that returns no patients must empty the list rather than keep the old row.
        pull.autoRefresh();
        await(() -> list.getCount() == 0);
    }
}
