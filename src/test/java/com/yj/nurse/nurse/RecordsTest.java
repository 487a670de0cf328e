/*
 * Seeds nurse_logs rows and checks the record screens opened from NurseOrderActivity. These are
 * the log history, the assessments, the guidance and advice texts, and the follow-up comments.
 * log() adds one row tied to an order and its writer. A third order, moved to another patient, has
 * its own log, and the list counts show that log is left out. The follow-up part adds a comment
 * through CustomAddAppendActivity and checks it appears once the result is handed back.
 */
package com.yj.nurse.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.CustomAddAppendActivity;
import com.yj.nurse.controller.activity.CustomAppendListActivity;
import com.yj.nurse.controller.activity.CustomEptGuidanceActivity;
import com.yj.nurse.controller.activity.DoctorAdviceActivity;
import com.yj.nurse.controller.activity.NurseEstimateActivity;
import com.yj.nurse.controller.activity.NurseLogListActivity;
import com.yj.nurse.controller.activity.NurseOrderActivity;
import com.yj.nurse.model.AddAppend;
import com.yj.nurse.model.Estimate;
import com.yj.nurse.model.NurseLog;

import org.junit.Test;

/**
 * D5: the patient's nursing-log history, the assessments, the guidance plan and the doctor's advice;
 * the order's follow-up comments.
 */
public class RecordsTest extends NurseCase {

    /**
     * helptime is the service time; the assessment list shows it as service_time.
     */
    void log(JSONObject order, JSONObject by, String log, String evaluate, String time) {
        row("nurse_logs", "log_id", server.newId(), "order_id", order.get("order_id"), "nurse_uuid", by.get("uuid"),
                "nurse_log", log, "evaluate", evaluate, "helptime", time);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void logHistoryAssessmentsGuidanceAdviceAndFollowUps() {
        // A second nurse, so the history shows logs by more than one writer.
        JSONObject other = server.addUser(2, "13800000003", "e14fcd72fc01736928c70c08a0328de5", "赵护士", 2);
        JSONObject earlier = order("0000", 4, day(-7));
        JSONObject order = order("0006", 4, day(-1));
        log(earlier, other, "【护理日志】换药", "【护理评估】伤口愈合中", day(-7) + " 10:00");
        log(order, nurse, "【护理日志】测血压", "【护理评估】平稳", day(-1) + " 10:00");
        // patient_id is changed after the row is created, so this order and its log belong to a
        // different patient.
        JSONObject stranger = order("0000", 4, day(-3));
        stranger.put("patient_id", "another");
        log(stranger, other, "【护理日志】别的患者", "【护理评估】别的患者", day(-3) + " 10:00");
        order.put("expert_guidance", "每日监测血压");
        order.put("doctor_advice", "低盐饮食");
        NurseOrderActivity detail = start(NurseOrderActivity.class, new Intent().putExtra("orderId", order.getString("order_id")));
        await(() -> detail.findViewById(R.id.logListFrame) != null);

        detail.findViewById(R.id.logListFrame).performClick();
        NurseLogListActivity logs = open(detail, NurseLogListActivity.class);
        // The header of the log screen shows the patient's phone.
        assertEquals("电话：13900000000", text(logs, R.id.date));
        ListView list = (ListView) logs.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() == 3); // the header and two logs
        // Item 1 is yesterday's log, listed before the one from a week ago.
        assertEquals("【护理日志】测血压", ((NurseLog) list.getAdapter().getItem(1)).getNurse_log());
        // The writer's name comes from the user row of the nurse uuid on the log.
        assertEquals("赵护士", ((NurseLog) list.getAdapter().getItem(2)).getNurse_name());

        detail.findViewById(R.id.unrse_recorde).performClick();
        NurseEstimateActivity estimates = open(detail, NurseEstimateActivity.class);
        ListView rows = (ListView) estimates.findViewById(R.id.list);
        // Three entries; item 2 holds the week-old assessment, with its helptime as service_time.
        await(() -> rows.getAdapter().getCount() == 3);
        Estimate estimate = (Estimate) rows.getAdapter().getItem(2);
        assertEquals("【护理评估】伤口愈合中", estimate.getEvaluate());
        assertEquals(day(-7) + " 10:00", estimate.getService_time());

        detail.findViewById(R.id.expertguidance).performClick();
        CustomEptGuidanceActivity guidance = open(detail, CustomEptGuidanceActivity.class);
        await(() -> text(guidance, R.id.text).length() > 0);
        // endsWith, because the shown text has a prefix before the row's expert_guidance value.
        assertTrue(text(guidance, R.id.text).endsWith("每日监测血压"));

        detail.findViewById(R.id.adviceFrame).performClick();
        DoctorAdviceActivity advice = open(detail, DoctorAdviceActivity.class);
        await(() -> text(advice, R.id.text).length() > 0);
        assertTrue(text(advice, R.id.text).endsWith("低盐饮食"));

        detail.findViewById(R.id.add_appraise).performClick();
        CustomAppendListActivity appends = open(detail, CustomAppendListActivity.class);
        ListView comments = (ListView) appends.findViewById(R.id.list);
        // Also waits for pull-to-refresh to close, so the refresh after adding a comment can run.
        await(() -> "暂无评估".equals(text(appends, R.id.text_No)) && settled(appends));
        appends.findViewById(R.id.add_btn).performClick();
        CustomAddAppendActivity add = open(appends, CustomAddAppendActivity.class);
        ((EditText) add.findViewById(R.id.input_append)).setText("三天后复查");
        add.findViewById(R.id.add_btn).performClick();
        await(add::isFinishing);
        back(appends, add);
        // Two entries after the add; item 1 holds the new comment.
        await(() -> comments.getAdapter().getCount() == 2);
        AddAppend append = (AddAppend) comments.getAdapter().getItem(1);
        assertEquals("三天后复查", append.getContent());
        assertEquals("李护士", append.getUser_name());
        // Written by the logged-in nurse, so it carries her name 李护士 and type 2.
        assertEquals(2, append.getType());
    }
}
