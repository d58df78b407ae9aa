/*
 * Stand-in for the servers behind the LocateUs proxies (DefaultLocateUsProxy and the brand's LocateUsOnDorrifenProxy):
 * - the LocateUs search service, www.bank.example (live) and test.bank.example (test), /locator/LocateUsSearchService/:
 *   findByLocation (nearest branches and ATMs, nearest first), findInArea (those inside the map bounds, grouped into
 *   clusters per zoom level), getBranchDataByProviderId / getBranchDataByBsb (a branch's bankers);
 * - the global ATM partner's proximity search, app.ehoundplatform.com/api/1.0/proximity_search;
 * - the Places web API, maps.googleapis.com/maps/api/place/autocomplete/json and .../details/json.
 * It answers from stubs/server/data/locateus: locations.json (branches and ATMs with their services and opening hours,
 * and each branch's bankers), global-atms.json (partner ATMs abroad), places.json (place names and coordinates),
 * filtering and sorting them by the request's parameters, in the JSON the app's location models read.
 * Coordinates outside the globe answer 400, as a server rejecting the request would.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class LocateUsEndpoints {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String SEARCH = "/locator/LocateUsSearchService/";
    /** findByLocation answers at most this many locations. */
    private static final int NEAREST_COUNT = 10;
    /** findInArea groups locations in cells of this share of a map tile's width at the requested zoom. */
    private static final double CLUSTER_CELL_TILES = 0.25;

    private LocateUsEndpoints() {
    }

    public static void register() {
        for (String host : new String[] {"www.bank.example", "test.bank.example"}) {
            StandInServer.register(host, SEARCH + "findByLocation", LocateUsEndpoints::findByLocation);
            StandInServer.register(host, SEARCH + "findInArea", LocateUsEndpoints::findInArea);
            StandInServer.register(host, SEARCH + "getBranchDataBy", LocateUsEndpoints::branchData);
        }
        StandInServer.register("app.ehoundplatform.com", "/api/1.0/proximity_search", LocateUsEndpoints::globalAtms);
        StandInServer.register("maps.googleapis.com", "/maps/api/place/autocomplete/json", LocateUsEndpoints::autocomplete);
        StandInServer.register("maps.googleapis.com", "/maps/api/place/details/json", LocateUsEndpoints::details);
    }

    // ---- LocateUs search service

    private static void findByLocation(StandInServer.Request request) throws IOException {
        double lat = coordinate(request, "latitude", 90);
        double lng = coordinate(request, "longitude", 180);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return;
        }
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode location : matching(request)) {
            if (inList(request.param("countryCodes"), location.path("country").asText())) {
                found.add(location);
            }
        }
        found.sort(Comparator.comparingDouble(l -> km(lat, lng, l.path("latitude").asDouble(), l.path("longitude").asDouble())));
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode list = answer.putArray("list");
        for (JsonNode location : found.subList(0, Math.min(NEAREST_COUNT, found.size()))) {
            list.add(answered(location));
        }
        json(request, answer);
    }

    private static void findInArea(StandInServer.Request request) throws IOException {
        double upper = coordinate(request, "upperLatitude", 90);
        double lower = coordinate(request, "lowerLatitude", 90);
        double east = coordinate(request, "eastLongitude", 180);
        double west = coordinate(request, "westLongitude", 180);
        if (Double.isNaN(upper) || Double.isNaN(lower) || Double.isNaN(east) || Double.isNaN(west)) {
            return;
        }
        String zoomText = request.param("zoomLevel");
        // a cell's size in degrees: a map tile spans 360 / 2^zoom degrees of longitude
        int zoom = zoomText == null ? -1 : (int) Double.parseDouble(zoomText);
        double cell = 360.0 / Math.pow(2, zoom) * CLUSTER_CELL_TILES;
        Map<String, List<JsonNode>> cells = new LinkedHashMap<>();
        for (JsonNode location : matching(request)) {
            double lat = location.path("latitude").asDouble();
            double lng = location.path("longitude").asDouble();
            boolean inLongitude = west <= east ? lng >= west && lng <= east : lng >= west || lng <= east;
            if (lat >= lower && lat <= upper && inLongitude) {
                String key = zoom < 0 ? location.path("locationId").asText()
                        : zoom + "-" + (long) Math.floor(lat / cell) + "-" + (long) Math.floor(lng / cell);
                cells.computeIfAbsent(key, k -> new ArrayList<>()).add(location);
            }
        }
        ArrayNode locations = JSON.createArrayNode();
        ArrayNode clusters = JSON.createArrayNode();
        for (Map.Entry<String, List<JsonNode>> e : cells.entrySet()) {
            List<JsonNode> members = e.getValue();
            if (members.size() == 1) {
                locations.add(answered(members.get(0)));
                continue;
            }
            double lat = 0;
            double lng = 0;
            for (JsonNode m : members) {
                lat += m.path("latitude").asDouble() / members.size();
                lng += m.path("longitude").asDouble() / members.size();
            }
            ObjectNode cluster = clusters.addObject();
            cluster.put("clusterId", e.getKey());
            cluster.put("clusterSize", members.size());
            cluster.put("latitude", lat);
            cluster.put("longitude", lng);
            cluster.put("maxZoomLevel", zoom);
            cluster.put("minZoomLevel", zoom);
        }
        // the map as pairs of [name, content]
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode map = answer.putArray("map");
        map.addArray().add("locations").add(locations);
        map.addArray().add("clusters").add(clusters);
        json(request, answer);
    }

    /** getBranchDataByProviderId?providerId= (the branch service's provider id) or getBranchDataByBsb?bsb=. */
    private static void branchData(StandInServer.Request request) throws IOException {
        String providerId = request.param("providerId");
        String bsb = request.param("bsb");
        for (JsonNode location : data("locations.json")) {
            boolean match = bsb != null && bsb.equals(location.path("bsb").asText(null));
            for (JsonNode service : location.path("services")) {
                match |= providerId != null && "Branch".equals(service.path("type").asText())
                        && providerId.equals(service.path("serviceProviderId").asText(null));
            }
            if (match && location.has("bankers")) {
                ObjectNode answer = JSON.createObjectNode();
                answer.putObject("au.com.dorrifen.web.locator.domain.bankerdetails.BankerData")
                        .set("bankers", location.get("bankers"));
                json(request, answer);
                return;
            }
        }
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode error = answer.putObject("au.com.dorrifen.revite.locator.services.search.dto.SearchError");
        error.put("errorName", "NoBankerData");
        error.put("errorMessage", "No bankers found for " + (providerId != null ? "provider " + providerId : "BSB " + bsb));
        json(request, answer);
    }

    /**
     * The locations of the brands asked for (brandCodes, else primaryBrand), of a type one of their services has
     * (types: "branch", "atm"), offering every service type id asked for (services).
     */
    private static List<JsonNode> matching(StandInServer.Request request) throws IOException {
        String brands = request.param("brandCodes") != null ? request.param("brandCodes") : request.param("primaryBrand");
        String types = request.param("types");
        String services = request.param("services");
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode location : data("locations.json")) {
            if (!inList(brands, location.path("brandCode").asText())) {
                continue;
            }
            boolean typeFound = types == null;
            List<String> provided = new ArrayList<>();
            for (JsonNode service : location.path("services")) {
                if (types == null || inList(types, service.path("type").asText())) {
                    typeFound = true;
                    for (JsonNode p : service.path("services")) {
                        provided.add(p.path("serviceTypeId").asText());
                    }
                }
            }
            if (typeFound && (services == null || provided.containsAll(Arrays.asList(services.split(","))))) {
                found.add(location);
            }
        }
        return found;
    }

    /** A location as the search service sends it: without the bankers, which only getBranchData answers. */
    private static JsonNode answered(JsonNode location) {
        ObjectNode copy = location.deepCopy();
        copy.remove("bankers");
        return copy;
    }

    // ---- global ATM partner

    /** proximity_search?lat=&lon=&count=&max_distance=(km, 0 = any)&filters=extra:eq:VALUE */
    private static void globalAtms(StandInServer.Request request) throws IOException {
        double lat = coordinate(request, "lat", 90);
        double lng = coordinate(request, "lon", 180);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return;
        }
        int count = request.param("count") == null ? 10 : Integer.parseInt(request.param("count"));
        double maxKm = request.param("max_distance") == null ? 0 : Double.parseDouble(request.param("max_distance"));
        String filter = request.param("filters");
        String extra = filter != null && filter.startsWith("extra:eq:") ? filter.substring("extra:eq:".length()) : null;
        List<ObjectNode> found = new ArrayList<>();
        for (JsonNode atm : data("global-atms.json")) {
            double km = km(lat, lng, atm.path("latitude").asDouble(), atm.path("longitude").asDouble());
            boolean inFilter = extra == null;
            for (JsonNode e : atm.path("extra")) {
                inFilter |= extra.equals(e.asText());
            }
            if (inFilter && (maxKm <= 0 || km <= maxKm)) {
                ObjectNode record = atm.deepCopy();
                record.remove("extra");
                record.putObject("distance").put("km", km).put("miles", km / 1.609344);
                found.add(record);
            }
        }
        found.sort(Comparator.comparingDouble(r -> r.path("distance").path("km").asDouble()));
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray("records").addAll(found.subList(0, Math.min(count, found.size())));
        json(request, answer);
    }

    // ---- Places

    /** autocomplete/json?input=&key=: the places each typed word starts a word of. */
    private static void autocomplete(StandInServer.Request request) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        ArrayNode predictions = answer.putArray("predictions");
        String input = request.param("input");
        if (isEmpty(request.param("key")) || isEmpty(input)) {
            answer.put("status", isEmpty(request.param("key")) ? "REQUEST_DENIED" : "INVALID_REQUEST");
            json(request, answer);
            return;
        }
        for (JsonNode place : data("places.json")) {
            List<String> words = Arrays.asList(place.path("description").asText().toLowerCase(Locale.ROOT).split("[\\s,]+"));
            boolean all = true;
            for (String typed : input.toLowerCase(Locale.ROOT).trim().split("[\\s,]+")) {
                all &= words.stream().anyMatch(w -> w.startsWith(typed));
            }
            if (all) {
                predictions.addObject()
                        .put("description", place.path("description").asText())
                        .put("place_id", place.path("place_id").asText());
            }
        }
        answer.put("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        json(request, answer);
    }

    /** details/json?placeid=&key=: the place's coordinates. */
    private static void details(StandInServer.Request request) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        String placeId = request.param("placeid");
        if (isEmpty(request.param("key"))) {
            answer.put("status", "REQUEST_DENIED");
            json(request, answer);
            return;
        }
        for (JsonNode place : data("places.json")) {
            if (place.path("place_id").asText().equals(placeId)) {
                ObjectNode result = answer.putObject("result");
                result.put("place_id", placeId);
                result.put("formatted_address", place.path("description").asText());
                result.putObject("geometry").putObject("location")
                        .put("lat", place.path("lat").asDouble())
                        .put("lng", place.path("lng").asDouble());
                answer.put("status", "OK");
                json(request, answer);
                return;
            }
        }
        answer.put("status", "NOT_FOUND");
        json(request, answer);
    }

    // ---- helpers

    private static JsonNode data(String name) throws IOException {
        return JSON.readTree(StandInServer.data("locateus/" + name));
    }

    /** The parameter as a coordinate within +-limit; otherwise answers 400 and gives NaN. */
    private static double coordinate(StandInServer.Request request, String name, double limit) throws IOException {
        String text = request.param(name);
        double value = Double.NaN;
        try {
            value = text == null ? Double.NaN : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            // answered below
        }
        if (Double.isNaN(value) || Math.abs(value) > limit) {
            request.respond(400, "text/plain", "invalid " + name + ": " + text);
            return Double.NaN;
        }
        return value;
    }

    /** Whether a comma separated list (null: any) names the value, ignoring case. */
    private static boolean inList(String list, String value) {
        if (list == null) {
            return true;
        }
        for (String item : list.split(",")) {
            if (item.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static void json(StandInServer.Request request, JsonNode answer) throws IOException {
        request.respond(200, "application/json", JSON.writeValueAsBytes(answer));
    }
}
