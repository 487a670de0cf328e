package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.yj.nurse.AppTestCase;
import com.yj.nurse.R;
import com.yj.nurse.controller.activity.MainActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The home screens' tests: screens started with their pull-to-refresh scrolling at once. */
abstract class HomeCase extends AppTestCase {

    @After
    public void clearSettings() {
        System.clearProperty("nurse.location");
        System.clearProperty("nurse.location.city");
        System.clearProperty("nurse.grade");
    }

    /**
     * The looper's clock stands still while a screen starts, so the pull's animated scroll would
     * never end: it scrolls at once.
     */
    static void noScroll(View root) {
        View pull = root == null ? null : root.findViewById(R.id.pull);
        if (pull instanceof PtrFrameLayout) {
            ((PtrFrameLayout) pull).setDurationToClose(0);
            ((PtrFrameLayout) pull).setDurationToCloseHeader(0);
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        noScroll(controller.get().getWindow().getDecorView());
        if (controller.get() instanceof MainActivity) {
            ((MainActivity) controller.get()).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                    new FragmentManager.FragmentLifecycleCallbacks() {
                        @Override
                        public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                            noScroll(v);
                        }
                    }, true);
        }
        return controller.start().postCreate(null).resume().visible().get();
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
