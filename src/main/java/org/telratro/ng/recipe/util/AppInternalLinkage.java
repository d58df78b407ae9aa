package org.telratro.ng.recipe.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.telratro.ng.recipe.R;
import org.telratro.ng.recipe.activity.WebPreviewActivity;
import org.telratro.ng.recipe.base.ActivityBase;
import org.telratro.ng.recipe.environment.Environment;
import org.telratro.ng.recipe.view.AlertView;

@SuppressLint("DefaultLocale")
public class AppInternalLinkage {
    /**
     * Log tag used for the "Processing URL" trace in processInternalLink.
     */
    public static final String LINKAGE_LOG_TAG = "APP_LINKAGE";

    /**
     * Parameter key whose value is an Intent flag written as a decimal string; the fallback branch
     * of fireInternalLink parses it and passes -1 when it is absent or not a number.
     */
    public static final String PARAM_ACTIVITY_STRAT_FLAG = "AppInternalLinkage_ActivityStartFlag";

    /**
     * Request code given to startActivityForResult when picking a contact, so the current activity
     * can recognise that result.
     */
    public static final int ACTIVITY_CODE_CONTACT = 847;

    /**
     * Request code for the any-type file picker started from the FILE_CHOOSE branch.
     */
    public static final int FILE_CHOOSE_REQUEST_CODE = 3851;

    /**
     * Parameter key whose value, parsed as an int, becomes the request code when the mapped
     * activity is opened for result.
     */
    public static final String PARAM_HANDLE_FOR_RESULT = "AppInternalLinkage_HandleForResult";

    /**
     * Same text as APP_LINKAGE, exposed publicly for callers that build links.
     */
    public static final String PROTOCOL = "app://";
    /**
     * handleLink accepts this prefix as internal, but no Linkage entry starts with it. Such links
     * therefore reach the activity-mapping fallback and resolve only through the registered map.
     */
    private static final String APPS_LINKAGE = "apps://";
    private static final String HTTP_LINKAGE = "http://";
    private static final String HTTPS_LINKAGE = "https://";
    private static final String APP_LINKAGE = "app://";

    private static final String QUESTION_MARK = "?";
    private static final String AMPERSAND_SIGN = "&";
    private static final String EQUALS_SIGN = "=";

    /**
     * Extra base-to-activity map supplied through setAppLinkage; it is consulted only after the
     * Linkage enum finds no class.
     */
    private static Map<String, Class> linkage;

    /**
     * Key under which processInternalLink stores the base link, the part before '?', in the
     * parameter map.
     */
    public static final String APP_INTERNAL_URL = "app_internal_url";
    private static final String TAG = AppInternalLinkage.class.getSimpleName();

    public static final char AIL = 154;

    public static final String getWebLinkage(String url) {
        StringBuffer buffer = new StringBuffer(Linkage.WEB.getLink());

        appendLinkageParameter(buffer, "url", url, true);

        return buffer.toString();
    }

    /**
     * Goes through handleLink, so the WEB branch of fireInternalLink opens the URL with
     * ACTION_VIEW.
     */
    public static final void launchWeb(String url) {
        handleLink(getWebLinkage(url));
    }

    /**
     * Defaults the file type to "pdf".
     */
    public static final String getDownloadLinkage(String url) {
        return getDownloadLinkage(url, "pdf");
    }

    public static final void launchDownload(String url) {
        handleLink(getDownloadLinkage(url));
    }

    /**
     * The first flag records whether a parameter has been appended. It starts false, so the first
     * successful append gets '?', and the OR keeps it true, so later ones get '&'. If url is null
     * it is skipped and fileName takes the '?'. The file name is the current epoch milliseconds
     * plus the type; for example 12345 and "pdf" give fileName=12345.pdf.
     */
    public static final String getDownloadLinkage(String url, String fileType) {
        boolean first = false;
        StringBuffer buffer = new StringBuffer(Linkage.DOWNLOAD.getLink());

        first |= appendLinkageParameter(buffer, "url", url, !first);
        first |= appendLinkageParameter(buffer, "fileName", System.currentTimeMillis() + "." + fileType, !first);

        return buffer.toString();
    }

