/*
 * Exercises the feedback survey and its SOAP service on the StandInServer. The first test reaches
 * the survey from the logout screen, fills every field, submits, and checks both the activity's
 * result and the XML elements in the posted body. The second test first runs NPSServiceAsyncTask
 * directly with a hand-built envelope that has no rating, waiting on a queue for the listener's
 * answer. It then stops the server to see the survey's error popup. survey() reads the last
 * request to the service path from the shared server's hits.
 */
package org.telratro.base.businessconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorrifen.banking.commons.config.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.telratro.base.businessconnect.nps.NPSServiceAsyncTask;
import org.telratro.base.businessconnect.nps.NRGiveFeedbackActivity;
import org.telratro.base.businessconnect.nps.OnNPSFeedbackServiceResponseListener;
import org.telratro.base.businessconnect.ui.activity.ShelfMenuBaseActivity;
import org.telratro.base.businessconnect.ui.view.NRGeneralAlertView;
import org.telratro.base.businessconnect.util.LinkageDefinitions;
import org.telratro.ng.recipe.util.AppInternalLinkage;

import standin.StandInServer;

/** Give feedback (from the logout screen, or app://feedback): the survey posted to the kGiveFeedback stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GiveFeedbackTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void theSurveyFromTheLogoutScreenIsSentAndReturnsOk() throws Exception {
        Screens.onWifi();
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        Screens.started(home);
        // The logout link makes home start a new ShelfMenuBaseActivity, and the test builds that
        // activity from the started intent.
        AppInternalLinkage.handleLink(LinkageDefinitions.getBusinessBankingLogoutLinkage());
        ShelfMenuBaseActivity loggedOut = Robolectric.buildActivity(ShelfMenuBaseActivity.class,
                Screens.started(home, ShelfMenuBaseActivity.class)).setup().get();
        // The feedback button may only be added after setup, so the looper runs until it exists.
        Screens.idleUntil(() -> loggedOut.findViewById(R.id.nr_give_feedback_button) != null);
        loggedOut.findViewById(R.id.nr_give_feedback_button).performClick();
        // The survey is started for a result, and the request code identifies it as the
        // business-banking feedback.
        ShadowActivity.IntentForResult asked = shadowOf(loggedOut).getNextStartedActivityForResult();
        assertEquals(ShelfMenuBaseActivity.SUBMIT_FEEDBACK_BBM_REQUEST_CODE, asked.requestCode);

        NRGiveFeedbackActivity survey = Robolectric.buildActivity(NRGiveFeedbackActivity.class, asked.intent).setup().get();
        ((SeekBar) survey.findViewById(R.id.rating_slider)).setProgress(40);
        type(survey, R.id.rate_reason, "Quick to log on");
        type(survey, R.id.suggestion, "Statements <in> the app & more");
        type(survey, R.id.contact_name, "Jo Smith");
        type(survey, R.id.contact_email, "jo@acme.example");
        survey.findViewById(R.id.submit_feedback_button).performClick();
        // Submission is asynchronous; once it is done, the survey finishes with RESULT_OK.
        Screens.idleUntil(survey::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(survey).getResultCode());

        String sent = survey().request.bodyText();
        // Slider progress 40 is expected to be sent as rating 8. The characters <, > and & in the
        // suggestion must be escaped as &lt;, &gt; and &amp;, and the empty phone must be sent as
        // an empty element.
        for (String field : new String[] {"<NPSRating>8</NPSRating>", "<NPSRatingReason>Quick to log on</NPSRatingReason>",
                "<MBSuggestions>Statements &lt;in&gt; the app &amp; more</MBSuggestions>", "<Origin>BBM app business</Origin>",
                "<Contact>Yes</Contact>", "<Name>Jo Smith</Name>", "<Email>jo@acme.example</Email>", "<Phone></Phone>"}) {
            // The field doubles as the failure message, so a failing run names the element missing
            // from the body.
            assertTrue(field, sent.contains(field));
        }
    }

    @Test
    public void aRefusedOrFailedSurveyShowsTheError() throws Exception {
        // an envelope without a rating: the service answers a SOAP fault (HTTP 500), which the app's task reports as an error
        BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        // Each listener callback adds one string to the queue, which hands the outcome from the
        // pool thread to the test thread.
        new NPSServiceAsyncTask(new OnNPSFeedbackServiceResponseListener() {
            @Override
            public void onNPSFeedbackServiceResponse(boolean submitted) {
                outcome.add(submitted ? "submitted" : "not submitted");
            }

            @Override
            public void onNPSFeedbackServiceError() {
                outcome.add("error");
            }
        }, Config.get("kGiveFeedback"), "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap12:Envelope"
                + " xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
                + "<InsertNPSRatingV3 xmlns=\"http://webapps.bank.example/webservice/\"><BankID>Example Bank</BankID>"
                + "<NPSRatingReason>none</NPSRatingReason><AppType>Android</AppType><Origin>BBM app retail</Origin>"
                + "</InsertNPSRatingV3></soap12:Body></soap12:Envelope>").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Waits at most ten seconds; if no callback came, poll returns null and the next assertion
        // fails.
        String answer = outcome.poll(10, TimeUnit.SECONDS);
        assertEquals("error", answer);
        // Shows the envelope reached the server even though the task reported an error.
        assertTrue(survey().request.bodyText().contains("<NPSRatingReason>none</NPSRatingReason>"));

        // the service down: the survey (app://feedback) shows the code's error and stays open
        Screens.onWifi();
        ShelfMenuBaseActivity home = Robolectric.buildActivity(ShelfMenuBaseActivity.class).setup().get();
        Screens.started(home);
        AppInternalLinkage.handleLink(LinkageDefinitions.Linkage.FEEDBACK.getLink());
        NRGiveFeedbackActivity survey = Robolectric.buildActivity(NRGiveFeedbackActivity.class,
                Screens.started(home, NRGiveFeedbackActivity.class)).setup().get();
        // Stopped only after the survey is built, so only the submit finds no server.
        server.stop();
        try {
            survey.findViewById(R.id.submit_feedback_button).performClick();
            Screens.idleUntil(() -> survey.getPopupContent() instanceof NRGeneralAlertView);
            assertEquals(survey.getString(R.string.unable_to_submit_nps_feedback),
                    ((TextView) survey.getPopupContent().findViewById(R.id.nr_dlg_content_msg)).getText().toString());
            // The failed submit must leave the survey open.
            assertFalse(survey.isFinishing());
        } finally {
            // Restarted and reassigned in finally, so the AfterClass hook stops a running server
            // even when an assertion fails.
            server = StandInServer.start();
        }
    }

    /** The last survey the service was sent. */
    private static StandInServer.Hit survey() {
        // Scans every hit and keeps the last one whose path equals the service path exactly; with
        // no such hit it returns null, and the caller's .request throws.
        StandInServer.Hit last = null;
        for (StandInServer.Hit hit : server.hits()) {
            last = hit.request.path.equals("/webservice/NPSService.asmx") ? hit : last;
        }
        return last;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
