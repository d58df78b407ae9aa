package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.telratro.base.businessconnect.ui.activity.FirstTimeExperienceActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;

/** The tutorial pages of the splash: on the first run, or when a tour is asked for (kTakeATour). */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    @Test
    public void theTourShowsOnTheFirstRunOrWhenAskedAndLeadsHome() throws Exception {
        Screens.onWifi();
        ActivityController<FirstTimeExperienceActivity> first = Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup();
        FirstTimeExperienceActivity splash = first.get();
        ViewPager pages = splash.findViewById(R.id.pager);
        View getStarted = splash.findViewById(R.id.getStartedButton);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) splash.findViewById(R.id.page_indicator)).getChildCount());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.close_ftue_button).getVisibility());
        assertEquals(View.GONE, getStarted.getVisibility());

        // the tour stays while it is read, past the splash's 4 s
        Screens.idleFor(5000);
        assertEquals(View.VISIBLE, pages.getVisibility());
        assertFalse(splash.isFinishing());
        assertNull(Screens.startedOrNull(splash));

        // the last page offers Get started, which opens home
        pages.setCurrentItem(2);
        assertEquals(View.VISIBLE, getStarted.getVisibility());
        getStarted.performClick();
        assertTrue(splash.isFinishing());
        Screens.started(splash, ShelfMenuBaseActivity.class);
        first.pause().stop().destroy();

        // the next start has no tour and opens home by itself
        FirstTimeExperienceActivity next = Robolectric.buildActivity(FirstTimeExperienceActivity.class).setup().get();
        assertEquals(View.GONE, next.findViewById(R.id.tour_content_layout).getVisibility());
        Screens.idleUntil(next::isFinishing);
        Screens.started(next, ShelfMenuBaseActivity.class);

        // a tour asked for shows again; close opens home
        Intent tour = new Intent(RuntimeEnvironment.getApplication(), FirstTimeExperienceActivity.class)
                .putExtra("kTakeATour", "true");
        ActivityController<FirstTimeExperienceActivity> asked = Robolectric.buildActivity(FirstTimeExperienceActivity.class, tour).setup();
        // turning the device rebuilds the screen and its pages
        FirstTimeExperienceActivity again = asked.recreate().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.tour_content_layout).getVisibility());
        assertNotNull(((ViewPager) again.findViewById(R.id.pager)).findViewById(R.id.general_text));
        again.findViewById(R.id.close_ftue_button).performClick();
        Screens.started(again, ShelfMenuBaseActivity.class);
    }
}
