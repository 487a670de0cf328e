package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yj.nurse.AppTestCase;
import com.yj.nurse.controller.activity.MainActivity;

import org.junit.After;
import org.robolectric.Robolectric;

/** The home screens' tests: settings cleared after each, screens started and found. */
abstract class HomeCase extends AppTestCase {

    @After
    public void clearSettings() {
        System.clearProperty("nurse.location");
        System.clearProperty("nurse.location.city");
        System.clearProperty("nurse.grade");
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** A view of the main screen's page of the fragment class. */
    static View view(MainActivity main, Class<? extends Fragment> page, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError(page.getSimpleName() + " has no view");
    }

    /** The screen the activity has just started: checks its class and starts it. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** The simple class name (or else the action) of the screen the activity has just started. */
    static String next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        return intent.getComponent() == null ? intent.getAction()
                : intent.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}
