package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the news feed (the blog's posts in the "novidades" category) that the news check
 * asks: it answers the newest posts it holds, as many as per_page asks, as a JSON array of
 * {"id","title"}. It listens on 127.0.0.1; the setting afv.novidades.url (system property) points
 * the app at it.
 */
public class NovidadesServer {

    private final HttpServer server;
    private final List<String> titulos = new ArrayList<>();

    public NovidadesServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/category/novidades/wp-json/wp/v2/posts", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            int porPagina = titulos.size();
            if (query != null && query.matches(".*per_page=\\d+.*")) {
                porPagina = Math.min(porPagina, Integer.parseInt(query.replaceAll(".*per_page=(\\d+).*", "$1")));
            }
            StringBuilder json = new StringBuilder("[");
            for (int i = 0; i < porPagina; i++) {
                int id = titulos.size() - i;
                if (i > 0) json.append(',');
                json.append("{\"id\":").append(id).append(",\"title\":\"").append(titulos.get(id - 1)).append("\"}");
            }
            byte[] body = json.append(']').toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** Publishes a post; the newest gets the highest id. */
    public NovidadesServer publica(String titulo) {
        titulos.add(titulo);
        return this;
    }

    public NovidadesServer start() {
        server.start();
        System.setProperty("afv.novidades.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
