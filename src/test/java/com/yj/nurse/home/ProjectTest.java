/*
 * Covers two paths to booking a service. On page 4 of the main screen, the project tab lists five
 * services, and a tap starts the booking info screen with the service's expId and a comeFrom of
 * "serve". From the home tab, the fee entry starts the fee reference screen for a result, and
 * picking its first service starts a booking selection for a result. An OK result with an order id
 * closes the reference, and its own result, passed back, makes the main screen open that order.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.activity.ServeProselActivity;
import com.yj.nurse.controller.fragment.HomeFragment;
import com.yj.nurse.controller.fragment.ProjectStandardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** E2: the project list tab, and the fee reference that books from the home tab. */
public class ProjectTest extends HomeCase {

    @Test
    public void projectTabOpensTheServiceDetails() {
        MainActivity main = start(MainActivity.class);
        main.onPageSelected(4);
        ListView list = (ListView) view(main, ProjectStandardFragment.class, R.id.list);
        await(() -> list.getCount() == 5);
        // getView builds row 2 directly so its text can be read without layout; the tap on
        // position 2 must send expId 3.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("伤口护理", ((TextView) row.findViewById(R.id.book_item_protext)).getText().toString());
        list.performItemClick(row, 2, 2);
        Intent info = shadowOf(main).getNextStartedActivity();
        assertTrue(info.getComponent().getClassName().endsWith("BookInfoActivity"));
        assertEquals("3", info.getStringExtra("expId"));
        assertEquals("serve", info.getStringExtra("comeFrom"));
    }

    @Test
    public void feeReferenceBooksAndHandsTheOrderToTheHomeTab() {
        login(server.addUser(1, "13800000001", "e14fcd72fc01736928c70c08a0328de5", "张三", 1));
        MainActivity main = start(MainActivity.class);
        view(main, HomeFragment.class, R.id.fee).performClick();
        // The fee screen is started for a result, and this record is kept to route the reference's
        // result back to the main screen.
        ShadowActivity.IntentForResult fee = shadowOf(main).getNextStartedActivityForResult();
        ServeProselActivity reference = start(ServeProselActivity.class, fee.intent);
        assertEquals("收费参考", ((TextView) reference.findViewById(R.id.headerTitle)).getText().toString());
        ListView list = reference.findViewById(R.id.list);
        await(() -> list.getCount() == 5);

        list.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult book = shadowOf(reference).getNextStartedActivityForResult();
        assertTrue(book.intent.getComponent().getClassName().endsWith("BookInfoselActivity"));
        assertEquals("1", book.intent.getStringExtra("expId"));
        // An OK result with an order id and orderFlag true makes the reference finish at once.
        shadowOf(reference).receiveResult(book.intent, Activity.RESULT_OK,
                new Intent().putExtra("order_id", "901").putExtra("orderFlag", true));
        assertTrue(reference.isFinishing());

        // Results are not passed between activities by themselves here, so the reference's
        // recorded code and intent are delivered to the main screen by hand.
        shadowOf(main).receiveResult(fee.intent, shadowOf(reference).getResultCode(), shadowOf(reference).getResultIntent());
        Intent order = shadowOf(main).getNextStartedActivity();
        assertTrue(order.getComponent().getClassName().endsWith("CustomOrderActivity"));
        assertEquals("901", order.getStringExtra("order_id"));
    }
}
