/*
 * Takes a home order seeded by NurseCase.order through NurseOrderActivity, asserting both the
 * screen and the row the server changes. detail starts the screen and waits until patientAge has
 * text, which marks the loaded order. shown treats a view that is absent from the layout as
 * hidden. The first test accepts an order, then runs the service steps, the nursing log and the
 * nurse's rating of the customer. The second test grabs an open order, files a complaint and gives
 * the order back.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CommentActivity;
import com.yj.nurse.controller.activity.NurseBackOrderActivity;
import com.yj.nurse.controller.activity.NurseComplainActivity;
import com.yj.nurse.controller.activity.NurseOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** D2, D3: a home order through the nurse's detail screen. */
public class NurseOrderTest extends NurseCase {

    /**
     * Waiting only for patientName would pass on the bare layout; the age text comes from the
     * order, so waiting for it ensures the fields are filled.
     */
    NurseOrderActivity detail(JSONObject order) {
        NurseOrderActivity a = start(NurseOrderActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        await(() -> a.findViewById(R.id.patientName) != null && text(a, R.id.patientAge).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns false both for hidden views and for ids missing from the current layout, so either
     * case can be asserted without a null check.
     */
    static boolean shown(Activity a, int id) {
        View view = a.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void acceptServeCompleteAndCommentOnTheCustomer() {
        System.setProperty("nurse.location", "22.27,113.57");
        JSONObject order = order("0002", 0, day(0));
        NurseOrderActivity a = detail(order);
        assertEquals("基础护理", text(a, R.id.exp_project));
        // The plans text is not among the row's fields; the row holds expertise_id "101,102" and
        // expertise_name 基础护理.
        assertEquals("生命体征监测+压疮护理", text(a, R.id.exp_plans));
        // patient_sex "2" is shown as 女, and patient_age "80" as 80岁.
        assertEquals("女", text(a, R.id.patientSex));
        assertEquals("80岁", text(a, R.id.patientAge));
        assertEquals("珠海医保", text(a, R.id.insurance));
        assertEquals("接受订单", text(a, R.id.accept));
        // Before acceptance the patient's phone row is hidden; afterwards it dials the seeded
        // number, as checked below.
        assertTrue(!shown(a, R.id.patientPhoneFrame));

        a.findViewById(R.id.accept).performClick();
        // accepted on its booked day: under way at once
        await(() -> shown(a, R.id.record));
        assertEquals("0004", order.getString("order_status"));
        assertEquals("出发上门", text(a, R.id.record));
        a.findViewById(R.id.patientPhoneFrame).performClick();
        assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString());

        // Each pass expects account_status to rise by one: from 0, four confirmed steps bring it
        // to 4. A null entry marks the last pass, where the complete button appears instead of a
        // new label.
        for (String next : new String[]{"开始服务", "结束服务", "安全到家", null}) {
            int step = order.getIntValue("account_status") + 1; // read before the server can move it
            a.findViewById(R.id.record).performClick();
            confirm();
            await(() -> order.getIntValue("account_status") == step && (next == null ? shown(a, R.id.complete) : next.equals(text(a, R.id.record))));
        }
        // A confirmed step stored the longitude from "22.27,113.57" as begain_lon_0.
        assertEquals(113.57, order.getDoubleValue("begain_lon_0"), 1e-9);
        assertTrue(a.findViewById(R.id.log).isEnabled());

        // Completing with an empty log is refused with a toast, and the status stays "0004".
        a.findViewById(R.id.complete).performClick();
        assertEquals("请输入护理日志内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.log)).setText("测量血压130/85");
        ((EditText) a.findViewById(R.id.evaluate)).setText("病情平稳");
        a.findViewById(R.id.complete).performClick();
        // finished: the screen asks the nurse to rate the customer
        await(() -> a.findViewById(R.id.replyFrame) != null);
        assertEquals("0005", order.getString("order_status"));
        // The saved log is the typed text with a 【护理日志】 prefix.
        assertEquals("【护理日志】测量血压130/85", server.table("nurse_logs").getJSONObject(0).getString("nurse_log"));
        // The customer has not rated yet, so the comment view reads 对方未评价.
        assertEquals("对方未评价", text(a, R.id.comment));

        // No click happens before this open: finishing the order started CommentActivity by
        // itself.
        CommentActivity comment = open(a, CommentActivity.class);
        ((EditText) comment.findViewById(R.id.comment)).setText("家属很配合");
        comment.findViewById(R.id.commit).performClick();
        await(comment::isFinishing);
        // The nurse's rating moves "0005" to "0006" and stores home_environment "1".
        assertEquals("0006", order.getString("order_status"));
        assertEquals("1", order.getString("home_environment"));
        back(a, comment);
        await(() -> a.findViewById(R.id.reply) != null);
        assertEquals("家属很配合", text(a, R.id.reply));
        assertEquals("居家环境安全", text(a, R.id.nurse_myappraise_ontime));
        // Confirms that handing back the comment result started no further screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void grabThenGiveBackAndComplain() {
        // Status "0001" leaves nurse_uuid null, making the order open to grab; it is booked for
        // tomorrow.
        JSONObject order = order("0001", 0, day(1));
        NurseOrderActivity a = detail(order);
        assertEquals("抢单", text(a, R.id.accept));
        assertTrue(!shown(a, R.id.complain));

        // Grabbing assigns this nurse and sets "0003". The selectTime text then counts down to the
        // start, and no step button is shown yet.
        a.findViewById(R.id.accept).performClick();
        await(() -> shown(a, R.id.cancel));
        assertEquals(nurse.getString("uuid"), order.getString("nurse_uuid"));
        assertEquals("0003", order.getString("order_status"));
        assertTrue(text(a, R.id.selectTime).startsWith("距服务开始"));
        assertTrue(!shown(a, R.id.record));

        a.findViewById(R.id.complain).performClick();
        NurseComplainActivity complain = open(a, NurseComplainActivity.class);
        complain.findViewById(R.id.causeFrame).performClick();
        // The third cause is stored on the complaint row as cause "0012".
        pick(2);
        ((EditText) complain.findViewById(R.id.context)).setText("用户态度差");
        complain.findViewById(R.id.commit).performClick();
        await(complain::isFinishing);
        JSONObject complaint = server.table("complaints").getJSONObject(0);
        assertEquals("0012", complaint.getString("cause"));
        assertEquals("用户态度差", complaint.getString("explaintion"));

        a.findViewById(R.id.cancel).performClick();
        NurseBackOrderActivity back = open(a, NurseBackOrderActivity.class);
        back.findViewById(R.id.causeFrame).performClick();
        pick(0);
        ((EditText) back.findViewById(R.id.context)).setText("已与家属商定改期");
        back.findViewById(R.id.commit).performClick();
        await(back::isFinishing);
        back(a, back);
        // After the back-order result is handed back, the cancel button hides. The row reads
        // "0021" with back_bill_person "2".
        await(() -> !shown(a, R.id.cancel));
        assertEquals("0021", order.getString("order_status"));
        assertEquals("2", order.getString("back_bill_person"));
    }
}