    public static final void launchDownload(String url, String fileType) {
        handleLink(getDownloadLinkage(url, fileType));
    }

    public static final String getViewLinkage(String uri) {
        String retVal = null;
        if (uri != null) {
            if (!uri.startsWith("http://") && !uri.startsWith("https://") && !uri.startsWith("file://")) {
                uri = "file://" + uri;
            }

            StringBuffer buffer = new StringBuffer(Linkage.VIEW.getLink());

            appendLinkageParameter(buffer, "uri", uri, true);

            retVal = buffer.toString();
        }

        return retVal;
    }

    public static final void launchView(String uri) {
        handleLink(getViewLinkage(uri));
    }

    public static final String getViewPdfFileLinkage(String url) {
        String retVal = null;
        if (url != null) {
            if (!url.startsWith("file://")) {
                url = "file://" + url;
            }

            StringBuffer buffer = new StringBuffer(Linkage.VIEW_PDF.getLink());

            appendLinkageParameter(buffer, "url", url, true);

            retVal = buffer.toString();
        }

        return retVal;
    }

    public static final void launchViewPdfFile(String url) {
        handleLink(getViewPdfFileLinkage(url));
    }

    public static final String getPlayStoreLinkage(String packageName) {
        StringBuffer buffer = new StringBuffer(Linkage.PLAY_STORE.getLink());

        appendLinkageParameter(buffer, "package", packageName, true);

        return buffer.toString();
    }

    public static final void launchPlayStore(String packageName) {
        handleLink(getPlayStoreLinkage(packageName));
    }

    /**
     * The address becomes the single recipient of the EMAIL branch's ACTION_SEND intent.
     */
    public static final String getEmailLinkage(String email) {
        StringBuffer buffer = new StringBuffer(Linkage.EMAIL.getLink());

        appendLinkageParameter(buffer, "email", email, true);

        return buffer.toString();
    }

    public static final void launchEmail(String email) {
        handleLink(getEmailLinkage(email));
    }

    public static final String getSmsLinkage(String number, String sms) {
        boolean first = false;
        StringBuffer buffer = new StringBuffer(Linkage.SMS.getLink());

        if (number != null) {
            first |= appendLinkageParameter(buffer, "number", number, !first);
        }
        if (sms != null) {
            first |= appendLinkageParameter(buffer, "message", sms, !first);
        }

        return buffer.toString();
    }

    public static final void launchSms(String number, String sms) {
        handleLink(getSmsLinkage(number, sms));
    }

    public static final String getDialLinkage(String number) {
        StringBuffer buffer = new StringBuffer(Linkage.DIAL.getLink());

        appendLinkageParameter(buffer, "number", number, true);

        return buffer.toString();
    }

    public static final void launchDial(String number) {
        handleLink(getDialLinkage(number));
    }

    /**
     * Each coordinate becomes text by string concatenation, e.g. -0.5 gives "-0.5", which the
     * encoder leaves unchanged; all four parameters are always present.
     */
    public static final String getNavigationLinkage(double fromLat, double fromLong, double toLat, double toLong) {
        boolean first = false;
        StringBuffer buffer = new StringBuffer(Linkage.NAVIGATE.getLink());

        first |= appendLinkageParameter(buffer, "fromLat", "" + fromLat, !first);
        first |= appendLinkageParameter(buffer, "fromLong", "" + fromLong, !first);
        first |= appendLinkageParameter(buffer, "toLat", "" + toLat, !first);
        first |= appendLinkageParameter(buffer, "toLong", "" + toLong, !first);

        return buffer.toString();
    }

    public static final void launchNavigation(double fromLat, double fromLong, double toLat, double toLong) {
        handleLink(getNavigationLinkage(fromLat, fromLong, toLat, toLong));
    }

