/*
 * Stand-in for the content services of org.telratro.morrello (hosts of its PList, production environment) and for
 * the mobile site's status check named by the config (kMSiteURL):
 * - www.parentbank.example: the product feed /_services/contentSerialiser/mobileapp/<brand> (JSON) and its style
 *   sheet /parentbank-mobile/content/mobile-css/<brand>-sme-android-mobile.css, the files of content/products and
 *   content/css (the same feed is the legacy product list's, at the kTitan2BUrl* config keys), and the personal
 *   product pages the legacy list links to, /personal/<page>.html, the files of content/pages;
 * - webapps.<brand host>.example/rates-net/: jsonp-Rates.aspx answers the interest rates of content/rates/<brand host>.txt
 *   as JSONP (callback(<rates>);), jsonp-compratefinal.aspx the comparison rates of content/comparison/<brand host>.txt
 *   inside a JSON object {"ComparisonRates": "<rates>"};
 * - webapps.brandone.example/webservice/: ForeignExchangeRates.svc/FXRate (POST) answers content/fx-rates.json;
 *   SavingsSelector.svc/GetSavings and /GetFixedTermsSavings (POST, JSON body) pick the products of content/savings.json
 *   for the posted brand, tier, amount and term and compute the interest earned;
 * - online.bank.example/mobile/msite/status (POST {Key, OS, DeviceType}): the mobile banking version of the posted OS
 *   and whether logon is blocked for the posted device type, from content/msite.json.
 * A brand, term or OS the data doesn't have answers 404.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers handlers with StandInServer by host and path prefix, and reads every data file again
 * on each request. The product, style sheet and page handlers turn the rest of the path into one
 * file name and answer 404 for any name holding a slash. Each rates handler reads one trimmed text
 * file per brand host; the JSONP callback falls back to rates when it is absent or empty. The
 * savings selectors parse a POSTed JSON object through body(), number() and months(), where a
 * fractional term is truncated and an unreadable one gives -1 and a 400. GetSavings takes the
 * matching account with the highest MinAmount the amount reaches and compounds monthly: 1000 at
 * rate 6 for 12 months gives 1000 × 1.005^12 = 1061.68. GetFixedTermsSavings adds simple interest
 * to each deposit, best rate first: 1000 at rate 4 for 6 months adds 20.00, giving 1020.00.
 */
public final class ContentEndpoints {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String PRODUCTS = "/_services/contentSerialiser/mobileapp/";
    private static final String CSS = "/parentbank-mobile/content/mobile-css/";
    private static final String PAGES = "/personal/";
    private static final String WEBSERVICE = "/webservice/";

    private ContentEndpoints() {
    }

    public static void register() {
        StandInServer.register("www.parentbank.example", PRODUCTS, r -> file(r, "products", r.path.substring(PRODUCTS.length()) + ".json", "application/json; charset=utf-8"));
        StandInServer.register("www.parentbank.example", CSS, r -> file(r, "css", r.path.substring(CSS.length()), "text/css; charset=utf-8"));
        StandInServer.register("www.parentbank.example", PAGES, r -> file(r, "pages", r.path.substring(PAGES.length()), "text/html; charset=utf-8"));
        for (String brand : new String[] {"brandone", "brandtwo", "brandthree"}) {
            String host = "webapps." + brand + ".example";
            StandInServer.register(host, "/rates-net/jsonp-Rates.aspx", r -> interestRates(r, brand));
            StandInServer.register(host, "/rates-net/jsonp-compratefinal.aspx", r -> comparisonRates(r, brand));
        }
        StandInServer.register("webapps.brandone.example", WEBSERVICE + "ForeignExchangeRates.svc/FXRate", ContentEndpoints::fxRates);
        StandInServer.register("webapps.brandone.example", WEBSERVICE + "SavingsSelector.svc/GetSavings", ContentEndpoints::savings);
        StandInServer.register("webapps.brandone.example", WEBSERVICE + "SavingsSelector.svc/GetFixedTermsSavings", ContentEndpoints::fixedTerms);
        StandInServer.register("online.bank.example", "/mobile/msite/status", ContentEndpoints::msite);
    }

    private static File content(String name) {
        return new File(StandInServer.data("content"), name);
    }

    private static void file(StandInServer.Request request, String folder, String name, String type) throws IOException {
        File file = content(folder + "/" + name);
        if (!request.method.equals("GET") || name.contains("/") || !file.isFile()) {
            request.respond(404, "text/plain", "no content at " + request.path);
            return;
        }
        request.respond(200, type, Files.readAllBytes(file.toPath()));
    }

    // ---- rates: the data files hold "{RateN=value;...}", the form the app's rates builder reads

    private static void interestRates(StandInServer.Request request, String brand) throws IOException {
        String rates = rates("rates", brand);
        if (rates == null) {
            request.respond(404, "text/plain", "no rates for " + brand);
            return;
        }
        String callback = request.param("callback");
        request.respond(200, "application/javascript; charset=utf-8",
                (callback == null || callback.isEmpty() ? "rates" : callback) + "(" + rates + ");");
    }

    private static void comparisonRates(StandInServer.Request request, String brand) throws IOException {
        String rates = rates("comparison", brand);
        if (rates == null) {
            request.respond(404, "text/plain", "no comparison rates for " + brand);
            return;
        }
        ObjectNode answer = JSON.createObjectNode();
        answer.put("ComparisonRates", rates);
        json(request, answer);
    }

