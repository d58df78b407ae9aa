/*
 * Drives DefaultLocateUsService against the server StandInServer starts once for the class. Each
 * test calls one of the service's asynchronous lookups with a Listener, blocks on the returned
 * Future, then checks the event the Listener kept. Before every test, setUp repeats the app's
 * start-up order: settings provider, ATMs-only flag reset to false, then the brand's proxy, and
 * only then the service. A test that changes the flag or re-registers the proxy therefore does not
 * carry over into the next. The server is shared, so tests compare hit counts taken before and
 * after a call rather than absolute counts.
 */
package com.dorrifen.banking.location.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.location.commons.DefaultLocationSettingsProvider;
import com.dorrifen.banking.location.commons.LocationSettings;
import com.dorrifen.banking.location.commons.LocationSettingsProvider;
import com.dorrifen.banking.location.model.DomesticBranchData;
import com.dorrifen.banking.location.model.DomesticClusterArea;
import com.dorrifen.banking.location.model.DomesticLocation;
import com.dorrifen.banking.location.model.DomesticLocationCollection;
import com.dorrifen.banking.location.model.GlobalAtm;
import com.dorrifen.banking.location.model.GlobalAtmCollection;
import com.dorrifen.banking.location.model.GooglePlaceDetail;
import com.dorrifen.banking.location.model.GooglePlaceSuggestions;
import com.dorrifen.banking.location.model.Location;
import com.dorrifen.banking.location.model.LocationService;
import com.dorrifen.banking.location.model.LocationServiceProvided;
import com.dorrifen.banking.location.model.LocationServiceType;
import com.dorrifen.banking.location.model.LocationType;
import com.dorrifen.banking.location.services.service.LocateUsService;
import com.dorrifen.banking.location.services.service.impl.DefaultLocateUsService;
import com.dorrifen.banking.services.event.ServiceEvent;
import com.dorrifen.banking.services.event.ServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telratro.base.businessconnect.R;
import org.telratro.base.businessconnect.config.LocateUsServiceRegistration;

import standin.StandInServer;

/**
 * The LocateUs service as the app registers it for its brand, against the stand-in's search service, partner ATM
 * search and Places API (stubs/server/data/locateus).
 */
@RunWith(RobolectricTestRunner.class)
public class LocateUsServiceTest {

    /**
     * Handed as the key to both place lookups; the assertions check only what comes back.
     */
    private static final String PLACES_KEY = "places-key";
    /**
     * Static so one server serves every test in the class; it is started before the first test and
     * stopped after the last.
     */
    private static StandInServer server;

