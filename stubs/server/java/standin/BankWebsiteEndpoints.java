/*
 * Stand-in for the bank's public web server (www.bank.example), from which the app loads images (the locator's
 * partner logos and map pins under /images/) and downloads documents to external storage. It serves the files of
 * stubs/server/data/www.bank.example as a plain file server would: GET <path> answers the file under that folder
 * with a content type from its extension; a path it has no file for answers 404.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class BankWebsiteEndpoints {

    private static final String HOST = "www.bank.example";

    private BankWebsiteEndpoints() {
    }

    public static void register() {
        StandInServer.register(HOST, "/images/", BankWebsiteEndpoints::file);
        StandInServer.register(HOST, "/documents/", BankWebsiteEndpoints::file);
    }

    private static void file(StandInServer.Request request) throws IOException {
        File root = StandInServer.data(HOST).getCanonicalFile();
        File file = new File(root, request.path).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile() || !request.method.equals("GET")) {
            request.respond(404, "text/plain", "no file at " + request.path);
            return;
        }
        request.respond(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