    private static String rates(String folder, String brand) throws IOException {
        File file = content(folder + "/" + brand + ".txt");
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), "UTF-8").trim() : null;
    }

    // ---- FX rates

    private static void fxRates(StandInServer.Request request) throws IOException {
        if (!request.method.equals("POST")) {
            request.respond(405, "text/plain", "POST only");
            return;
        }
        request.respond(200, "application/json; charset=utf-8", Files.readAllBytes(content("fx-rates.json").toPath()));
    }

    // ---- savings selector

    /** GetSavings: the account of the brand and tier whose highest balance band the amount reaches, compounded monthly. */
    private static void savings(StandInServer.Request request) throws IOException {
        JsonNode query = body(request);
        BigDecimal amount = number(query, "Amount");
        int months = months(query, "Term");
        if (query == null || amount == null || months < 1) {
            request.respond(400, "text/plain", "Amount and Term are needed");
            return;
        }
        JsonNode best = null;
        for (JsonNode account : data("savings")) {
            if (account.path("Brand").asText().equalsIgnoreCase(query.path("Brand").asText())
                    && account.path("TierID").asText().equals(query.path("TierID").asText())
                    && amount.compareTo(account.path("MinAmount").decimalValue()) >= 0
                    && (best == null || account.path("MinAmount").asDouble() > best.path("MinAmount").asDouble())) {
                best = account;
            }
        }
        if (best == null) {
            request.respond(404, "text/plain", "no savings account for that brand, tier and amount");
            return;
        }
        BigDecimal rate = new BigDecimal(best.path("Rate").asText());
        BigDecimal monthly = BigDecimal.ONE.add(rate.divide(BigDecimal.valueOf(1200), MathContext.DECIMAL64));
        BigDecimal saved = amount.multiply(monthly.pow(months, MathContext.DECIMAL64)).setScale(2, RoundingMode.HALF_UP);
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode result = answer.putObject("GetSavingsResult");
        result.put("Rate", rate.toPlainString());
        result.put("SavingAmount", saved.toPlainString());
        json(request, answer);
    }

    /** GetFixedTermsSavings: the deposits of the division open to the amount and term, best rate first, simple interest. */
    private static void fixedTerms(StandInServer.Request request) throws IOException {
        JsonNode query = body(request);
        BigDecimal amount = number(query, "Amount");
        int months = months(query, "TimeFrame");
        if (query == null || amount == null || months < 1) {
            request.respond(400, "text/plain", "Amount and TimeFrame are needed");
            return;
        }
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode deposit : data("fixedTerms")) {
            if (deposit.path("Division").asText().equalsIgnoreCase(query.path("Division").asText())
                    && months >= deposit.path("MinMonths").asInt() && months <= deposit.path("MaxMonths").asInt()
                    && amount.compareTo(deposit.path("MinAmount").decimalValue()) >= 0) {
                found.add(deposit);
            }
        }
        if (found.isEmpty()) {
            request.respond(404, "text/plain", "no term deposit for that division, amount and term");
            return;
        }
        found.sort((a, b) -> new BigDecimal(b.path("Rate").asText()).compareTo(new BigDecimal(a.path("Rate").asText())));
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode response = answer.putObject("GetFixedTermsSavingsResult").putObject("SearchResponse");
        response.put("TermsAndConditions", JSON.readTree(content("savings.json")).path("TermsAndConditions").asText());
        ArrayNode results = response.putArray("SearchResults");
        for (JsonNode deposit : found) {
            BigDecimal rate = new BigDecimal(deposit.path("Rate").asText());
            BigDecimal interest = amount.multiply(rate).multiply(BigDecimal.valueOf(months))
                    .divide(BigDecimal.valueOf(1200), 2, RoundingMode.HALF_UP);
            results.addObject()
                    .put("Title", deposit.path("Title").asText())
                    .put("Rate", rate.toPlainString())
                    .put("AmountAtMaturity", amount.add(interest).setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        json(request, answer);
    }

    private static JsonNode data(String list) throws IOException {
        return JSON.readTree(content("savings.json")).path(list);
    }

    private static BigDecimal number(JsonNode query, String name) {
        try {
            return query == null ? null : new BigDecimal(query.path(name).asText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int months(JsonNode query, String name) {
        BigDecimal value = number(query, name);
        return value == null ? -1 : value.intValue();
    }

    // ---- mobile site status

    private static void msite(StandInServer.Request request) throws IOException {
        JsonNode posted = body(request);
        JsonNode os = posted == null ? null : JSON.readTree(content("msite.json")).get(posted.path("OS").asText());
        if (os == null) {
            request.respond(404, "text/plain", "no mobile site for that OS");
            return;
        }
        boolean blocked = false;
        for (JsonNode type : os.path("blockedDeviceTypes")) {
            blocked |= type.asText().equals(posted.path("DeviceType").asText());
        }
        ObjectNode answer = JSON.createObjectNode();
        ObjectNode detail = answer.putObject("SLLoginDetailsResult");
        detail.put("MB_VER", os.path("MB_VER").asText());
        detail.put("BlockingInitiated", String.valueOf(blocked));
        detail.put("BlockingContent", blocked ? os.path("BlockingContent").asText() : "");
        json(request, answer);
    }

    // ---- helpers

    private static JsonNode body(StandInServer.Request request) {
        try {
            JsonNode body = request.method.equals("POST") ? JSON.readTree(request.body) : null;
            return body != null && body.isObject() ? body : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void json(StandInServer.Request request, JsonNode answer) throws IOException {
        request.respond(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(answer));
    }
}
