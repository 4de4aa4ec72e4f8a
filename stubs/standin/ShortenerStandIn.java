/*
 * Stand-in (not the real service) for the YOURLS-style link shortener that ShorterLink calls:
 * POST /yourls-api.php?action=shorturl&format=json&url=LONG answers
 * {"status":"success","shorturl":"http://127.0.0.1:PORT/N"} (the same short link for the same
 * long one); GET /N redirects (302) to the long link. Setting: afv.url.shortener (default
 * http://127.0.0.1:8702/yourls-api.php).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShortenerStandIn extends StandInServer {
    public static final int DEFAULT_PORT = 8702;

    private final List<String> links = new ArrayList<>();

    @Override
    protected synchronized Response handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange) {
        if (path.equals("/yourls-api.php")) {
            String url = query.get("url");
            if (!"shorturl".equals(query.get("action")) || url == null || url.isEmpty()) {
                return new Response(400, "{\"status\":\"fail\",\"message\":\"missing url\"}");
            }
            int index = links.indexOf(url);
            if (index < 0) {
                links.add(url);
                index = links.size() - 1;
            }
            String shortUrl = "http://127.0.0.1:" + port() + "/" + (index + 1);
            return new Response(200, "{\"status\":\"success\",\"url\":{\"url\":" + json(url) + "},\"shorturl\":" + json(shortUrl) + "}");
        }
        try {
            int index = Integer.parseInt(path.substring(1)) - 1;
            if (index >= 0 && index < links.size()) {
                exchange.getResponseHeaders().set("Location", links.get(index));
                return new Response(302, "");
            }
        } catch (NumberFormatException ignored) {
            // not a short link
        }
        return new Response(404, "");
    }
}
