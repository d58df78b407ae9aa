/*
 * Checks three framework helpers on a Framework.Screen built after a fresh Environment.
 * AppViewPagerManager builds a tab row and pages of the Page fragment inside the screen's layout.
 * OmnitureTrackingManager passes states and events to the measurement library, whose last hit is
 * read back. FileOpenUtil either starts a PDF chooser, starts nothing, or offers a reader to
 * install. Page views are created asynchronously, so the pager test waits with idleUntil.
 */
package org.telratro.ng.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.base.FragmentBase;
import org.telratro.ng.recipe.manager.AppViewPagerManager;
import org.telratro.ng.recipe.manager.AppViewPagerManager.PageDescriptor;
import org.telratro.ng.recipe.manager.OmnitureTrackingManager;
import org.telratro.ng.recipe.util.FileOpenUtil;
import org.telratro.ng.recipe.view.AlertView;

/** The framework's view pager, analytics wrapper and file opener, on a framework screen. */
@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    private ActivityBase screen;

    @Before
    public void setUp() throws Exception {
        Framework.environment(Framework.TEST_MODE, "SIT");
        // The screen's layout supplies the container the pager is built into.
        screen = Robolectric.buildActivity(Framework.Screen.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        Framework.clearEnvironment();
    }

    /** A page: shows the "text" argument it was given. */
    public static class Page extends FragmentBase {
        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The TextView is the page's whole view, which is why pager children are cast straight
            // to TextView.
            TextView text = new TextView(getActivity());
            text.setText(getArguments().getString("text"));
            return text;
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void thePagerShowsItsTabsAndPages() throws Exception {
        ViewGroup parent = screen.findViewById(R.id.web_preview_layout);
        AppViewPagerManager pager = new AppViewPagerManager(parent).setTabPosition(AppViewPagerManager.TAB_POSITION.TOP);
        // This page gets its argument through addParameter, the next through a list of pairs; both
        // end up as the fragment's "text" argument.
        PageDescriptor rates = new PageDescriptor("Rates", null, (Class) Page.class, null);
        rates.addParameter("text", "Home loan rates");
        PageDescriptor fees = new PageDescriptor(null, null, (Class) Page.class,
                Collections.singletonList(new Pair<>("text", "Account fees")));
        pager.setPageDescriptors(Arrays.asList(rates, fees));

        // the tab row: a spacer, one tab a page, a spacer; a tab without title or icon reads "Untitled"
        ViewGroup tabs = parent.findViewById(R.id.top_tabs).findViewById(R.id.tabs);
        // Two pages plus two spacers make 4 children, so the tabs are at indexes 1 and 2.
        assertEquals(4, tabs.getChildCount());
        assertEquals("Rates", ((TextView) tabs.getChildAt(1).findViewById(R.id.label)).getText().toString());
        assertEquals("Untitled", ((TextView) tabs.getChildAt(2).findViewById(R.id.label)).getText().toString());
        // With neither title nor icon, the icon view is hidden.
        assertEquals(View.GONE, tabs.getChildAt(2).findViewById(R.id.icon).getVisibility());

        ViewPager pages = parent.findViewById(R.id.view_pager);
        Framework.idleUntil(() -> pages.getChildCount() > 0);
        assertEquals("Home loan rates", ((TextView) pages.getChildAt(0)).getText().toString());

        // Clicking the second tab selects page index 1 and deselects the first tab.
        tabs.getChildAt(2).performClick();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
        assertEquals(1, pages.getCurrentItem());
        // The pager's child order does not follow page index, so shows looks through every child.
        Framework.idleUntil(() -> shows(pages, "Account fees"));
    }

    /**
     * Expects every child of the pager to be a TextView, as Page makes them.
     */
    private static boolean shows(ViewGroup pages, String text) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (text.equals(((TextView) pages.getChildAt(i)).getText().toString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPageAndAnEventReachTheAnalytics() {
        OmnitureTrackingManager tracking = OmnitureTrackingManager.getInstance("bankbusinessdev", "metrics.bank.example");
        tracking.configureTracking();
        tracking.trackState("stg:sme:products");
        // The library's shared instance keeps the last hit as a map with keys call, name and
        // contextData.
        Map<String, Object> hit = ADMS_Measurement.sharedInstance().getLastHit();
        assertEquals("trackAppState", hit.get("call"));
        assertEquals("stg:sme:products", hit.get("name"));

        Hashtable<String, Object> data = new Hashtable<>();
        data.put("product", "business one");
        tracking.trackEvent("event5", data);
        hit = ADMS_Measurement.sharedInstance().getLastHit();
        assertEquals("trackEvents", hit.get("call"));
        assertEquals("event5", hit.get("name"));
        // The Hashtable passed in comes back under contextData.
        assertEquals("business one", ((Map<?, ?>) hit.get("contextData")).get("product"));
    }

    @Test
    public void aPdfIsOpenedWithAViewerOrTheStoreIsOffered() {
        ShadowActivity started = shadowOf(screen);
        Intent pdf = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/statement.pdf"), "application/pdf");
        ResolveInfo reader = new ResolveInfo();
        reader.activityInfo = new ActivityInfo();
        reader.activityInfo.packageName = "com.example.reader";
        reader.activityInfo.name = "com.example.reader.PdfActivity";
        // Registers a viewer for exactly this intent, so the chooser has something to offer.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(pdf, reader);
        FileOpenUtil.openPdfUsingAppChooser(screen, "/sdcard/Download/statement.pdf", null);
        Intent chooser = started.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(screen.getString(R.string.pdf_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("file:///sdcard/Download/statement.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        // The flags are exactly NO_HISTORY, nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, view.getFlags());

        // no app on the device reads PDF: no empty chooser, the user is offered a reader from the store
        shadowOf(screen.getPackageManager()).removeResolveInfosForIntent(pdf, "com.example.reader");
        FileOpenUtil.openPdfUsingAppChooser(screen, "/sdcard/Download/statement.pdf", null);
        // With no app that resolves the intent, this method starts nothing.
        assertNull(started.getNextStartedActivity());
        // With activity checks on, Robolectric fails starts that nothing resolves, as a device
        // without a reader would; the popup that follows is the store offer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FileOpenUtil.openPdfUsingDefaultAppOrAppChooser(screen, "/sdcard/Download/statement.pdf");
        AlertView offer = (AlertView) screen.getPopupContent();
        assertNotNull(offer);
        assertEquals(screen.getString(R.string.adobe_reader_required),
                ((TextView) offer.findViewById(R.id.message)).getText().toString());
        // Turned off again so the store intent from the click is recorded rather than failing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        offer.findViewById(R.id.positive_response).performClick();
        // The market URI names the reader's package.
        assertEquals("market://details?id=com.adobe.reader", started.getNextStartedActivity().getDataString());
    }
}
