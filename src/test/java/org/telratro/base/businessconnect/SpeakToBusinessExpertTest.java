/*
 * Drives the expert screen end to end under Robolectric: home is built on Wi-Fi, the internal link
 * is handled, and the expert screen is built from the intent home then started. Each of its four
 * controls is clicked in turn and the intent it starts is checked. Every check reads the next
 * started intent, so each click must be followed by its read before the next click.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.dorrifen.banking.android.locator.activity.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telratro.base.businessconnect.ui.activity.ApplicationHelpActivity;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.activity.SpeakToBusinessExpertActivity;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.util.AppInternalLinkage;

/** Speak to a business expert (app://speak_to_business_expert): the expert line dials, the appointment page opens. */
@RunWith(RobolectricTestRunner.class)
public class SpeakToBusinessExpertTest {

    @Test
    public void theExpertLineDialsAndTheAppointmentLinkOpensTheBrowser() throws Exception {
        Screens.onWifi();
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        // Drains what home started during its own setup, so the search after the link finds the
        // intent the link started and not an earlier one.
        Screens.started(home);
        AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.SPEAK_TO_BUSINESS_EXPERT.getLink());
        SpeakToBusinessExpertActivity expert = Robolectric.buildActivity(SpeakToBusinessExpertActivity.class,
                Screens.started(home, SpeakToBusinessExpertActivity.class)).setup().get();

        expert.findViewById(R.id.call_helpline_tv).performClick();
        // The dial intent is carried in the started intent's EXTRA_INTENT, not started directly.
        // startedOrNull takes only the next intent, so a null here means the click started
        // nothing.
        Intent dial = Screens.startedOrNull(expert).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel://" + expert.getString(R.string.speak_to_business_expert_phone_no), dial.getDataString());

        // the brand (stg) offers appointments
        View appointment = expert.findViewById(R.id.setup_appointment_button);
        assertEquals(View.VISIBLE, appointment.getVisibility());
        appointment.performClick();
        Intent browser = Screens.startedOrNull(expert);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(expert.getString(R.string.setup_appointment_url), browser.getDataString());

        // Screens.started throws AssertionError when no started intent names MapActivity, so this
        // call is itself the check.
        expert.findViewById(R.id.visit_nearest_branch_layout).performClick();
        Screens.started(expert, MapActivity.class);
        expert.findViewById(R.id.info_imageview).performClick();
        Screens.started(expert, ApplicationHelpActivity.class);
    }
}
