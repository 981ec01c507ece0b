/*
 * Checks that Home's radio tabs and view pager stay in step in both directions, and that two back
 * presses end the app.
 */
package com.velretor.www.tufangyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Home's tabs and the back press. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void tabsAndPagerFollowEachOtherAndBackTwiceLeavesTheApp() {
        AppHost.server();
        AppHost.register("13910000010", "pw-10");
        Home home = AppHost.launch(AppHost.logIn("13910000010", "pw-10"));
        ViewPager pager = home.findViewById(R.id.fragement_vp);
        RadioGroup tabs = home.findViewById(R.id.rg_ftbe);
        // There are three pages, and the first page with its tab is selected at launch.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.rb_wrf, tabs.getCheckedRadioButtonId());

        // Clicking a tab moves the pager: rb_myf goes to page 2 and rb_ef to page 1.
        home.findViewById(R.id.rb_myf).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.rb_ef).performClick();
        assertEquals(1, pager.getCurrentItem());

        // Moving the pager the other way checks the matching radio button.
        pager.setCurrentItem(2);
        assertEquals(R.id.rb_myf, tabs.getCheckedRadioButtonId());
        pager.setCurrentItem(0);
        assertEquals(R.id.rb_wrf, tabs.getCheckedRadioButtonId());
        assertEquals(0, pager.getCurrentItem());

        // The first back press only warns with a toast and does not finish Home.
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // The second press ends the process, after Home has started an intent with the home
        // category.
        AppHost.assertEndsTheProcess(home::onBackPressed);
        assertEquals(Intent.CATEGORY_HOME, shadowOf(home).getNextStartedActivity().getCategories().iterator().next());
    }
}