    /**
     * Parameters are appended in a fixed order with title first; any null one is omitted, and the
     * next non-null one takes the '?'. No dispatcher branch matches webinapp, so the fallback
     * opens the activity class mapped in Linkage and passes it these names as parameter keys.
     */
    public static final String getWebInAppLinkage(String url, String title, String specialUrls, String handlerClassName, String requestMethod, String requestParams) {
        StringBuffer buffer = new StringBuffer(Linkage.WEB_INAPP.getLink());

        boolean first = false;

        first |= appendLinkageParameter(buffer, "title", title, !first);
        first |= appendLinkageParameter(buffer, "url", url, !first);
        first |= appendLinkageParameter(buffer, "special_urls", specialUrls, !first);
        first |= appendLinkageParameter(buffer, "special_url_handler_class_name", handlerClassName, !first);
        first |= appendLinkageParameter(buffer, "request_method", requestMethod, !first);
        first |= appendLinkageParameter(buffer, "request_params", requestParams, !first);

        return buffer.toString();
    }

    public static final void launchWebInApp(String url, String title, String specialUrls, String handlerClassName, String requestMethod, String requestParams) {
        handleLink(getWebInAppLinkage(url, title, specialUrls, handlerClassName, requestMethod, requestParams));
    }

    /**
     * Same as the six-argument form plus nav_bar_visible, written as "true" or "false"; being a
     * boolean, it is never omitted.
     */
    public static final String getWebInAppLinkage(String url, String title, String specialUrls, String handlerClassName, String requestMethod, String requestParams, boolean navBarVisible) {
        StringBuffer buffer = new StringBuffer(Linkage.WEB_INAPP.getLink());

        boolean first = false;

        first |= appendLinkageParameter(buffer, "title", title, !first);
        first |= appendLinkageParameter(buffer, "url", url, !first);
        first |= appendLinkageParameter(buffer, "special_urls", specialUrls, !first);
        first |= appendLinkageParameter(buffer, "special_url_handler_class_name", handlerClassName, !first);
        first |= appendLinkageParameter(buffer, "request_method", requestMethod, !first);
        first |= appendLinkageParameter(buffer, "request_params", requestParams, !first);
        first |= appendLinkageParameter(buffer, "nav_bar_visible", "" + navBarVisible, !first);

        return buffer.toString();
    }

    public static final void launchWebInApp(String url, String title, String specialUrls, String handlerClassName, String requestMethod, String requestParams, boolean navBarVisible) {
        handleLink(getWebInAppLinkage(url, title, specialUrls, handlerClassName, requestMethod, requestParams, navBarVisible));
    }

    /**
     * Leaves title, request method and request params null so they are left out of the link.
     */
    public static final String getWebInAppLinkage(String url, String specialUrls, String handlerClassName) {
        return getWebInAppLinkage(url, null, specialUrls, handlerClassName, null, null);
    }

    public static final void launchWebInApp(String url, String specialUrls, String handlerClassName) {
        handleLink(getWebInAppLinkage(url, specialUrls, handlerClassName));
    }

    /**
     * Leaves request method and request params null so they are left out of the link.
     */
    public static final String getWebInAppLinkage(String url, String title, String specialUrls, String handlerClassName) {
        return getWebInAppLinkage(url, title, specialUrls, handlerClassName, null, null);
    }

    public static final void launchWebInApp(String url, String title, String specialUrls, String handlerClassName) {
        handleLink(getWebInAppLinkage(url, title, specialUrls, handlerClassName));
    }

    /**
     * Takes no parameters; the base alone selects the NFC settings screen.
     */
    public static final String getNFCSettingdLinkage() {
        return Linkage.NFC_SETTINGS.getLink();
    }

    public static final void launchNFCSettings() {
        handleLink(getNFCSettingdLinkage());
    }

    /**
     * Takes no parameters; the dispatcher starts an any-type content picker for result.
     */
    public static final String getFileChooseLinkage() {
        return Linkage.FILE_CHOOSE.getLink();
    }

