/*
 * Shows the nursing logs and evaluations of an order's patient. Rows are added straight into the
 * server's tables: two orders of one patient on different days, with one log each. The log list
 * and the evaluation list for the newer order then show entries from both orders, newest first. A
 * third order changed to point at another patient shows no evaluations.
 */
package com.yj.nurse.orders;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CustomEstimateActivity;
import com.yj.nurse.controller.activity.CustomLogListActivity;
import com.yj.nurse.model.Eecord;
import com.yj.nurse.model.NurseLog;

import org.junit.Test;

/** C5: the nursing logs and evaluations of the order's patient, newest first. */
public class LogsTest extends OrdersCase {

    /**
     * Adds a nurse_logs row under a fresh id, tied to the order and written by the test's nurse;
     * the text goes in as both log and evaluation, and the time as helptime.
     */
    void log(JSONObject order, String log, String evaluate, String time) {
        row("nurse_logs", "log_id", server.newId(), "order_id", order.get("order_id"), "nurse_uuid", nurse.get("uuid"),
                "nurse_log", log, "evaluate", evaluate, "helptime", time);
    }

    @Test
    public void logsAndEvaluations() {
        JSONObject earlier = order("0000", 4, day(-5));
        JSONObject done = order("0005", 4, day(-1));
        log(earlier, "【护理日志】测血压", "【护理评估】平稳", day(-5) + " 10:00");
        log(done, "【护理日志】换药", "【护理评估】好转", day(-1) + " 10:00");

        // Name and phone travel as extras, so the screen shows them without looking up the nurse.
        CustomLogListActivity logs = start(CustomLogListActivity.class, new Intent()
                .putExtra("orderId", done.getString("order_id")).putExtra("status", "0005")
                .putExtra("name", "李护士").putExtra("phone", "13800000002"));
        ListView list = (ListView) logs.findViewById(R.id.list);
        // Three rows for two logs; the newer log sits at position 1, ahead of the older one.
        await(() -> list.getAdapter().getCount() == 3);
        assertEquals("名字：李护士", text(logs, R.id.name));
        assertEquals("【护理日志】换药", ((NurseLog) list.getAdapter().getItem(1)).getNurse_log());
        // The second log belongs to the earlier order, so the list reaches past the order it was
        // opened for.
        assertEquals("李护士", ((NurseLog) list.getAdapter().getItem(2)).getNurse_name());

        CustomEstimateActivity estimates = start(CustomEstimateActivity.class, new Intent().putExtra("orderId", done.getString("order_id")));
        ListView rows = (ListView) estimates.findViewById(R.id.list);
        await(() -> rows.getAdapter().getCount() == 3);
        assertEquals("【护理评估】好转", ((Eecord) rows.getAdapter().getItem(1)).getEvaluate());
        // The last evaluation carries the earlier day's helptime, which puts newest first.
        assertEquals(day(-5) + " 10:00", ((Eecord) rows.getAdapter().getItem(2)).getHelptime());

        // another patient's order has none
        JSONObject other = order("0005", 4, day(-1));
        // The row is changed in place after being added to the table, so the server answers with
        // the new patient.
        other.put("patient_id", "9999");
        CustomEstimateActivity none = start(CustomEstimateActivity.class, new Intent().putExtra("orderId", other.getString("order_id")));
        // The no-data label appears only after the empty answer arrives, so the wait is on its
        // visibility.
        await(() -> none.findViewById(R.id.text_No).getVisibility() == View.VISIBLE);
        assertEquals("暂无评估", text(none, R.id.text_No));
    }
}
