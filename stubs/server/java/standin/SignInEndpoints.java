/*
 * Stand-in for the bank's sign-in service and its session-bound accounts service on the PROD environment's host
 * (app.example, services.Environment.PROD), as the authentication and accounts proxies call them:
 * - the gatekeeper, /eam/servlet/getEamInterfaceData?uid= (and the alternate /gatekeeper/getintdata?uid=): the
 *   customer's reference (uCodeId from the user's service family, the sign-in location), the "auth" operation with
 *   the PLAB/checker cookies, and a fresh key map (keys, malgm, halgm) that the app transforms the password with;
 * - the sign-in form, /pkmslogin.form: finds the key map it handed out by its halgm, computes the same transform of
 *   the user's password and compares. OTP form (brand, username, password, halgm): redirects to
 *   /wbc/banking/handler?TAM_OP=login_success, which lands on the dashboard, or on duplicateactivesession while
 *   another session of the customer is active; a wrong password redirects to TAM_OP=auth_failure, a customer whose
 *   banking is unavailable to ?appaction=unavailable. OLB form (login-form-type=pwd, password w<pwd>*<halgm>, the
 *   checker cookie): redirects to /ib/mobile/asp/login/mob_wslogon.asp, a wrong password answers a page with
 *   HPDIA0200W;
 * - /secure/banking/home/keepalive: continues a duplicate session, ending the customer's other sessions;
 * - /pkmslogout: ends the session;
 * - /secure/banking/overview/accounts/groups: the signed-in customer's account groups with their balances and totals
 *   (closed accounts left out with hideClosedAccounts=true); without an active session 401.
 * Users, passwords and accounts come from stubs/server/data/signin/users.json; sessions live in memory (cookie
 * SESSIONID).
 */
