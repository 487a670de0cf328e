/*
 * Starts MainActivity and checks that the tab bar is shown with the home tab checked. It then
 * checks that selecting page 2 moves both the view pager and the checked tab. Finally it prints
 * the text of every visible TextView on the start screen.
 */
package com.yj.nurse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.ui.view.FragmentViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher starts with its tab bar; prints what the start screen shows (README: the start command). */
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An always-true condition runs the main looper once, so work posted during start-up is
        // done before the checks.
        await(() -> true);
        RadioGroup tabs = main.findViewById(R.id.tabs);
        assertTrue(tabs.isShown());
        assertEquals(R.id.tab_home, tabs.getCheckedRadioButtonId());

        main.onPageSelected(2);
        assertEquals(2, ((FragmentViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(R.id.tab_order, tabs.getCheckedRadioButtonId());
        // Going back to page 0 makes the printed screen the home page.
        main.onPageSelected(0);

        StringBuilder shown = new StringBuilder();
        print(main.getWindow().getDecorView(), shown);
        System.out.println("Start screen shows:" + shown);
    }

    private static void print(View view, StringBuilder out) {
        // A hidden view is skipped together with all its children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text goes on its own indented line, in depth-first order of the view tree.
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