    public static final void launchFileChoose() {
        handleLink(getFileChooseLinkage());
    }

    public static final String getContactsLinkage(String type) {
        boolean isFirst = false;
        StringBuffer buffer = new StringBuffer(Linkage.CONTACTS.getLink());

        isFirst |= appendLinkageParameter(buffer, "type", type, !isFirst);

        return buffer.toString();
    }

    public static final void launchContacts(String type) {
        handleLink(getContactsLinkage(type));
    }

    /**
     * The number becomes the phone extra of the insert-contact intent. A null number is left out
     * of the link, and the SAVE_CONTACT branch then throws on the missing value and only logs it.
     */
    public static final String getSaveContactLinkage(String number) {
        boolean isFirst = false;
        StringBuffer buffer = new StringBuffer(Linkage.SAVE_CONTACT.getLink());

        isFirst |= appendLinkageParameter(buffer, "number", number, !isFirst);

        return buffer.toString();
    }

    public static final void launchSaveContact(String number) {
        handleLink(getSaveContactLinkage(number));
    }

    /**
     * Appends '?' or '&' depending on isFirst, then name=escaped value. If the buffer, name or
     * value is null, nothing is written and false is returned, which lets callers OR the result
     * into their flag. Example: ("q", "a b&c", true) appends ?q=a+b%26c. The name is not escaped,
     * so it must not contain '&', '=' or '?', because processInternalLink splits on them.
     */
    public static final boolean appendLinkageParameter(StringBuffer buffer, String paramName, String paramValue, boolean isFirst) {
        boolean retVal = false;
        if (buffer != null && paramName != null && paramValue != null) {
            if (isFirst) {
                buffer.append(QUESTION_MARK);
            } else {
                buffer.append(AMPERSAND_SIGN);
            }
            buffer.append(paramName);
            buffer.append(EQUALS_SIGN);
            buffer.append(CharEncoding.escape(paramValue));

            retVal = true;
        }
        return retVal;
    }

    /**
     * The arrays are paired by index and must be non-null and of equal length, otherwise nothing
     * is appended. Pairs with a null name or value are skipped, and isFirst is cleared after the
     * first append so only that one gets '?'. For names {a,b}, values {null,"x"} and isFirst true,
     * the buffer gains ?b=x and the result is true.
     */
    public static final boolean appendLinkageParameters(StringBuffer buffer, String[] paramNames, String[] paramValues, boolean isFirst) {
        boolean retVal = false;
        if (buffer != null && paramNames != null && paramValues != null && paramNames.length == paramValues.length) {
            for (int i = 0; i < paramNames.length; i++) {
                if (paramNames[i] != null && paramValues[i] != null) {
                    if (isFirst) {
                        buffer.append(QUESTION_MARK);
                    } else {
                        buffer.append(AMPERSAND_SIGN);
                    }
                    buffer.append(paramNames[i]);
                    buffer.append(EQUALS_SIGN);
                    buffer.append(CharEncoding.escape(paramValues[i]));

                    retVal = true;
                    isFirst = false;
                }
            }
        }
        return retVal;
    }

    /**
     * Adds the start-flag parameter carrying FLAG_ACTIVITY_CLEAR_TOP in decimal; the fallback
     * branch of fireInternalLink parses it back into the flag it passes to openActivity.
     */
    public static final boolean appendActivityClearTop(StringBuffer buffer, boolean isFirst) {
        return appendLinkageParameter(buffer, PARAM_ACTIVITY_STRAT_FLAG, "" + android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP, isFirst);
    }