    /**
     * Rebuilt in each setUp after the registrations, so every test starts from a fresh service.
     */
    private LocateUsService service;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the shared server once all tests in the class have run.
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // as the app's start-up does: ModuleLoader's settings provider, then the brand's proxy for the live server
        CommonsRegistry.INSTANCE.register(LocationSettingsProvider.class, new DefaultLocationSettingsProvider());
        // Reset before every test because atmsOnlySearchesEveryBrandsAtms sets it to true through
        // a static setter, and the value would otherwise reach later tests.
        LocationSettings.setShowATMsOnly(false);
        // Registers the proxy for the brand named by the app's brand_package string; the last test
        // calls this again with null to get a proxy that contacts no server.
        LocateUsServiceRegistration.registerForBrand(
                RuntimeEnvironment.getApplication().getString(R.string.brand_package), true);
        service = new DefaultLocateUsService();
    }

    @Test
    public void nearestBranchesAndAtmsOfTheBrandComeNearestFirst() throws Exception {
        Listener<DomesticLocationCollection> branches = new Listener<>();
        Listener<DomesticLocationCollection> atms = new Listener<>();
        // Same point, two filters: "branch" and "atm" pick the location type, and each list is
        // checked in nearest-first order.
        await(service.findByLocation(-33.8660, 151.2060, null, "stg", "branch", null, branches));
        await(service.findByLocation(-33.8660, 151.2060, null, "stg", "atm", null, atms));

        assertEquals("[Sydney George Street, Bondi Junction, Parramatta]", names(branches.success().getList()));
        // the George Street branch has an ATM too; the other brand's ATM at Circular Quay is left out
        assertEquals("[Wynyard Station, Sydney George Street, Chatswood Interchange, Parramatta]",
                names(atms.success().getList()));
        // the brand's own proxy asks the live host, not the test one
        assertTrue(server.hits("test.bank.example").isEmpty());

        // The nearest branch is also an ATM, so it carries a Branch service with opening hours and
        // an Atm service with its own list of services provided.
        DomesticLocation george = branches.success().getList().get(0);
        assertEquals(LocationType.Branch, george.getLocationType());
        assertTrue(george.hasAtm());
        assertEquals("09:00AM", george.getService(LocationServiceType.Branch).getSaturdayOpenTime());
        // serviceNames keeps the order in which the services provided come back.
        assertEquals("[24 hour access, VC Enabled, Deposits]",
                serviceNames(george.getService(LocationServiceType.Atm)));
    }

    @Test
    public void atmsOnlySearchesEveryBrandsAtms() throws Exception {
        // With the flag set, the "branch" argument no longer keeps ATMs out, and the result holds
        // ATMs of every brand, including the one the brand filter dropped in the first test.
        LocationSettings.setShowATMsOnly(true);
        Listener<DomesticLocationCollection> found = new Listener<>();
        await(service.findByLocation(-33.8610, 151.2100, null, "stg", "branch", null, found));

        assertEquals("[Circular Quay Wharf 4, Wynyard Station, Sydney George Street, Chatswood Interchange, Parramatta, "
                + "Collins Street]", names(found.success().getList()));
    }

    @Test
    public void theAreaShowsItsLocationsSingleWhenZoomedInAndClusteredWhenZoomedOut() throws Exception {
        Listener<DomesticClusterArea> near = new Listener<>();
        Listener<DomesticClusterArea> far = new Listener<>();
        // Same box at zoom levels "19" and "12": zoomed in, every location comes back single;
        // zoomed out, two merge into one cluster and only one stays single.
        await(service.findInArea(-33.85, -33.90, 151.26, 151.19, "19", "stg", null, null, near));
        await(service.findInArea(-33.85, -33.90, 151.26, 151.19, "12", "stg", null, null, far));

        assertEquals("[Sydney George Street, Wynyard Station, Bondi Junction]", names(near.success().getLocations()));
        assertEquals(0, near.success().getClusters().size());

        assertEquals("[Bondi Junction]", names(far.success().getLocations()));
        // The cluster reports its member count, the zoom that was asked for (12), and a centre
        // latitude compared to within 1e-6.
        DomesticClusterArea.Cluster cluster = far.success().getClusters().get(0);
        assertEquals(2, cluster.getClusterSize());
        assertEquals(12, cluster.getMaxZoomLevel());
        assertEquals(-33.86655, cluster.getLatitude(), 1e-6);
    }

    @Test
    public void aBranchesBankersAreFoundByItsBranchServiceOnly() throws Exception {
        Listener<DomesticLocationCollection> found = new Listener<>();
        // A null type filter returns branches and ATMs together; here index 0 is an ATM and index
        // 1 a branch, which the name checks below pin down.
        await(service.findByLocation(-33.8660, 151.2060, null, "stg", null, null, found));
        List<DomesticLocation> list = found.success().getList();

        Listener<DomesticBranchData> branch = new Listener<>();
        // getBranchData takes a location from an earlier search, so the search has to run first.
        await(service.getBranchData(list.get(1), null, branch));
        assertEquals("Sydney George Street", list.get(1).getName());
        assertEquals("Alex", branch.success().getBankers().get(0).getFirstName());
        assertEquals("sam.lee@bank.example", branch.success().getBankers().get(1).getEmail());

        // an ATM has no branch service: the proxy refuses before asking the server
        int hits = server.hits("www.bank.example").size();
        Listener<DomesticBranchData> atm = new Listener<>();
        await(service.getBranchData(list.get(0), null, atm));
        assertEquals("Wynyard Station", list.get(0).getName());
        // The message is read from the root throwable of the failure event.
        assertEquals("No provider id for this location", atm.failure().getRootThrowable().getMessage());
        // Equal counts before and after show the proxy refused without sending a request to that
        // host.
        assertEquals(hits, server.hits("www.bank.example").size());
    }

    @Test
    public void partnerAtmsAbroadComeNearestFirst() throws Exception {
        Listener<GlobalAtmCollection> found = new Listener<>();
        // getGlobalAtms takes latitude, longitude and 10; the records come back nearest first,
        // across several cities.
        await(service.getGlobalAtms(51.5074, -0.1278, 10, found));

        List<GlobalAtm> records = found.success().getRecords();
        // the partner that is not in the alliance is left out
        assertEquals("[Trafalgar Square, King's Cross, Opera, Times Square, Queen Street]", names(records));
        // The first record's first service has a Sunday opening time, while the second record's is
        // null, so missing hours reach the model as null.
        assertEquals("northbank", records.get(0).getBrandCode());
        assertEquals("12:00AM", records.get(0).getServices().get(0).getSundayOpenTime());
        assertNull(records.get(1).getServices().get(0).getSundayOpenTime());
    }

    @Test
    public void typedTextSuggestsPlacesAndAPlacesDetailsGiveItsPosition() throws Exception {
        Listener<GooglePlaceSuggestions> suggestions = new Listener<>();
        // A two-step place search: typed text gives predictions with place ids, and one
        // prediction's id is then used to fetch its detail.
        await(service.getGooglePlaces(PLACES_KEY, "syd", suggestions));
        List<GooglePlaceSuggestions.Prediction> predictions = suggestions.success().getPredictions();
        assertEquals(2, predictions.size());
        assertEquals("Sydney NSW, Australia", predictions.get(0).getDescription());
        assertEquals("Sydney Olympic Park NSW, Australia", predictions.get(1).getDescription());

        Listener<GooglePlaceDetail> detail = new Listener<>();
        await(service.getGooglePlaceDetail(PLACES_KEY, predictions.get(1).getPlaceId(), detail));
        GooglePlaceDetail.Geometry geometry = detail.success().getResult().getGeometry();
        // Coordinates are compared to within 1e-9.
        assertEquals(-33.8474, geometry.getLatitude(), 1e-9);
        assertEquals(151.0640, geometry.getLongitude(), 1e-9);
    }

    @Test
    public void aServerErrorReachesTheFailurePath() throws Exception {
        Listener<DomesticLocationCollection> found = new Listener<>();
        // A latitude of 123.0, beyond the ±90 range, is answered with BAD_REQUEST; the Future then
        // yields null and the listener receives the failure.
        assertNull(await(service.findByLocation(123.0, 151.2, null, "stg", null, null, found)));
        assertEquals("Invalid http-status in response: BAD_REQUEST", found.failure().getRootThrowable().getMessage());
    }

    @Test
    public void withoutABrandTheStubProxyAsksNoServerAndGivesNothingToParse() throws Exception {
        // Replaces the proxy for this test only, because setUp registers the brand again before
        // the next test.
        LocateUsServiceRegistration.registerForBrand(null, true);
        LocateUsService stubbed = new DefaultLocateUsService();
        int hits = server.hits("www.bank.example").size();
        Listener<DomesticLocationCollection> found = new Listener<>();
        assertNull(await(stubbed.findByLocation(-33.8660, 151.2060, null, "stg", null, null, found)));
        // The proxy gives back no result, so parsing fails with this message, and the unchanged
        // hit count shows no request left the app.
        assertEquals("Attempting to parse null proxy result", found.failure().getRootThrowable().getMessage());
        assertEquals(hits, server.hits("www.bank.example").size());
    }

    /**
     * Blocks with no timeout until the lookup's Future completes, so a lookup that never finishes
     * hangs the test; the value is null on the failures tested here.
     */
    private static <T> T await(Future<T> future) throws Exception {
        return future.get();
    }

    /**
     * Joins names in list order through List.toString, giving a form like "[A, B]", so the
     * assertions check both membership and order.
     */
    private static String names(List<? extends Location> locations) {
        List<String> names = new ArrayList<>();
        for (Location l : locations) {
            names.add(l.getName());
        }
        return names.toString();
    }

    private static String serviceNames(LocationService service) {
        List<String> names = new ArrayList<>();
        for (LocationServiceProvided p : service.getServicesProvided()) {
            names.add(p.getServiceName());
        }
        return names.toString();
    }

    /** Keeps the event the service reported. */
    private static final class Listener<T> implements ServiceListener<T> {
        /**
         * Only the last success and the last failure are kept; a later call overwrites an earlier
         * one.
         */
        private ServiceEvent<T> succeeded;
        private ServiceEvent<T> failed;

        @Override
        public void success(ServiceEvent<T> e) {
            succeeded = e;
        }

        @Override
        public void failure(ServiceEvent<T> e) {
            failed = e;
        }

        T success() {
            // Fails, with the reported exception in the message, whenever a failure was recorded,
            // even if a success was recorded too.
            assertNull("failed: " + (failed == null ? "" : failed.getException()), failed);
            assertNotNull(succeeded);
            return succeeded.getObject();
        }

        /**
         * Returns the whole event so callers can reach its exception.
         */
        ServiceEvent<T> failure() {
            assertNotNull(failed);
            return failed;
        }
    }
}
