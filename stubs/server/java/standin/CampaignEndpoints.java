/*
 * Stand-in for the bank's campaign (target marketing) service on online.bank.example, the host DefaultCarouselProxy
 * calls for the PROD environment:
 * - /secure/banking/targetmarketing/GetCampaignsLocalStorage?Context&pageName&placeHolder*: for the signed-in
 *   customer, the campaign detail to keep on the device: the ids of the public campaigns of that page meant for
 *   everyone or for this customer, in the ad spaces asked for (all when none are named);
 * - /wbc/banking/authentication/getpubliccampaigns?campaignDetail=: the public campaigns a kept detail names;
 * - /secure/banking/targetmarketing/getcampaigns?pageName&Context&placeHolder*: the signed-in customer's targeted
 *   campaigns of that page (and context and ad spaces, when named);
 * - /wbc/banking/authentication/getcontentmessages: the content messages;
 * - /wbc/banking/authentication/setpubliccampaignfeedback?ActionName&AdSpace&CampaignAction&TrackingId&PromoCode:
 *   records what the customer did with a campaign (see feedback()); an unknown campaign or action answers 400.
 * The secure paths need the session of the sign-in stand-in (SignInEndpoints), else 401. Campaigns and messages come
 * from stubs/server/data/campaigns/campaigns.json.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Routes five paths on one host to handlers that re-read campaigns.json through data() on every
 * request, so edits to that file apply to the next call. The two secure handlers first ask
 * SignInEndpoints for the signed-in customer, then filter entries with meantFor (an entry with no
 * customers list matches everyone) and with values (every placeHolder value, URL-decoded).
 * GetCampaignsLocalStorage joins the matching ids with commas, and getpubliccampaigns splits that
 * detail back apart. Feedback is accepted only when CampaignAction is the index of ActionName in
 * ACTIONS (SHOWN 0, ACCEPT 1, REMIND 2, DECLINE 3). It is the only shared state: a synchronized
 * list that the public feedback() copies under its lock.
 */
public final class CampaignEndpoints {

    private static final String HOST = "online.bank.example";
    private static final List<String> ACTIONS = Arrays.asList("SHOWN", "ACCEPT", "REMIND", "DECLINE");
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final List<Map<String, String>> FEEDBACK = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private CampaignEndpoints() {
    }

    public static void register() {
        StandInServer.register(HOST, "/secure/banking/targetmarketing/GetCampaignsLocalStorage", CampaignEndpoints::campaignDetail);
        StandInServer.register(HOST, "/wbc/banking/authentication/getpubliccampaigns", CampaignEndpoints::publicCampaigns);
        StandInServer.register(HOST, "/secure/banking/targetmarketing/getcampaigns", CampaignEndpoints::targetedCampaigns);
        StandInServer.register(HOST, "/wbc/banking/authentication/getcontentmessages", CampaignEndpoints::messages);
        StandInServer.register(HOST, "/wbc/banking/authentication/setpubliccampaignfeedback", CampaignEndpoints::feedback);
    }

    /** The feedback recorded so far, oldest first: ActionName, AdSpace, CampaignAction, TrackingId, PromoCode. */
    public static List<Map<String, String>> feedback() {
        synchronized (FEEDBACK) {
            return new ArrayList<>(FEEDBACK);
        }
    }

    private static void campaignDetail(StandInServer.Request request) throws IOException {
        String customerId = SignInEndpoints.signedInCustomer(request);
        if (customerId == null) {
            request.respond(401, "text/plain", "sign in first");
            return;
        }
        List<String> spaces = values(request, "placeHolder");
        StringBuilder ids = new StringBuilder();
        for (JsonNode entry : data().path("public")) {
            if (entry.path("pageName").asText().equals(request.param("pageName")) && meantFor(entry, customerId)
                    && (spaces.isEmpty() || spaces.contains(entry.path("campaign").path("AdSpacName").asText()))) {
                ids.append(ids.length() == 0 ? "" : ",").append(entry.path("id").asText());
            }
        }
        json(request, JSON.createObjectNode().put("CampaignDetail", ids.toString()));
    }

    private static void publicCampaigns(StandInServer.Request request) throws IOException {
        String detail = request.param("campaignDetail");
        List<String> ids = Arrays.asList(detail == null ? new String[0] : detail.split(","));
        ArrayNode campaigns = JSON.createArrayNode();
        for (JsonNode entry : data().path("public")) {
            if (ids.contains(entry.path("id").asText())) {
                campaigns.add(entry.path("campaign"));
            }
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("Campaigns", campaigns);
        json(request, answer);
    }

    private static void targetedCampaigns(StandInServer.Request request) throws IOException {
        String customerId = SignInEndpoints.signedInCustomer(request);
        if (customerId == null) {
            request.respond(401, "text/plain", "sign in first");
            return;
        }
        List<String> spaces = values(request, "placeHolder");
        String context = request.param("Context");
        ArrayNode campaigns = JSON.createArrayNode();
        for (JsonNode entry : data().path("targeted")) {
            JsonNode campaign = entry.path("campaign");
            if (meantFor(entry, customerId) && campaign.path("PageName").asText().equals(request.param("pageName"))
                    && (context == null || context.equals(campaign.path("Context").asText()))
                    && (spaces.isEmpty() || spaces.contains(campaign.path("AdSpacName").asText()))) {
                campaigns.add(campaign);
            }
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.set("Campaigns", campaigns);
        json(request, answer);
    }

    private static void messages(StandInServer.Request request) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        answer.putObject("data").set("Messages", data().path("messages"));
        json(request, answer);
    }

    private static void feedback(StandInServer.Request request) throws IOException {
        String action = request.param("ActionName");
        String trackingId = request.param("TrackingId");
        boolean known = false;
        for (JsonNode entry : data().path("public")) {
            JsonNode campaign = entry.path("campaign");
            known |= campaign.path("TrackingId").asText().equals(trackingId)
                    || campaign.path("WebanalyticstrackingId").asText().equals(trackingId);
        }
        if (!known || !ACTIONS.contains(action)
                || !String.valueOf(ACTIONS.indexOf(action)).equals(request.param("CampaignAction"))) {
            request.respond(400, "text/plain", "unknown campaign or action");
            return;
        }
        Map<String, String> recorded = new LinkedHashMap<>();
        for (String name : new String[] {"ActionName", "AdSpace", "CampaignAction", "TrackingId", "PromoCode"}) {
            recorded.put(name, request.param(name));
        }
        FEEDBACK.add(recorded);
        json(request, JSON.createObjectNode().put("Status", "Recorded"));
    }

    private static boolean meantFor(JsonNode entry, String customerId) {
        if (!entry.has("customers")) {
            return true;
        }
        for (JsonNode customer : entry.path("customers")) {
            if (customer.asText().equals(customerId)) {
                return true;
            }
        }
        return false;
    }

    /** Every value of a repeated query parameter. */
    private static List<String> values(StandInServer.Request request, String name) throws IOException {
        List<String> values = new ArrayList<>();
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    values.add(java.net.URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static JsonNode data() throws IOException {
        return JSON.readTree(StandInServer.data("campaigns/campaigns.json"));
    }

    private static void json(StandInServer.Request request, JsonNode answer) throws IOException {
        request.respond(200, "application/json", JSON.writeValueAsBytes(answer));
    }
}
