/*
 * Stand-in for the bank's simplified-logon (sign-in) service of personal mobile banking on online.bank.example, at the
 * config's kSimplifiedLogonServiceURL (/mobile/simplifiedlogon/), as logic/SLSimplifiedLogonManager calls it with
 * form-encoded POSTs (clientApiVersion, deviceID, serviceName, ...):
 * - mbapplogon (serviceName simplifiedLogon): a full logon with accessNumber, securityNumber, password (and
 *   issueNumber for card numbers that have one), or a quick logon with a token and the securityNumber or the password;
 *   answers {sessionID, addIStepsReqd (the user's additionalSteps)} and remembers the session;
 * - mbappregister (serviceName simpleLogonReg): sessionID and logonOption (1 security number, 2 password) of a logged-on
 *   session; answers {token}, bound to the user and the device, replacing the user's earlier token on that device;
 * - mbappderegister (serviceName simpleLogonReg): forgets the token; answers {}.
 * Errors answer {errors:[{code, message}]} with the manager's codes: 70000001 wrong details, 70000004 a missing
 * parameter, 70000006 a token it doesn't know (or of another device), 70000007 an expired token, 70000008 another
 * service name, 70000010 a session it doesn't know.
 * Users come from stubs/server/data/logon/users.json (a token lives tokenLifetimeSeconds, per user or the file's
 * default); sessions and tokens live in memory.
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SimplifiedLogonEndpoints {

    private static final String HOST = "online.bank.example";
    private static final String BASE = "/mobile/simplifiedlogon/";
    private static final ObjectMapper JSON = new ObjectMapper();

    private static final class Token {
        final String accessNumber;
        final String deviceId;
        final long expires;

        Token(String accessNumber, String deviceId, long expires) {
            this.accessNumber = accessNumber;
            this.deviceId = deviceId;
            this.expires = expires;
        }
    }

    /** sessionID -> access number of the logged-on user. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();

    private SimplifiedLogonEndpoints() {
    }

    public static void register() {
        StandInServer.register(HOST, BASE + "mbapplogon", SimplifiedLogonEndpoints::logon);
        StandInServer.register(HOST, BASE + "mbappregister", SimplifiedLogonEndpoints::register);
        StandInServer.register(HOST, BASE + "mbappderegister", SimplifiedLogonEndpoints::deregister);
    }

    private static void logon(StandInServer.Request request) throws IOException {
        if (!"simplifiedLogon".equals(request.param("serviceName"))) {
            error(request, "70000008", "This service is not available.");
            return;
        }
        String securityNumber = request.param("securityNumber");
        String password = request.param("password");
        String tokenId = request.param("token");
        JsonNode user;
        if (tokenId != null) {
            Token token = TOKENS.get(tokenId);
            if (token == null || !token.deviceId.equals(request.param("deviceID"))) {
                error(request, "70000006", "Your quick logon is no longer valid. Please log on with your full details.");
                return;
            }
            if (System.currentTimeMillis() >= token.expires) {
                TOKENS.remove(tokenId);
                error(request, "70000007", "Your quick logon has expired. Please log on with your full details to renew it.");
                return;
            }
            user = user(token.accessNumber);
            if (empty(securityNumber) && empty(password)) {
                error(request, "70000004", "Please enter your security number or password.");
                return;
            }
            if (!empty(securityNumber) && !securityNumber.equals(user.path("securityNumber").asText())
                    || !empty(password) && !password.equals(user.path("password").asText())) {
                user = null;
            }
        } else {
            String accessNumber = request.param("accessNumber");
            if (empty(accessNumber) || empty(securityNumber) || empty(password)) {
                error(request, "70000004", "Please enter your card or access number, security number and password.");
                return;
            }
            user = user(accessNumber);
            if (user != null && (!securityNumber.equals(user.path("securityNumber").asText())
                    || !password.equals(user.path("password").asText())
                    || user.has("issueNumber") && !user.path("issueNumber").asText().equals(request.param("issueNumber")))) {
                user = null;
            }
        }
        if (user == null) {
            error(request, "70000001", "The details you entered are incorrect.");
            return;
        }
        String sessionId = UUID.randomUUID().toString();
        SESSIONS.put(sessionId, user.path("accessNumber").asText());
        ObjectNode answer = JSON.createObjectNode().put("sessionID", sessionId)
                .put("addIStepsReqd", user.path("additionalSteps").asBoolean(false));
        request.respond(200, "application/json", JSON.writeValueAsBytes(answer));
    }

    private static void register(StandInServer.Request request) throws IOException {
        if (!"simpleLogonReg".equals(request.param("serviceName"))) {
            error(request, "70000008", "This service is not available.");
            return;
        }
        String accessNumber = request.param("sessionID") == null ? null : SESSIONS.get(request.param("sessionID"));
        if (accessNumber == null) {
            error(request, "70000010", "Your session has expired. Please log on again.");
            return;
        }
        String deviceId = request.param("deviceID");
        if (empty(deviceId) || !"1".equals(request.param("logonOption")) && !"2".equals(request.param("logonOption"))) {
            error(request, "70000004", "Please choose how you'd like to log on.");
            return;
        }
        TOKENS.values().removeIf(t -> t.accessNumber.equals(accessNumber) && t.deviceId.equals(deviceId));
        JsonNode lifetime = user(accessNumber).get("tokenLifetimeSeconds");
        if (lifetime == null) {
            lifetime = JSON.readTree(StandInServer.data("logon/users.json")).path("tokenLifetimeSeconds");
        }
        String tokenId = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(tokenId, new Token(accessNumber, deviceId, System.currentTimeMillis() + lifetime.asLong() * 1000));
        request.respond(200, "application/json", JSON.writeValueAsBytes(JSON.createObjectNode().put("token", tokenId)));
    }

    private static void deregister(StandInServer.Request request) throws IOException {
        if (!"simpleLogonReg".equals(request.param("serviceName"))) {
            error(request, "70000008", "This service is not available.");
            return;
        }
        String tokenId = request.param("token");
        Token token = tokenId == null ? null : TOKENS.get(tokenId);
        if (token == null || !token.deviceId.equals(request.param("deviceID"))) {
            error(request, "70000006", "Your quick logon is no longer valid.");
            return;
        }
        TOKENS.remove(tokenId);
        request.respond(200, "application/json", "{}");
    }

    private static JsonNode user(String accessNumber) throws IOException {
        for (JsonNode user : JSON.readTree(StandInServer.data("logon/users.json")).path("users")) {
            if (user.path("accessNumber").asText().equals(accessNumber)) {
                return user;
            }
        }
        return null;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void error(StandInServer.Request request, String code, String message) throws IOException {
        ObjectNode answer = JSON.createObjectNode();
        answer.putArray("errors").addObject().put("code", code).put("message", message);
        request.respond(200, "application/json", JSON.writeValueAsBytes(answer));
    }
}
