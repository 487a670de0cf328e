package com.yj.nurse;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.yj.nurse.controller.App;
import com.yj.nurse.model.User;
import com.yj.nurse.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Each test gets its own stand-in server on a free port of 127.0.0.1, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0).start();
        System.setProperty("nurse.domain", server.base());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds (the
     * answers of HttpUtil arrive there).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs the server's user in on the app's side, as LoginActivity does. */
    protected User login(JSONObject user) {
        User u = JSON.parseObject(user.toJSONString(), User.class);
        App.me().setUser(u);
        return u;
    }
}
