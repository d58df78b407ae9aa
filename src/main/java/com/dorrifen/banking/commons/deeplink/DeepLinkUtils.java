/*
 * Turns a deep-link URL into a DeepLink, and turns a DeepLink back into cookies. parse sends http
 * and https URLs through unchanged. For any other URL it asks the CommonsRegistry for a
 * DeepLinkProvider and requires the URL to start with that provider's default schema. URLs under
 * the banking schema have their query split into the named fields and params and become WEB_VIEW
 * links. Any other URL becomes a NATIVE link whose path is the URL with the schema stripped off.
 * generateCookies makes one cookie for each non-empty field, plus one that joins all the param
 * values. The class keeps no state.
 */
package com.dorrifen.banking.commons.deeplink;

import com.dorrifen.banking.commons.CommonsRegistry;
import com.dorrifen.banking.commons.cookies.Cookie;
import com.dorrifen.banking.commons.cookies.CookieFactory;
import com.dorrifen.banking.commons.logging.Log;
import com.dorrifen.banking.commons.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DeepLinkUtils {

    private static final String TAG = DeepLinkUtils.class.getSimpleName();

    private static final String KEY_LABEL = "label";

    private static final String KEY_SCREEN_ID = "screenId";

    private static final String KEY_PROFILE_TYPE = "profileType";

    private static final String KEY_PROFILE_ID = "profileId";

    private static final String KEY_PARAMS = "params";

    private static final String PIPE_SEPARATOR = "|";

    private static final String HTTP_PROTOCOL = "http://";
    private static final String HTTPS_PROTOCOL = "https://";

    private DeepLinkUtils() {
    }

    public static DeepLink parse(String deepLinkUrl) {
        DeepLink deepLink;
        if (isHttpProtocol(deepLinkUrl)) {
            deepLink = new DeepLink.Builder()
                    .type(DeepLinkType.NO_SIGN_IN_WEB_VIEW)
                    .path(deepLinkUrl)
                    .build();
        }
        else {
            DeepLinkProvider deepLinkProvider = CommonsRegistry.INSTANCE.lookup(DeepLinkProvider.class, new DefaultDeepLinkProvider());
            String defaultSchema = deepLinkProvider.getDefaultSchema();
            String bankingSchema = deepLinkProvider.getBankingSchema();

            deepLink = StringUtil.isNullOrEmpty(defaultSchema)
                    || StringUtil.isNullOrEmpty(bankingSchema)
                    || StringUtil.isNullOrEmpty(deepLinkUrl)
                    || !deepLinkUrl.startsWith(defaultSchema) ? null : getDeepLink(deepLinkUrl, defaultSchema, bankingSchema);
        }
        return deepLink;
    }

    private static DeepLink getDeepLink(String deepLinkUrl, String defaultSchema, String bankingSchema) {
        // Any URL with the default schema that does not start with the banking schema is treated
        // as native.
        boolean isNative = !deepLinkUrl.startsWith(bankingSchema);
        DeepLink.Builder builder = new DeepLink.Builder();

        if (isNative) {
            builder.path(deepLinkUrl.substring(defaultSchema.length()));
        }
        else {
            try {
                // skip the separator between the banking schema and the query
                int start = bankingSchema.length() + 1;
                String query = deepLinkUrl.substring(start);
                Map<String, String> queryMap = splitQuery(query);
                // A URL that ends right after the separator gives a null map, so label, screenId,
                // profileId, profileType and params all stay null.
                if (queryMap != null && !queryMap.isEmpty()) {
                    Map<String, String> params = new LinkedHashMap<>();
                    for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        // The four named keys fill their fields. Every other key goes into params
                        // in query order, and that includes a literal "params" key.
                        switch (key) {
                            case KEY_LABEL:
                                builder.label(value);
                                break;

                            case KEY_SCREEN_ID:
                                builder.screenId(value);
                                break;

                            case KEY_PROFILE_ID:
                                builder.profileId(value);
                                break;

                            case KEY_PROFILE_TYPE:
                                builder.profileType(value);
                                break;

                            default:
                                params.put(key, value);
                                break;
                        }
                    }
                    builder.params(params);
                }
            }
            catch (StringIndexOutOfBoundsException | UnsupportedEncodingException | IllegalArgumentException ex) {
                Log.warn(TAG, ex);
            }
        }

        return builder.type(isNative ? DeepLinkType.NATIVE : DeepLinkType.WEB_VIEW).build();
    }

    /**
     * A null link gives an empty collection. Cookies come in the order label, screenId, profileId,
     * profileType, params, and any null or empty value is left out.
     */
    public static Collection<Cookie> generateCookies(DeepLink deepLink) {
        Collection<Cookie> cookies = new ArrayList<>();
        if (deepLink != null) {
            addCookie(cookies, KEY_LABEL, deepLink.getLabel());
            addCookie(cookies, KEY_SCREEN_ID, deepLink.getScreenId());
            addCookie(cookies, KEY_PROFILE_ID, deepLink.getProfileId());
            addCookie(cookies, KEY_PROFILE_TYPE, deepLink.getProfileType());
            addCookie(cookies, KEY_PARAMS, mergeParams(deepLink));
        }
        return cookies;
    }

    /**
     * Returns null for a null or empty query. Only a key that has "=" after its first character
     * gets decoded. A pair with no "=", or one that starts with "=", is kept raw as the key and
     * gets a null value. For example, "a=1&b=&c" gives {a=1, b=null, c=null}. A repeated key keeps
     * its first position but takes its last value.
     */
    private static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> queryPairs = null;
        if (!StringUtil.isNullOrEmpty(query)) {
            queryPairs = new LinkedHashMap<>();
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
                String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
                queryPairs.put(key, value);
            }
        }
        return queryPairs;
    }

    /**
     * Joins the values in map order with "|", and writes a null value as an empty string. A
     * separator is added only once the buffer holds some text, so leading empty values leave no
     * mark. {a=null, b=2} gives "2", but {a=1, b=null, c=3} gives "1||3".
     */
    private static String mergeParams(DeepLink deepLink) {
        Map<String, String> params = deepLink.getParams();
        StringBuilder paramValues = new StringBuilder();
        if (params != null) {
            for (String value : params.values()) {
                if (!StringUtil.isNullOrEmpty(paramValues)) {
                    paramValues.append(PIPE_SEPARATOR);
                }
                paramValues.append(value != null ? value : "");
            }
        }
        return paramValues.toString();
    }

    /**
     * Skipping an empty value means that fields which are absent, and an empty params join,
     * produce no cookie.
     */
    private static void addCookie(Collection<Cookie> cookies, String key, String value) {
        if (cookies != null && !StringUtil.isNullOrEmpty(key) && !StringUtil.isNullOrEmpty(value)) {
            Cookie cookie = CookieFactory.newInstance()
                    .newCookie(key, value);
            cookies.add(cookie);
        }
    }

    private static boolean isHttpProtocol(String deepLinkUrl) {
        return !StringUtil.isNullOrEmpty(deepLinkUrl) && (deepLinkUrl.startsWith(HTTP_PROTOCOL) || deepLinkUrl.startsWith(HTTPS_PROTOCOL));
    }
}
