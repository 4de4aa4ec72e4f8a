/*
 * Stand-in (not the real service): base of the small local HTTP servers that replace the outside
 * services the app talks to (CNPJ lookup, quotes/B2B API, web-proposal API, link shortener,
 * CustomerX usage API, S3 image store). Each binds 127.0.0.1 on the port of the matching
 * setting (a system property that the app's code reads, defaulting to 127.0.0.1), keeps what it
 * receives in memory and answers from it. Runs on the JVM (tests, a developer's machine).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class StandInServer {
    private HttpServer server;

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port taken. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String body = read(exchange.getRequestBody());
                Response response = handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        query(exchange.getRequestURI().getRawQuery()), body, exchange);
                byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", response.contentType);
                exchange.sendResponseHeaders(response.code, bytes.length == 0 ? -1 : bytes.length);
                if (bytes.length > 0) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(bytes);
                    }
                }
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    protected abstract Response handle(String method, String path, Map<String, String> query, String body,
                                       HttpExchange exchange) throws Exception;

    protected static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    protected static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    protected static String json(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                default: sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public static final class Response {
        final int code;
        final String body;
        final String contentType;

        public Response(int code, String body) {
            this(code, body, "application/json; charset=utf-8");
        }

        public Response(int code, String body, String contentType) {
            this.code = code;
            this.body = body == null ? "" : body;
            this.contentType = contentType;
        }
    }
}
