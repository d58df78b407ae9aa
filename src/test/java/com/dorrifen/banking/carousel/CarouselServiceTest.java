/*
 * Checks DefaultCarouselService against the campaign data of StandInServer, which is started once
 * for the class. Signed-in lookups use the same AuthenticationService and Outcomes accounts as the
 * authentication tests, and each test ends signed out; public campaigns, content messages and
 * feedback need no session. Each call takes a Listener that keeps the success event and turns any
 * failure into an AssertionError, and the tests wait up to thirty seconds on the returned future.
 * The ids one test receives for the sign-in page, P-101 and P-102, are the ids another test passes
 * to getPublicCampaigns, and sent feedback is read back through CampaignEndpoints.
 */
package com.dorrifen.banking.carousel;

import static com.dorrifen.banking.authentication.Outcomes.ANN;
import static com.dorrifen.banking.authentication.Outcomes.ANN_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dorrifen.banking.authentication.Outcomes;
import com.dorrifen.banking.authentication.services.service.AuthenticationService;
import com.dorrifen.banking.carousel.campaignModel.CampaignContent;
import com.dorrifen.banking.carousel.campaignModel.CampaignPlaceholder;
import com.dorrifen.banking.carousel.campaignModel.CampaignTemplate;
import com.dorrifen.banking.carousel.campaignModel.NBACampaignComponent;
import com.dorrifen.banking.carousel.campaignModel.NBACampaignComponentData;
import com.dorrifen.banking.carousel.model.AuthCampaign;
import com.dorrifen.banking.carousel.model.AuthCampaignData;
import com.dorrifen.banking.carousel.model.CampaignAction;
import com.dorrifen.banking.carousel.model.CampaignDetail;
import com.dorrifen.banking.carousel.model.CarouselCampaign;
import com.dorrifen.banking.carousel.model.CarouselCampaignData;
import com.dorrifen.banking.carousel.model.CarouselElementPriority;
import com.dorrifen.banking.carousel.model.CarouselMessage;
import com.dorrifen.banking.carousel.model.CarouselMessageData;
import com.dorrifen.banking.carousel.model.FeedbackData;
import com.dorrifen.banking.carousel.services.service.CarouselService;
import com.dorrifen.banking.carousel.services.service.impl.DefaultCarouselService;
import com.dorrifen.banking.services.ApplicationType;
import com.dorrifen.banking.services.SecurityContext;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CampaignEndpoints;
import standin.StandInServer;

