/*
 * Drives the item-selection screen of the booking flow under Robolectric. open() seeds a customer
 * and a default patient through the shared test base, makes that patient the app's current
 * patient, and launches the screen for one service id. pick() taps a row and returns the submit
 * button's label, which the tests read as the running count and total. Each test then follows the
 * screen's outgoing intents, either building the next activity from them or feeding results back
 * with receiveResult, because separately built activities do not pass results to each other.
 */
package com.yj.nurse.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.BookInfoActivity;
import com.yj.nurse.controller.activity.BookInfoselActivity;
import com.yj.nurse.controller.activity.BookMakeActivity;
import com.yj.nurse.controller.activity.BookingActivity;
import com.yj.nurse.model.Patient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookInfoselTest extends BookingTestCase {

    /**
     * Both fields are set by open() and read by pick(), so every test calls open() first.
     */
    private BookInfoselActivity screen;
    private ListView list;

    private JSONObject open(String service, String patientName) {
        customer();
        JSONObject patient = patient(patientName, true);
        Patient dePat = new Patient();
        dePat.setId(patient.getString("patient_id"));
        dePat.setName(patientName);
        // This is set before the activity is built, so it is in place when the screen's startup
        // code runs. The id is copied from the seeded record so that it matches the patient_id the
        // tests later expect in intents.
        App.me().setDePat(dePat);
        screen = Robolectric.buildActivity(BookInfoselActivity.class,
                new Intent(App.me(), BookInfoselActivity.class).putExtra("expId", service)).setup().get();
        list = screen.findViewById(R.id.list);
        return patient;
    }

    private String pick(int position) {
        click(list, position);
        // The save button's label doubles as the selection summary. Reading it after each tap
        // shows that tap's effect on the count and total.
        return ((TextView) screen.findViewById(R.id.save)).getText().toString();
    }

    /** B2: a service's items are chosen with their price and the home-visit fee, its details shown, and the booking goes on to the confirmation. */
    @Test
    public void itemsPriceAndDetails() {
        JSONObject patient = open("1", "张伟");
        // Rows arrive asynchronously, so the test polls until all four of the service's items are
        // loaded before reading any of them.
        await(() -> list.getAdapter().getCount() == 4);
        assertEquals("单项:生命体征监测", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString());
        assertEquals("套餐:基础护理套餐（含上门费）", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.text)).getText().toString());
        pick(0);
        // Two single items give 80 + 120 plus the 50 home-visit fee, which is 250.0.
        assertEquals("预约2项 250.0元\n提交预约", pick(1));

        screen.findViewById(R.id.introduction).performClick();
        // The details screen is opened as a plain activity carrying the same expId. Building it
        // only from the captured intent shows that this intent alone is enough to load the
        // service.
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("1", details.getStringExtra("expId"));
        BookInfoActivity info = Robolectric.buildActivity(BookInfoActivity.class, details).setup().get();
        TextView items = info.findViewById(R.id.items);
        await(() -> items.getText().length() > 0);
        assertEquals("基础护理", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // startsWith leaves room for further lines after the two items priced here.
        assertTrue(items.getText().toString().startsWith("生命体征监测  80元\n压疮护理  120元"));

        screen.findViewById(R.id.save).performClick();
        // The confirmation is started for a result, and receiveResult below matches the answer to
        // this request by its intent.
        ShadowActivity.IntentForResult make = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BookMakeActivity.class.getName(), make.intent.getComponent().getClassName());
        assertEquals(841, make.requestCode);
        assertEquals(patient.getString("patient_id"), make.intent.getStringExtra("patient_id"));
        assertEquals("基础护理", make.intent.getStringExtra("expertisename"));
        // The ids follow the order in which the two items were picked, joined by a comma.
        assertEquals("101,102", make.intent.getStringExtra("moneyid"));
        assertEquals("80.0+120.0+50(基本上门费)=250.0", make.intent.getStringExtra("moneystr"));
        assertEquals(250, make.intent.getDoubleExtra("money", 0), 1e-9);
        assertEquals("生命体征监测+压疮护理", make.intent.getStringExtra("pro_skillstr"));
        // A confirmed order coming back is passed on: the screen's own result carries the order id
        // back to whatever started it.
        shadowOf(screen).receiveResult(make.intent, Activity.RESULT_OK, new Intent().putExtra("order_id", "77").putExtra("orderFlag", true));
        assertEquals("77", shadowOf(screen).getResultIntent().getStringExtra("order_id"));
    }

    /** B2: a package drops the single items and a single item the package; type "3" goes with either and, like a package, has no home-visit fee. */
    @Test
    public void selectionRules() {
        JSONObject assessment = new JSONObject().fluentPut("child_expertise_id", "105").fluentPut("child_expertise_name", "护理评估")
                .fluentPut("child_expertise_price", "200").fluentPut("child_expertise_type", "3");
        // An extra item of type 3, priced 200, is appended to the first service in the server's
        // seed before the screen opens. This gives five rows, with the new item at index 4.
        server.seed.getJSONArray("services").getJSONObject(0).getJSONArray("child_list").add(assessment);
        open("1", "张伟");
        await(() -> list.getAdapter().getCount() == 5);
        // Taps toggle, and each line checks the summary after one tap. Item 0 alone costs 80 plus
        // the 50 fee, which is 130.
        assertEquals("预约1项 130.0元\n提交预约", pick(0));
        assertEquals("预约2项 250.0元\n提交预约", pick(1));
        // The package at index 3 replaces both singles and costs 220, with the fee already
        // included.
        assertEquals("预约1项 220.0元\n提交预约", pick(3));
        // Picking a single again drops the package, so the total goes back to 80 + 50.
        assertEquals("预约1项 130.0元\n提交预约", pick(0));
        // With the type 3 item added the total is 80 + 200 = 280, so the 50 fee is no longer
        // counted.
        assertEquals("预约2项 280.0元\n提交预约", pick(4));
        // The package drops the single but keeps the type 3 item, giving 220 + 200 = 420.
        assertEquals("预约2项 420.0元\n提交预约", pick(3));
        assertEquals("预约1项 220.0元\n提交预约", pick(4));
        // Tapping the package again deselects it and leaves nothing chosen, so submitting only
        // raises a toast.
        pick(3);
        screen.findViewById(R.id.save).performClick();
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());
    }

    /**
     * B2: a service needing the institution's signing only shows its notice; a patient with an unfinished order of
     * the service gets state "0014", whose message the booking screen shows.
     */
    @Test
    public void signingNoticeAndUnfinishedOrder() {
        JSONObject patient = open("4028816a53e5a5c50153ea5ebf720012", "张伟");
        await(() -> list.getAdapter().getCount() == 1);
        pick(0);
        // Submitting here shows the notice dialog and starts no activity, so the flow stops at
        // this point.
        screen.findViewById(R.id.save).performClick();
        assertEquals("请等待医疗服务机构安排医护人员与您联系，完善签约式家庭医生服务手续（含家庭病床）。",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // An order of service 1 in status 0003 now counts as unfinished for the same patient.
        order(patient, "1", "101", "0003");
        BookingActivity booking = Robolectric.buildActivity(BookingActivity.class).setup().get();
        ListView services = booking.findViewById(R.id.list);
        await(() -> services.getAdapter().getCount() == 5);
        click(services, 0);
        Intent started = shadowOf(booking).getNextStartedActivityForResult().intent;
        BookInfoselActivity again = Robolectric.buildActivity(BookInfoselActivity.class, started).setup().get();
        // Instead of listing items, the selection screen closes itself on start with result code
        // 1.
        await(again::isFinishing);
        assertEquals(1, shadowOf(again).getResultCode());
        // Its result is forwarded by hand to the booking screen, which turns it into the dialog
        // checked next.
        shadowOf(booking).receiveResult(started, 1, shadowOf(again).getResultIntent());
        assertEquals("张伟已预约基础护理，订单完成后才能再次预约",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }
}
