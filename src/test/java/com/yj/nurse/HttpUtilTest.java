/*
 * Tests HttpUtil against a server started for each test. Api records the order of callbacks in
 * calls and keeps the last ApiMsg in answer. Each test waits on the main looper until onFinished
 * has been recorded. The three cases cover a successful echo, a refusal with its own state, and a
 * server that no longer answers.
 */
package com.yj.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.http.client.HttpRequest;
import com.yj.nurse.model.ApiMsg;
import com.yj.nurse.server.StubServer;
import com.yj.nurse.util.HttpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class HttpUtilTest extends AppTestCase {

    private final List<String> calls = new ArrayList<>();
    private ApiMsg answer;

    /**
     * onFailure calls super, so the default toast is still shown and the last test can check its
     * text.
     */
    private class Api extends HttpUtil {
        @Override
        public void onSuccess(ApiMsg apiMsg) {
            answer = apiMsg;
            calls.add("success");
        }

        @Override
        public void onFailure(Exception e, String message) {
            super.onFailure(e, message);
            calls.add("failure");
        }

        @Override
        public void onFinished() {
            calls.add("finished");
        }
    }

    @Test
    public void successCarriesFieldsAndNestedJsonAsText() {
        // The handler echoes the sent parameters back as a JSON object, so the assertions check
        // both the form encoding of 张三 and its round trip as text in resultInfo.
        server.on("test/echo.xhtml", p -> JSON.parseObject("{\"name\":\"" + p.get("name") + "\",\"n\":" + p.get("n") + "}"));
        new Api().send(HttpRequest.HttpMethod.POST, "test/echo.xhtml", "name", "张三", "n", 2);
        await(() -> calls.contains("finished"));
        assertEquals(List.of("success", "finished"), calls);
        assertTrue(answer.isSuccess());
        assertEquals("张三", JSON.parseObject(answer.getResultInfo()).getString("name"));
        assertEquals(2, JSON.parseObject(answer.getResultInfo()).getIntValue("n"));
    }

    @Test
    public void otherStateReachesOnSuccessWithItsMessage() {
        server.on("test/refuse.xhtml", p -> {
            // A Fail answer still comes back as HTTP 200, so the app sees it through onSuccess
            // with state 0014 and an empty resultInfo, not through onFailure.
            throw new StubServer.Fail("0014", "不可预约");
        });
        // With no parameters, the GET goes out without a query string.
        new Api().send(HttpRequest.HttpMethod.GET, "test/refuse.xhtml");
        await(() -> calls.contains("finished"));
        assertEquals(List.of("success", "finished"), calls);
        assertFalse(answer.isSuccess());
        assertEquals("0014", answer.getState());
        assertEquals("不可预约", answer.getMessage());
        assertEquals("", answer.getResultInfo());
    }

    @Test
    public void unreachableServerReachesOnFailure() {
        // Stopping the server first makes the connection fail, which HttpUtil reports with its
        // network message.
        server.stop();
        new Api().send(HttpRequest.HttpMethod.POST, "test/echo.xhtml", "a", "b");
        await(() -> calls.contains("finished"));
        assertEquals(List.of("failure", "finished"), calls);
        assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
    }
}