    /**
     * Splits at the first '?' only. Values were escaped when the link was built, so any later '?'
     * appears as %3F and cannot move the split.
     */
    private static void processInternalLink(String url) {
        if (url != null) {
            Log.i(AppInternalLinkage.LINKAGE_LOG_TAG, "Processing URL -> " + url);
            String base;
            String parameterUri = null;
            int paramStartIndex = url.indexOf(QUESTION_MARK);

            if (paramStartIndex != -1) {
                base = url.substring(0, paramStartIndex);
                parameterUri = url.substring(paramStartIndex + 1);
            } else {
                base = url;
            }

            Map<String, Object> params = new HashMap<String, Object>();

            if (parameterUri != null) {
                // Pairs are split on '&' and each pair on '='. A pair with no '=' gets an empty
                // value, and text after a second '=' is dropped, which is why values must arrive
                // escaped.
                String[] parameters = parameterUri.split(AMPERSAND_SIGN);

                // Empty segments, such as the one between the two ampersands in "a=1&&b=2", are
                // skipped.
                for (String parameter : parameters) {
                    if (parameter.length() > 0) {
                        String[] parameterSections = parameter.split(EQUALS_SIGN);

                        String name = null;
                        String value;

                        if (parameterSections.length > 0) {
                            name = parameterSections[0].trim();
                        }

                        if (parameterSections.length > 1) {
                            value = parameterSections[1].trim();
                        } else {
                            value = "";
                        }

                        // Names are trimmed but not decoded, while values are trimmed and then
                        // decoded. A repeated name keeps its last value because HashMap.put
                        // overwrites.
                        if (name != null) {
                            params.put(name, CharEncoding.unescape(value));
                        }
                    }
                }
            }

            // Written after the query parameters, so the base replaces any parameter with the same
            // name.
            params.put(APP_INTERNAL_URL, base);

            fireInternalLink(base, params);
        }
    }

    /**
     * Dispatches an internal link to the matching system intent or mapped activity
     */
    private static void fireInternalLink(String baseUrl, Map<String, Object> params) {
        // Every branch runs inside this try, so a missing required parameter (toString on null) or
        // a failed startActivity is logged here instead of reaching the caller.
        try {
            //WEB
            if (Linkage.WEB.link.equals(baseUrl)) {
                // A link without a url does nothing in this branch.
                String url = (String) params.get("url");
                if (url != null) {
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    in.setData(Uri.parse(url));
                    ActivityBase.getCurrentActivity().startActivity(in);
                }

                //DIAL
            } else if (Linkage.DIAL.link.equals(baseUrl)) {
                // Wrapped in a chooser so the user picks the dialing app.
                Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel://" + params.get("number").toString()));

                ActivityBase.getCurrentActivity().startActivity(Intent.createChooser(in, "Dial via"));

                //NFC SETTINGS
            } else if (Linkage.NFC_SETTINGS.link.equals(baseUrl)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_NFC_SETTINGS);
                ActivityBase.getCurrentActivity().startActivity(intent);

                //CONTACTS CHOOSE
            } else if (Linkage.CONTACTS.link.equals(baseUrl)) {
                // Picks a contact limited to phone-number entries; the result comes back to the
                // current activity under ACTIVITY_CODE_CONTACT.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                ActivityBase.getCurrentActivity().startActivityForResult(intent, ACTIVITY_CODE_CONTACT);

                //FILE CHOOSE
            } else if (Linkage.FILE_CHOOSE.link.equals(baseUrl)) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                ActivityBase.getCurrentActivity().startActivityForResult(intent, FILE_CHOOSE_REQUEST_CODE);

                //SAVE CONTACTS
            } else if (Linkage.SAVE_CONTACT.link.equals(baseUrl)) {
                // Opens the contact editor with the number prefilled as the main phone.
                Intent in = new Intent(Intent.ACTION_INSERT);
                in.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                in
                        .putExtra(
                                android.provider.ContactsContract.Intents.Insert.PHONE,
                                params.get("number").toString())
                        .putExtra(
                                android.provider.ContactsContract.Intents.Insert.PHONE_TYPE,
                                android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                ActivityBase.getCurrentActivity().startActivity(in);

            } else if (Linkage.SMS.link.equals(baseUrl)) {
                // Both extras are optional; a link with neither still starts this intent with
                // nothing filled in.
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse("sms:"));
                in.setType("vnd.android-dir/mms-sms");

                if (params.get("message") != null) {
                    in.putExtra("android.intent.extra.TEXT", params.get("message").toString());
                }

                if (params.get("number") != null) {
                    in.putExtra("address", params.get("number").toString());
                }
                ActivityBase.getCurrentActivity().startActivity(in);
            } else if (Linkage.EMAIL.link.equals(baseUrl)) {
                // Only the recipient is filled in; the chooser lists apps that accept text/html
                // sends.
                Intent in = new Intent(Intent.ACTION_SEND);
                in.setType("text/html");
                in.putExtra(Intent.EXTRA_EMAIL,
                        new String[]{params.get("email").toString()});

                ActivityBase.getCurrentActivity().startActivity(Intent.createChooser(in, "Email via"));

                //DOWNLOAD
            } else if (Linkage.DOWNLOAD.link.equals(baseUrl)) {
                // Both url and fileName are required; ActivityBase performs the download itself.
                ActivityBase.downloadResource(params.get("url").toString(), params.get("fileName").toString());

                //VIEW
            } else if (Linkage.VIEW.link.equals(baseUrl)) {
                // On failure, the alert names the file type from the last three characters of the
                // uri, e.g. a uri ending in a.pdf gives "PDF". A uri shorter than three characters
                // makes substring throw, which the outer catch logs.
                String uri = params.get("uri").toString();
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    ActivityBase.getCurrentActivity().startActivity(in);
                } catch (Exception e) {
                    Environment.logError(TAG, e);

                    ActivityBase.getCurrentActivity().alert("No app is registered to handle " + uri.substring(uri.length() - 3).toUpperCase(Environment.getLocale()) + " files.");
                }