package standin;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SignInEndpoints {

    static final String HOST = "app.example";
    private static final String SESSION_COOKIE = "SESSIONID";
    private static final String KEY_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String MALGM_CHARACTERS = KEY_CHARACTERS + "abcdefghijklmnopqrstuvwxyz";

    private static final ObjectMapper JSON = new ObjectMapper()
            .enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS).setNodeFactory(JsonNodeFactory.withExactBigDecimals(true));
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A key map handed out by the gatekeeper, found again by its halgm; used once. */
    private static final class IssuedKeyMap {
        final String customerId;
        final Map<Character, Integer> keys = new HashMap<>();
        final String malgm;

        IssuedKeyMap(String customerId, String malgm) {
            this.customerId = customerId;
            this.malgm = malgm;
        }

        /** The app's KeyMap.transformPassword: each character, any case, becomes the malgm character at its key. */
        String transform(String password) {
            StringBuilder out = new StringBuilder();
            for (char c : password.toCharArray()) {
                out.append(malgm.charAt(keys.get(Character.toUpperCase(c))));
            }
            return out.toString();
        }
    }

    private static final class Session {
        final String customerId;
        volatile boolean active;

        Session(String customerId, boolean active) {
            this.customerId = customerId;
            this.active = active;
        }
    }

    private static final Map<String, IssuedKeyMap> KEY_MAPS = new ConcurrentHashMap<>();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();

    private SignInEndpoints() {
    }

    public static void register() {
        StandInServer.register(HOST, "/eam/servlet/getEamInterfaceData", SignInEndpoints::gatekeeper);
        StandInServer.register(HOST, "/gatekeeper/getintdata", SignInEndpoints::gatekeeper);
        StandInServer.register(HOST, "/pkmslogin.form", SignInEndpoints::signIn);
        StandInServer.register(HOST, "/wbc/banking/handler", SignInEndpoints::handler);
        StandInServer.register(HOST, "/secure/banking/overview/dashboard", SignInEndpoints::landing);
        StandInServer.register(HOST, "/ib/mobile/asp/", SignInEndpoints::landing);
        StandInServer.register(HOST, "/secure/banking/home/keepalive", SignInEndpoints::keepAlive);
        StandInServer.register(HOST, "/pkmslogout", SignInEndpoints::signOut);
        StandInServer.register(HOST, "/secure/banking/overview/accounts/groups", SignInEndpoints::accountGroups);
    }

    // ---- gatekeeper

    private static void gatekeeper(StandInServer.Request request) throws IOException {
        String uid = request.param("uid");
        JsonNode user = user(uid);
        int uCodeId = uid == null || uid.isEmpty() ? 0 : !uid.matches("[0-9]{8}") ? 1 : user == null ? 5
                : "OLB".equals(user.path("serviceFamily").asText()) ? 7 : 10;

        // distinct malgm characters at distinct indexes, so that distinct password characters encode distinctly
        IssuedKeyMap issued = new IssuedKeyMap(uid, shuffled(MALGM_CHARACTERS).substring(0, 40));
        ObjectNode keymap = JSON.createObjectNode();
        ArrayNode keys = keymap.putArray("keys");
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < issued.malgm.length(); i++) {
            indexes.add(i);
        }
        Collections.shuffle(indexes, RANDOM);
        for (char c : KEY_CHARACTERS.toCharArray()) {
            int index = indexes.remove(0);
            issued.keys.put(c, index);
            keys.addObject().put(String.valueOf(c), index);
        }
        String halgm = random("0123456789abcdef", 16);
        KEY_MAPS.put(halgm, issued);
        keymap.put("halgm", halgm);
        keymap.put("malgm", issued.malgm);

        ObjectNode answer = JSON.createObjectNode();
        ObjectNode restrictions = answer.putObject("inputRestrictions");
        restrictions.putObject("username").put("pattern", "[0-9]{8}").put("minLength", 8).put("maxLength", 8);
        restrictions.putObject("password").put("pattern", "[a-zA-Z0-9]{6}").put("minLength", 6).put("maxLength", 6);
        answer.putObject("reference")
                .put("guidId", UUID.randomUUID().toString())
                .put("expires", String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000))
                .put("location", base(request))
                .put("uCodeId", String.valueOf(uCodeId));
        ObjectNode auth = answer.putArray("operations").addObject()
                .put("name", "auth").put("method", "POST").put("accept-charset", "UTF-8")
                .put("submitToUri", "/pkmslogin.form");
        ObjectNode cookies = auth.putObject("cookies");
        cookies.putObject("PLAB").put("Value", "mobile").put("Path", "/").put("Domain", HOST)
                .put("Secure", true).put("HttpOnly", false);
        cookies.putObject("checker").put("Value", "cookiesEnabled").put("Path", "/").put("Domain", HOST)
                .put("Secure", true).put("HttpOnly", false);
        answer.set("keymap", keymap);
        request.respond(200, "application/json", JSON.writeValueAsBytes(answer));
    }

    // ---- sign-in, landing pages, keep-alive, sign-out

    private static void signIn(StandInServer.Request request) throws IOException {
        boolean olb = "pwd".equals(request.param("login-form-type"));
        String customerId = request.param("username");
        String halgm = request.param("halgm");
        IssuedKeyMap issued = halgm == null ? null : KEY_MAPS.remove(halgm);
        JsonNode user = user(customerId);
        String base = base(request);

        if (user != null && !user.path("available").asBoolean(true)) {
            redirect(request, base + "/wbc/banking/handler?appaction=unavailable", null);
            return;
        }
        boolean matches = false;
        if (user != null && issued != null && customerId.equals(issued.customerId)) {
            String expected = issued.transform(user.path("password").asText());
            matches = (olb ? "w" + expected + "*" + halgm : expected).equals(request.param("password"));
        }
        if (olb && (!matches || !"cookiesEnabled".equals(cookie(request, "checker")))) {
            page(request, matches ? "Please enable cookies to sign in." : "HPDIA0200W Your customer ID or password is incorrect.");
            return;
        }
        if (!matches) {
            redirect(request, base + "/wbc/banking/handler?TAM_OP=auth_failure", null);
            return;
        }
        boolean otherSession = false;
        for (Session session : SESSIONS.values()) {
            otherSession |= session.active && session.customerId.equals(customerId);
        }
        String id = UUID.randomUUID().toString();
        SESSIONS.put(id, new Session(customerId, olb || !otherSession));
        redirect(request, base + (olb ? "/ib/mobile/asp/login/mob_wslogon.asp" : "/wbc/banking/handler?TAM_OP=login_success"),
                SESSION_COOKIE + "=" + id + "; Path=/; Secure; HttpOnly");
    }

    private static void handler(StandInServer.Request request) throws IOException {
        Session session = session(request);
        if ("login_success".equals(request.param("TAM_OP")) && session != null) {
            redirect(request, base(request) + (session.active
                    ? "/secure/banking/overview/dashboard" : "/secure/banking/home/duplicateactivesession"), null);
        } else {
            page(request, "Sign in to online banking.");
        }
    }

    private static void landing(StandInServer.Request request) throws IOException {
        Session session = session(request);
        if (session == null || !session.active) {
            redirect(request, base(request) + "/wbc/banking/handler?TAM_OP=login", null);
        } else if (request.path.endsWith("mob_wslogon.asp")) {
            redirect(request, base(request) + "/ib/mobile/asp/home/mob_home.asp", null);
        } else {
            page(request, "Welcome, " + user(session.customerId).path("name").asText() + ".");
        }
    }

    private static void keepAlive(StandInServer.Request request) throws IOException {
        Session session = session(request);
        if (session == null) {
            request.respond(401, "text/plain", "no session");
            return;
        }
        if (!session.active) {
            SESSIONS.values().removeIf(other -> other != session && other.customerId.equals(session.customerId));
            session.active = true;
        }
        request.respond(200, "application/json", "{\"status\":\"active\"}");
    }

    private static void signOut(StandInServer.Request request) throws IOException {
        String id = cookie(request, SESSION_COOKIE);
        if (id != null) {
            SESSIONS.remove(id);
        }
        request.respond(200, "text/html; charset=utf-8", "<html><body>You have signed out.</body></html>".getBytes("UTF-8"),
                Collections.singletonMap("Set-Cookie", SESSION_COOKIE + "=; Max-Age=0; Path=/; Secure; HttpOnly"));
    }

    // ---- accounts

    private static void accountGroups(StandInServer.Request request) throws IOException {
        String customerId = signedInCustomer(request);
        if (customerId == null) {
            request.respond(401, "text/plain", "sign in first");
            return;
        }
        boolean hideClosed = "true".equals(request.param("hideClosedAccounts"));
        ObjectNode data = JSON.createObjectNode();
        ArrayNode all = JSON.createArrayNode();
        Map<String, ObjectNode> groups = new LinkedHashMap<>();
        int closedLeftOut = 0;
        for (JsonNode account : user(customerId).path("accounts")) {
            if (hideClosed && account.has("closed")) {
                closedLeftOut++;
                continue;
            }
            ObjectNode answered = JSON.createObjectNode()
                    .put("accountGlobalId", account.path("id").asText())
                    .put("displayName", account.path("name").asText())
                    .put("productName", account.path("name").asText())
                    .put("bsb", account.path("bsb").asText())
                    .put("accountNumber", account.path("number").asText())
                    .put("displayNumber", (account.path("bsb").asText() + " " + account.path("number").asText()).trim());
            answered.set("availableBalance", balance(account.path("available").decimalValue(), account));
            answered.set("currentBalance", balance(account.path("current").decimalValue(), account));
            if (account.has("closed")) {
                answered.put("closedDate", account.path("closed").asText());
            }
            all.add(answered);

            String key = account.path("group").asText();
            ObjectNode group = groups.get(key);
            if (group == null) {
                group = JSON.createObjectNode().put("key", key).put("isProductGroup", true)
                        .put("productGroup", groups.size() + 1).put("numberOfHiddenAccountsPerGroup", 0);
                group.putArray("accounts");
                group.set("totalAvailableBalance", balance(BigDecimal.ZERO, account));
                group.set("totalCurrentBalance", balance(BigDecimal.ZERO, account));
                groups.put(key, group);
            }
            ((ArrayNode) group.get("accounts")).add(answered);
            add(group, "totalAvailableBalance", account.path("available").decimalValue());
            add(group, "totalCurrentBalance", account.path("current").decimalValue());
        }
        data.put("numberOfAccounts", all.size());
        data.put("numberOfHiddenAccounts", 0);
        data.put("numberOfClosedAccountsMoved", closedLeftOut);
        data.putArray("displayGroups").addAll(groups.values());
        data.set("accounts", all);
        ObjectNode answer = JSON.createObjectNode().put("apiVersion", "1");
        answer.set("data", data);
        request.respond(200, "application/json", JSON.writeValueAsBytes(answer));
    }

    private static ObjectNode balance(BigDecimal amount, JsonNode account) {
        return JSON.createObjectNode().put("amount", amount).put("currency", account.path("currency").asText());
    }

    private static void add(ObjectNode group, String total, BigDecimal amount) {
        ObjectNode balance = (ObjectNode) group.get(total);
        balance.put("amount", balance.get("amount").decimalValue().add(amount));
    }

    // ---- shared with the other endpoints of the bank

    /** The customer of the request's session cookie if that session is active, else null. */
    static String signedInCustomer(StandInServer.Request request) {
        Session session = session(request);
        return session != null && session.active ? session.customerId : null;
    }

    private static Session session(StandInServer.Request request) {
        String id = cookie(request, SESSION_COOKIE);
        return id == null ? null : SESSIONS.get(id);
    }

    private static String cookie(StandInServer.Request request, String name) {
        String header = request.header("Cookie");
        if (header != null) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    private static JsonNode user(String customerId) throws IOException {
        for (JsonNode user : JSON.readTree(StandInServer.data("signin/users.json")).path("users")) {
            if (user.path("customerId").asText().equals(customerId)) {
                return user;
            }
        }
        return null;
    }

    private static String base(StandInServer.Request request) {
        return "https://" + request.header("Host");
    }

    private static void redirect(StandInServer.Request request, String location, String setCookie) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Location", location);
        if (setCookie != null) {
            headers.put("Set-Cookie", setCookie);
        }
        request.respond(302, null, new byte[0], headers);
    }

    private static void page(StandInServer.Request request, String text) throws IOException {
        request.respond(200, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>").getBytes("UTF-8"));
    }

    private static String shuffled(String characters) {
        List<Character> list = new ArrayList<>();
        for (char c : characters.toCharArray()) {
            list.add(c);
        }
        Collections.shuffle(list, RANDOM);
        StringBuilder out = new StringBuilder();
        for (char c : list) {
            out.append(c);
        }
        return out.toString();
    }

    private static String random(String characters, int length) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < length; i++) {
            out.append(characters.charAt(RANDOM.nextInt(characters.length())));
        }
        return out.toString();
    }
}
