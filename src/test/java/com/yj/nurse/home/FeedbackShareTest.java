/*
 * Two checks on logged-in screens: feedback is refused when empty and otherwise saved to the
 * opinions table under the user's uuid, and sharing builds a chooser around a plain-text send
 * intent. Opening the share screen also clears the app's first-visit flag for Share, and the
 * nurse's share screen sends different text.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.App;
import com.yj.nurse.controller.activity.FeedbackActivity;
import com.yj.nurse.controller.activity.NurseShareActivity;
import com.yj.nurse.controller.activity.ShareActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** E5: feedback sent to the server, the app shared with the user's invitation code. */
public class FeedbackShareTest extends HomeCase {

    @Test
    public void feedbackIsStoredForTheUser() {
        JSONObject user = server.addUser(1, "13800000001", "e14fcd72fc01736928c70c08a0328de5", "张三", 1);
        login(user);
        FeedbackActivity feedback = start(FeedbackActivity.class);

        // Submitting an empty form gives the prompt toast, and no request is made.
        feedback.findViewById(R.id.submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // No parameters are recorded for the save path, so the empty submit never reached the
        // server.
        assertNull(server.last.get("opinion/saveOpinion.xhtml"));

        ((EditText) feedback.findViewById(R.id.content)).setText("希望增加夜间服务");
        feedback.findViewById(R.id.submit).performClick();
        // The screen finishes only once the save has gone through; the thank-you toast follows.
        await(feedback::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The first row of the opinions table holds the user's uuid and the typed content.
        JSONObject row = server.table("opinions").getJSONObject(0);
        assertEquals(user.getString("uuid"), row.getString("uuid"));
        assertEquals("希望增加夜间服务", row.getString("content"));
    }

    @Test
    public void shareSendsTheInvitationCodeAndClearsTheBadge() {
        JSONObject user = server.addUser(1, "13800000001", "e14fcd72fc01736928c70c08a0328de5", "张三", 1);
        login(user);
        // isFirst is true before the screen opens and false afterwards, so opening ShareActivity
        // marks Share as seen.
        assertTrue(App.me().isFirst("Share"));
        ShareActivity share = start(ShareActivity.class);
        // The code shown on screen is the user's invitation_code from the server.
        assertEquals(user.getString("invitation_code"), ((TextView) share.findViewById(R.id.code)).getText().toString());
        assertFalse(App.me().isFirst("Share"));

        share.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent sits in the chooser's EXTRA_INTENT; its text ends with the code label
        // followed by the code.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("邀请码：" + user.getString("invitation_code")));

        // Logged in as another user, the nurse share screen sends text with a line about becoming
        // a home nurse.
        login(server.addUser(2, "13800000002", "e14fcd72fc01736928c70c08a0328de5", "李护士", 2));
        NurseShareActivity nurseShare = start(NurseShareActivity.class);
        nurseShare.findViewById(R.id.share).performClick();
        send = shadowOf(nurseShare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("成为上门护士"));
    }
}
