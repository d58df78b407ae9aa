/*
 * Stand-in for the server of the app's remote configuration (SGBConfigProvider: R.string.CONFIG_URL, then the
 * app's version code, "/", R.string.brand_package and ".xml", i.e. download.example/locator/android/businessconnect/
 * {versionCode}/{brand}.xml). It serves the files of stubs/server/data/appconfig/{versionCode}/{brand}.xml as a
 * plain file server would: the file with its modification time as Last-Modified; 304 with no body when the
 * request's If-Modified-Since is not older than the file; 404 for a version or brand it has no file for.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppConfigEndpoints {

    private static final Pattern PATH = Pattern.compile("/locator/android/businessconnect/(\\d+)/([A-Za-z0-9_]+\\.xml)");

    private AppConfigEndpoints() {
    }

    public static void register() {
        StandInServer.register("download.example", "/locator/android/businessconnect/", AppConfigEndpoints::config);
    }

    private static void config(StandInServer.Request request) throws IOException {
        Matcher m = PATH.matcher(request.path);
        File file = m.matches() ? StandInServer.data("appconfig/" + m.group(1) + "/" + m.group(2)) : null;
        if (file == null || !file.isFile() || !request.method.equals("GET")) {
            request.respond(404, "text/plain", "no configuration at " + request.path);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        long modified = file.lastModified() / 1000 * 1000;
        String since = request.header("If-Modified-Since");
        if (since != null) {
            try {
                if (modified <= http.parse(since).getTime()) {
                    request.respond(304, null, new byte[0]);
                    return;
                }
            } catch (ParseException e) {
                // not a date: answer the file
            }
        }
        request.respond(200, "text/xml; charset=utf-8", Files.readAllBytes(file.toPath()),
                Collections.singletonMap("Last-Modified", http.format(new Date(modified))));
    }
}
