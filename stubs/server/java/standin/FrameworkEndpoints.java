/*
 * Stand-in for the web services that the app framework's HTTP helper (org.telratro.ng.recipe.base.HttpBase) and its
 * cookie jar (org.telratro.ng.recipe.manager.CookieManager) are pointed at by the parts that use them. One endpoint,
 * echo.example/framework/echo, answers a request with what it got, so that a GET or a POST can be followed end to end:
 * the method, the Content-Type and Cookie headers, then the query of a GET or the body of a POST, one to a line.
 * ?status=N answers with status N instead of 200.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FrameworkEndpoints {

    private FrameworkEndpoints() {
    }

    public static void register() {
        StandInServer.register("echo.example", "/framework/echo", FrameworkEndpoints::echo);
    }

    private static void echo(StandInServer.Request request) throws IOException {
        String status = request.param("status");
        String text = request.method + "\nContent-Type: " + request.header("Content-Type") + "\nCookie: "
                + request.header("Cookie") + "\n" + (request.method.equals("GET") ? request.query : request.bodyText());
        request.respond(status == null ? 200 : Integer.parseInt(status), "text/plain; charset=utf-8",
                text.getBytes(StandardCharsets.UTF_8));
    }
}
