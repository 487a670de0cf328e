/*
 * Tests the assessment pages served from the server's base URL and the GradeActivity WebView
 * client that takes over some of their links. get() fetches a page over HTTP so the test can
 * search its HTML directly. The client is driven by calling shouldOverrideUrlLoading with absolute
 * URLs, then reading which screen was started or what the WebView loaded.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.GradeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** E1's assessment web app: its pages at the setting's host, the links the screen takes over. */
public class GradeTest extends HomeCase {

    private static final String PASSWORD = "e14fcd72fc01736928c70c08a0328de5";

    /**
     * Reads the whole response body as UTF-8, and try-with-resources closes the stream even when
     * reading fails.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void identityCheckListsThePatientsAndTheScreenOpensTheirLinks() throws Exception {
        // nurse.grade names the host that the screen and the pages use; HomeCase clears it after
        // each test.
        System.setProperty("nurse.grade", server.base());
        JSONObject user = server.addUser(1, "13800000001", PASSWORD, "张三", 1);
        login(user);
        // A minimal patient row with a fixed id, so the link text can be matched exactly.
        JSONObject patient = new JSONObject();
        patient.put("patient_id", "501");
        patient.put("uuid", user.getString("uuid"));
        patient.put("patient_name", "王奶奶");
        server.table("patients").add(patient);

        String url = server.base() + "ap/Login/checkIdentity?phone=13800000001&password=" + PASSWORD
                + "&uuid=" + user.getString("uuid");
        // A correct phone, password and uuid list each of the user's patients as a link to
        // PatientInfo, with uid set to the patient id.
        assertTrue(get(url).contains("<a href=\"/ap/Apply/PatientInfo?uid=501\">王奶奶</a>"));
        // A wrong password gives the failure page.
        assertTrue(get(url.replace(PASSWORD, "123")).contains("身份验证失败"));
        // A request with a different password and no uuid still lists the patient.
        assertTrue(get(server.base() + "ap/Login/checkIdentity?phone=13800000001&password=123456").contains("王奶奶"));

        GradeActivity grade = start(GradeActivity.class, new Intent().putExtra("url", url));
        WebView web = grade.findViewById(R.id.webView);
        // The screen loads the url extra unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A PatientInfo link opens the patient form in open_type 1 with the uid as patience_id;
        // the next call shows that the uid is found even when another parameter comes first.
        client.shouldOverrideUrlLoading(web, server.base() + "ap/Apply/PatientInfo?uid=501");
        Intent info = shadowOf(grade).getNextStartedActivity();
        assertTrue(info.getComponent().getClassName().endsWith("BookorderActivity"));
        assertEquals("501", info.getStringExtra("patience_id"));
        assertEquals(1, info.getIntExtra("open_type", 0));
        client.shouldOverrideUrlLoading(web, server.base() + "ap/Apply/PatientInfo?uuid=" + user.getString("uuid") + "&uid=501");
        assertEquals("501", shadowOf(grade).getNextStartedActivity().getStringExtra("patience_id"));

        // PatientExplain opens the description screen.
        client.shouldOverrideUrlLoading(web, server.base() + "ap/Apply/PatientExplain");
        assertEquals("BookDescriptionActivity", next(grade));

        // AddPatientView starts a screen for result with request code 101.
        client.shouldOverrideUrlLoading(web, server.base() + "ap/Apply/AddPatientView");
        ShadowActivity.IntentForResult add = shadowOf(grade).getNextStartedActivityForResult();
        assertEquals(101, add.requestCode);
        // The page is blanked first so that the next check proves the result, even one with no
        // data, reloads the starting url.
        web.loadUrl("about:blank");
        shadowOf(grade).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The login page is not taken over: the WebView loads it itself, and its form posts to
        // checkIdentity.
        client.shouldOverrideUrlLoading(web, server.base() + "ap/Login/LoginView");
        assertEquals(server.base() + "ap/Login/LoginView", shadowOf(web).getLastLoadedUrl());
        assertTrue(get(server.base() + "ap/Login/LoginView").contains("action=\"/ap/Login/checkIdentity\""));
    }
}