                //VIEW_PDF
            } else if (Linkage.VIEW_PDF.link.equals(baseUrl)) {
                String uri = params.get("url").toString();
                try {
                    Intent in = new Intent(Intent.ACTION_VIEW);
                    // The explicit application/pdf type limits the chooser to apps that declare
                    // PDF support.
                    in.setDataAndType(Uri.parse(uri), "application/pdf");
                    ActivityBase.getCurrentActivity().startActivity(Intent.createChooser(in, "Open PDF document via..."));
                } catch (Exception e) {
                    Environment.logError(TAG, e);

                    ActivityBase.getCurrentActivity().alert(
                            "PDF",
                            ActivityBase.getStringResource(R.string.unable_to_open_pdf),
                            Error.LEVEL.INFO,
                            new AlertView.AlertResponseConfiguration("Ok", "Open Play Store", null, new AlertView.AlertListener() {
                                @Override
                                public void alertConfirmed() {

                                }

                                @Override
                                public void alertRejected() {
                                    // The reject callback sends a PLAY_STORE link for a fixed
                                    // reader package back through handleLink, so it takes the same
                                    // market path as launchPlayStore.
                                    handleLink(Linkage.PLAY_STORE.getLink() + "?package=" + CharEncoding.escape("com.adobe.reader"));

                                }

                                @Override
                                public void alertCancelled() {

                                }

                                @Override
                                public void alertDismissed() {

                                }
                            }, true));
                }


                //PLAY_STORE
            } else if (Linkage.PLAY_STORE.link.equals(baseUrl)) {
                // The market: scheme is opened by whichever store app on the device handles it.
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + params.get("package").toString()));
                ActivityBase.getCurrentActivity().startActivity(in);

                //NAVIGATE
            } else if (Linkage.NAVIGATE.link.equals(baseUrl)) {
                // Builds a directions URL with saddr and daddr as "lat,long", using the decoded
                // parameter values as they are.
                Intent in = new Intent(
                        android.content.Intent.ACTION_VIEW,
                        android.net.Uri
                                .parse("http://maps.google.com/maps?saddr="
                                        + params.get("fromLat")
                                        + ","
                                        + params.get("fromLong")
                                        + "&daddr="
                                        + params.get("toLat")
                                        + ","
                                        + params.get("toLong")));

                // The explicit component sends the intent only to the maps activity, not to any
                // app that handles the URL.
                in
                        .setComponent(new ComponentName(
                                "com.google.android.apps.maps",
                                "com.google.android.maps.MapsActivity"));

                ActivityBase.getCurrentActivity().startActivity(in);

                // ALL OTHER INTERNAL ACTIVITY LINKAGES
            } else {
                // -1 stands for "no flag" when the start-flag parameter is absent or not an
                // integer; a missing parameter throws inside this try and is only logged.
                int flag = -1;
                try {
                    flag = Integer.parseInt(params.get(PARAM_ACTIVITY_STRAT_FLAG).toString());
                } catch (Exception e) {
                    Environment.logError(TAG, e);
                }

                // If the request code fails to parse or the start for result fails, the code falls
                // back to a plain openActivity with the same class, parameters and flag.
                if (params.get(PARAM_HANDLE_FOR_RESULT) != null) {
                    try {
                        ActivityBase.openActivityForResult(getMappingClassByLink(baseUrl), params, Integer.parseInt((String) params.get(PARAM_HANDLE_FOR_RESULT)), flag);
                    } catch (Exception e) {
                        Environment.logError(Environment.APPLICATION_LOG_TAG, "Unable to start activity for result. Starting activity in a regular way instead", e);
                        ActivityBase.openActivity(getMappingClassByLink(baseUrl), params, flag);
                    }
                } else {
                    // The class comes from the Linkage enum first and the registered map second;
                    // it is null if neither knows the base.
                    ActivityBase.openActivity(getMappingClassByLink(baseUrl), params, flag);
                }
            }

        } catch (Exception e) {
            Environment.logError(Environment.APPLICATION_LOG_TAG, e);
        }
    }

    /**
     * A map is accepted only while none is set or the current one is empty, so the first non-empty
     * map stays for the life of the process and later calls are ignored.
     */
    public static void setAppLinkage(Map<String, Class> linkage) {
        if (AppInternalLinkage.linkage == null || AppInternalLinkage.linkage.isEmpty()) {
            AppInternalLinkage.linkage = linkage;
        }
    }

    /**
     * The enum is checked before the registered map, so an app map entry for webinapp never takes
     * effect.
     */
    private static Class getMappingClassByLink(String baseUrl) {
        Class retVal = null;
        retVal = Linkage.getMappingClassByLink(baseUrl);
        if (retVal == null && linkage != null) {
            retVal = linkage.get(baseUrl);
        }
        return retVal;
    }

    /*
     * Processes the URL provided and decides what functionality it will perform
     * 1) Internal linkage (app:// or apps://) - handled by the matching intent or activity
     * 2) External (http:// or https://) - opens the built-in browser
     * Any other URL is ignored
     */
    public static void handleLink(String url) {
        if (url != null) {
            if (url.startsWith(AppInternalLinkage.APP_LINKAGE) || url.startsWith(AppInternalLinkage.APPS_LINKAGE)) {
                processInternalLink(url);
            } else if (url.startsWith(HTTP_LINKAGE) || url.startsWith(HTTPS_LINKAGE)) {
                launchWeb(url);
            }
        }
    }

    /**
     * Each entry pairs a base link with an optional activity class. Only WEB_INAPP has a class,
     * and it is the only entry without its own branch in fireInternalLink, so it is the only entry
     * opened through the activity fallback.
     */
    public enum Linkage {
        WEB(APP_LINKAGE + "web", null),
        DOWNLOAD(APP_LINKAGE + "download", null),
        VIEW(APP_LINKAGE + "view", null),
        VIEW_PDF(APP_LINKAGE + "view_pdf", null),
        PLAY_STORE(APP_LINKAGE + "playstore", null),
        EMAIL(APP_LINKAGE + "email", null),
        DIAL(APP_LINKAGE + "dial", null),
        SMS(APP_LINKAGE + "message", null),
        NFC_SETTINGS(APP_LINKAGE + "nfcsettings", null),
        FILE_CHOOSE(APP_LINKAGE + "filechoose", null),
        CONTACTS(APP_LINKAGE + "contacts", null),
        SAVE_CONTACT(APP_LINKAGE + "savecontact", null),
        WEB_INAPP(APP_LINKAGE + "webinapp", WebPreviewActivity.class),
        NAVIGATE(APP_LINKAGE + "navigate", null);

        private String link;
        private Class mappingClass;

        Linkage(String link, Class mappingClass) {
            this.link = link;
            this.mappingClass = mappingClass;
        }

        public String getLink() {
            return link;
        }

        public Class getMappingClass() {
            return mappingClass;
        }

        /**
         * Linear search that returns the first entry whose link equals lnk exactly, or null; any
         * query string must be stripped first.
         */
        public static Linkage getMappingByLink(String lnk) {
            for (Linkage mapping : Linkage.values()) {
                if (mapping.link.equals(lnk)) {
                    return mapping;
                }
            }
            return null;
        }

        public static Class getMappingClassByLink(String lnk) {
            Linkage mapping = getMappingByLink(lnk);
            return mapping != null ? mapping.mappingClass : null;
        }

        /**
         * Compares classes by identity and returns the first match; since most entries have a null
         * class, passing null returns WEB's link.
         */
        public static String getMappingLinkByClass(Class clazz) {
            for (Linkage mapping : Linkage.values()) {
                if (mapping.mappingClass == clazz) {
                    return mapping.link;
                }
            }
            return null;
        }
    }

    /**
     * Table of reserved characters and their percent codes. escape and unescape work through
     * URLEncoder and URLDecoder with UTF-8 rather than through this table.
     */
    public enum CharEncoding {
        SPACE(" ", "%20"),
        HASH("#", "%23"),
        PERCENT("%", "%25"),
        AND("&", "%26"),
        PLUS("+", "%2B"),
        SLASH("/", "%2F"),
        COLON(":", "%3A"),
        EQUALS("=", "%3D"),
        QUESTION("?", "%3F"),
        AT("@", "%40"),
        BACKSLASH("\\", "%5C"),
        TILDE("~", "%7E");

        private String symbol;
        private String escapeCode;

        CharEncoding(String symbol, String escapeCode) {
            this.symbol = symbol;
            this.escapeCode = escapeCode;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getEscapeCode() {
            return escapeCode;
        }

        /**
         * An instance method, so it must be called on an entry; it returns the first entry whose
         * symbol equals the argument, or null.
         */
        public CharEncoding getEncodingBySymbol(String symbol) {
            for (CharEncoding encoding : CharEncoding.values()) {
                if (encoding.symbol.equals(symbol)) {
                    return encoding;
                }
            }
            return null;
        }

        /**
         * Same search keyed by escape code; "%2b" does not match "%2B" because equals is
         * case-sensitive.
         */
        public CharEncoding getEncodingByEscape(String escapeCode) {
            for (CharEncoding encoding : CharEncoding.values()) {
                if (encoding.escapeCode.equals(escapeCode)) {
                    return encoding;
                }
            }
            return null;
        }

        /**
         * Reverses escape: "a+b%26c" gives "a b&c". A malformed sequence such as a lone '%' makes
         * the decoder throw; the error is logged and the input is returned undecoded.
         */
        public static String unescape(String target) {
            if (target != null) {
                try {
                    target = URLDecoder.decode(target, "UTF-8");
                } catch (Exception e) {
                    Environment.logError(TAG, e);
                }
            }
            return target;
        }

        /**
         * Encodes a query value in UTF-8: spaces become '+', reserved characters such as '&', '=',
         * '?', ':' and '/' become %XX, and letters, digits, '.', '-', '*' and '_' pass through. If
         * the encoder fails, the error is logged and the input is returned unchanged.
         */
        public static String escape(String target) {
            if (target != null) {
                try {
                    target = URLEncoder.encode(target, "UTF-8");
                } catch (Exception e) {
                    Environment.logError(TAG, e);
                }
            }
            return target;
        }
    }
}
