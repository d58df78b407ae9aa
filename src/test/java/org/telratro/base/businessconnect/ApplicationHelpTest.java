/*
 * Reaches the help screen the way the app does: the home screen starts, the help link is handled,
 * and the help activity is built from the intent the home screen started. The accordion has one
 * child per title in help_accordion_titles_array. Clicking a row's header toggles that row's
 * content and ends the title's content description with the tap-to-collapse or tap-to-expand hint.
 * The first row of the other-help list leads on to Contact us.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.ui.activity.ApplicationHelpActivity;
import org.telratro.base.businessconnect.ui.activity.ContactUsActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/** App help (app://app_help): the accordion opens and closes its items; its Contact us row opens Contact us. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationHelpTest {

    @Test
    public void theAccordionOpensAndClosesItsItems() throws Exception {
        Screens.onWifi();
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        Screens.started(home);
        AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.APPLICATION_HELP.getLink());
        ApplicationHelpActivity help = Robolectric.buildActivity(ApplicationHelpActivity.class,
                Screens.started(home, ApplicationHelpActivity.class)).setup().get();
        // The accordion container may not exist straight after setup, so the test idles until it
        // does before reading it.
        Screens.idleUntil(() -> help.findViewById(R.id.help_item_accordians_container) != null);

        ViewGroup items = help.findViewById(R.id.help_item_accordians_container);
        String[] titles = help.getResources().getStringArray(R.array.help_accordion_titles_array);
        assertEquals(titles.length, items.getChildCount());
        // The second item is used, which lets the test also check that opening it leaves the first
        // item closed.
        View second = items.getChildAt(1);
        View content = second.findViewById(R.id.help_accordion_content_layout);
        TextView title = second.findViewById(R.id.help_item_title_TV);
        assertEquals(titles[1], title.getText().toString());
        assertEquals(View.GONE, content.getVisibility());

        // Clicks the row layout rather than the title, since the header row is what toggles the
        // content.
        second.findViewById(R.id.help_item_row_layout).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertTrue(((TextView) second.findViewById(R.id.help_item_content_TV)).getText().toString().contains("security number"));
        assertTrue(title.getContentDescription().toString().endsWith(help.getString(R.string.tap_to_collapse)));
        assertEquals(View.GONE, items.getChildAt(0).findViewById(R.id.help_accordion_content_layout).getVisibility());

        second.findViewById(R.id.help_item_row_layout).performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertTrue(title.getContentDescription().toString().endsWith(help.getString(R.string.tap_to_expand)));

        ViewGroup other = help.findViewById(R.id.other_help_items_container);
        // The first row of the other-help list is expected to start ContactUsActivity, which
        // Screens.started checks on the next line.
        other.getChildAt(0).performClick();
        Screens.started(help, ContactUsActivity.class);
    }
}