/**
 * Campaigns and content messages from the stand-in campaign service (stubs/server/data/campaigns/campaigns.json):
 * what a signed-in customer is offered and keeps, what is shown publicly, and the feedback the stand-in records.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselServiceTest {

    /**
     * The server is shared by every test of the class, so feedback it records builds up across
     * them.
     */
    private static StandInServer server;
    private AuthenticationService authentication;
    private CarouselService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        authentication = Outcomes.registeredService();
        // A new carousel service for each test, while signing in goes through the registered
        // authentication service.
        service = new DefaultCarouselService();
    }

    @After
    public void signOut() throws Exception {
        Outcomes.signOutIfSignedIn(authentication);
    }

    @Test
    public void aSignedInCustomerGetsTheCampaignsMeantForThem() throws Exception {
        Outcomes.signIn(authentication, ANN, ANN_PASSWORD);
        // Set to NATIVE so the check at the end can show that the calls put it back.
        SecurityContext.INSTANCE.setApplicationType(ApplicationType.NATIVE);

        Listener<CampaignDetail> kept = new Listener<>();
        // With null ad spaces, the sign-in page answers with the comma-joined ids "P-101,P-102",
        // and the same detail object reaches both the listener and the future.
        CampaignDetail signInPage = service.getCampaignDetail(kept, "mobile", "signin", null).get(30, TimeUnit.SECONDS);
        assertSame(signInPage, kept.success.getObject());
        assertEquals("P-101,P-102", signInPage.getCampaignDetail());
        // Naming the MB_AppHome ad space on the home page narrows the answer to the single id
        // P-201.
        assertEquals("P-201", service.getCampaignDetail(new Listener<CampaignDetail>(), "mobile", "home",
                new String[] {"MB_AppHome"}).get(30, TimeUnit.SECONDS).getCampaignDetail());

        // The overview's top ad space gives exactly one targeted campaign, with its name, link and
        // promo code.
        AuthCampaignData targeted = service.getAuthCampaigns("accounts", "overview", new String[] {"MB_Overview_Top"},
                new Listener<AuthCampaignData>()).get(30, TimeUnit.SECONDS);
        assertEquals(1, targeted.campaigns.length);
        AuthCampaign boost = targeted.campaigns[0];
        assertEquals("Savings boost", boost.getName());
        assertEquals("https://www.bank.example/savings-boost", boost.getTargetURL());
        assertEquals("BOOST15", boost.getPromoCode());
        // each call runs as a hybrid app and puts the application type back
        assertEquals(ApplicationType.NATIVE, SecurityContext.INSTANCE.getApplicationType());
    }

    @Test
    public void keptCampaignDetailsShowTheirCampaignsPublicly() throws Exception {
        Listener<CarouselCampaignData> listener = new Listener<>();
        // Takes the comma-joined ids exactly as getCampaignDetail returned them, and needs no
        // session.
        CarouselCampaignData carousel = service.getPublicCampaigns("P-101,P-102", listener).get(30, TimeUnit.SECONDS);
        assertSame(carousel, listener.success.getObject());
        assertEquals(2, carousel.getCampaigns().length);
        // Car numbers start at 1 here: 1 and 2 select the two campaigns that came back.
        CarouselCampaign first = carousel.getCampaignByCarNumber(1);
        assertEquals("Home loans from 5.9% p.a.", first.extractTextContent());
        assertEquals("https://www.bank.example/images/campaigns/home-loans.png", first.extractImageURL());
        assertEquals("HL2024", first.extractPID());
        assertEquals("https://www.bank.example/merchant?pid=MT77&src=app", carousel.getCampaignByCarNumber(2).getTargetURL());

        // The NBA form of P-201, the id the home page lookup returned, comes back with
        // placeholder, template, header, icon and link.
        NBACampaignComponentData nba = service.getNewPublicCampaigns("P-201", new Listener<NBACampaignComponentData>())
                .get(30, TimeUnit.SECONDS);
        assertEquals(1, nba.getCampaigns().length);
        NBACampaignComponent travel = nba.getCampaigns()[0];
        assertEquals(CampaignPlaceholder.SIGN_IN, travel.getInsertionPlaceholder());
        assertEquals("TRAVEL24", travel.getPromoCode());
        CampaignContent content = travel.getContents();
        assertEquals(CampaignTemplate.TEMPLATE_2, content.getTemplateDetail().getTemplate());
        assertEquals("Travelling soon?", content.getContent().getHeaderData().getText());
        assertEquals("plane", content.getContent().getIcon().getName());
        assertEquals("https://www.bank.example/travel-card", content.getAction().getLink());
    }

    @Test
    public void contentMessagesComeWithTheirPriority() throws Exception {
        // No session is needed; the first of the two messages is the high-priority maintenance
        // notice and the second is low priority.
        CarouselMessageData data = service.getMessages(new Listener<CarouselMessageData>()).get(30, TimeUnit.SECONDS);
        CarouselMessage[] messages = data.getMessages();
        assertEquals(2, messages.length);
        assertEquals(CarouselElementPriority.HIGH, messages[0].getPriority());
        assertEquals("Online banking is down for maintenance on Sunday 2am to 4am", messages[0].extractTextContent());
        assertEquals("https://www.bank.example/maintenance", messages[0].getTargetURL());
        assertEquals(CarouselElementPriority.LOW, messages[1].getPriority());
    }

    @Test
    public void feedbackOnACampaignIsRecorded() throws Exception {
        Listener<FeedbackData> listener = new Listener<>();
        // Waiting on the future ensures the recorded list already holds this call's entry before
        // it is read.
        service.sendFeedback(listener, CampaignAction.ACCEPT, "MB_AppHome", "NBA-201", "TRAVEL24").get(30, TimeUnit.SECONDS);

        assertNotNull(listener.success);
        List<Map<String, String>> recorded = CampaignEndpoints.feedback();
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("ActionName", "ACCEPT");
        expected.put("AdSpace", "MB_AppHome");
        // CampaignAction is sent as "1" for ACCEPT, while ActionName carries the enum name.
        expected.put("CampaignAction", "1");
        expected.put("TrackingId", "NBA-201");
        expected.put("PromoCode", "TRAVEL24");
        // Only the last entry is compared, because the list holds every feedback the server
        // received since it started.
        assertEquals(expected, recorded.get(recorded.size() - 1));
    }

    /**
     * Keeps the latest success; a failure throws an AssertionError carrying the service's
     * exception instead of being stored.
     */
    private static final class Listener<T> implements ServiceListener<T> {
        volatile ServiceEvent<T> success;

        @Override
        public void success(ServiceEvent<T> e) {
            success = e;
        }

        @Override
        public void failure(ServiceEvent<T> e) {
            throw new AssertionError("failed", e.getException());
        }
    }
}
