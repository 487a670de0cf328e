/*
 * Starts the main screen as a guest and as a nurse and checks the first pager page, the checked
 * tab, and which frames of the me tab show. A guest starts on page 0 and the home tab maps back
 * there. A nurse starts on page 1 with the home tab checked and the home page's order entry
 * disabled, and for her the home tab maps to page 1.
 */
package com.yj.nurse.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yj.nurse.R;
import com.yj.nurse.controller.activity.MainActivity;
import com.yj.nurse.controller.fragment.HomeFragment;
import com.yj.nurse.controller.fragment.NurseFragment;
import com.yj.nurse.controller.fragment.ProjectStandardFragment;
import com.yj.nurse.controller.fragment.UserFragment;
import com.yj.nurse.ui.view.FragmentViewPager;

import org.junit.Test;

/** S1: the launcher holds every tab; which page and entries a customer and a nurse see. */
public class TabsTest extends HomeCase {

    /** The main screen's tab bar (the orders page has a tab strip of the same id). */
    private static RadioGroup tabs(MainActivity main) {
        // Takes the second child of the pager's parent, which relies on the order of views in that
        // layout. Reordering them breaks every test here.
        return (RadioGroup) ((ViewGroup) main.findViewById(R.id.viewPager).getParent()).getChildAt(1);
    }

    @Test
    public void customerStartsAtHomeAndReachesEveryTab() {
        MainActivity main = start(MainActivity.class);
        FragmentViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(view(main, HomeFragment.class, R.id.order).isEnabled());

        // Page 3 is the me tab. As a guest, the logout view reads as login, the patient frame
        // shows and the service frame is gone.
        main.onPageSelected(3);
        assertEquals(R.id.tab_user, tabs(main).getCheckedRadioButtonId());
        TextView logout = (TextView) view(main, UserFragment.class, R.id.logout);
        assertEquals("登录", logout.getText().toString());
        assertEquals(View.VISIBLE, view(main, UserFragment.class, R.id.patientFrame).getVisibility());
        assertEquals(View.GONE, view(main, UserFragment.class, R.id.serveFrame).getVisibility());

        main.onPageSelected(4);
        ListView projects = (ListView) view(main, ProjectStandardFragment.class, R.id.list);
        await(() -> projects.getCount() == 5);
        assertEquals(4, pager.getCurrentItem());

        tabs(main).check(R.id.tab_home);
        assertEquals(0, pager.getCurrentItem());
        // Back on page 0, the nurse page was never filled for a guest: its list has no adapter.
        assertNull(((ListView) view(main, NurseFragment.class, R.id.list)).getAdapter());
    }

    @Test
    public void nurseStartsAtNurseHomeAndSeesNurseEntries() {
        // A user of type 2 makes the launcher open on page 1 instead of page 0.
        login(server.addUser(2, "13800000002", "e14fcd72fc01736928c70c08a0328de5", "李护士", 2));
        MainActivity main = start(MainActivity.class);
        FragmentViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.tab_home, tabs(main).getCheckedRadioButtonId());
        assertFalse(view(main, HomeFragment.class, R.id.order).isEnabled());

        main.onPageSelected(3);
        assertEquals(View.GONE, view(main, UserFragment.class, R.id.logout).getVisibility());
        assertEquals(View.VISIBLE, view(main, UserFragment.class, R.id.serveFrame).getVisibility());
        assertEquals(View.GONE, view(main, UserFragment.class, R.id.patientFrame).getVisibility());

        tabs(main).check(R.id.tab_home);
        // The same home tab leads to page 1 for a nurse, where a guest got page 0.
        assertEquals(1, pager.getCurrentItem());
    }
}
