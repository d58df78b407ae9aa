/*
 * Stand-in for the locator database download server (Environment.WebService.DATABASE_DOWNLOAD_URL:
 * download.bank.example/locator/[mad/]android/{package}/{version or environment}/databases/), from which
 * DatabaseUpdateManager fetches newer ATM, branch and suburb databases. It serves the files of
 * stubs/server/data/locator-db/download (zipped databases built by build.sh from the SQL there) as a plain file
 * server would: GET <url><name>_zip.db answers the file with its modification time as Last-Modified, the version
 * information FileUpdateManager compares with the date the app stored for the database; a file it lacks answers 404.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocatorDatabaseEndpoints {

    private static final Pattern PATH =
            Pattern.compile("/locator/(?:mad/)?android/[^/]+/[^/]+/databases/([A-Za-z0-9_]+\\.db)");

    private LocatorDatabaseEndpoints() {
    }

    public static void register() {
        StandInServer.register("download.bank.example", "/locator/", LocatorDatabaseEndpoints::download);
    }

    private static void download(StandInServer.Request request) throws IOException {
        Matcher m = PATH.matcher(request.path);
        File file = m.matches() ? StandInServer.data("locator-db/download/" + m.group(1)) : null;
        if (file == null || !file.isFile()) {
            request.respond(404, "text/plain", "no database at " + request.path);
            return;
        }
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        request.respond(200, "application/zip", Files.readAllBytes(file.toPath()),
                Collections.singletonMap("Last-Modified", http.format(new Date(file.lastModified()))));
    }
}
