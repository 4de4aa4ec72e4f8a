package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (product authorisation and device licence) that the sync asks
 * before every transfer and before a new database is created. It ALWAYS REFUSES: no CNPJ is
 * registered here, so the product authorisation answers "0046" (no record for that document)
 * and the device licence answers "not active" without wiping the parameters. It listens on
 * 127.0.0.1; the setting afv.api.url (system property) points the app at it.
 */
public class LicencaServer {

    private final HttpServer server;

    public LicencaServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wsRouter/customerproduct/isAauthorizedCPbyCnpj/", this::autorizacaoProduto);
        server.createContext("/wsRouter/device/verifyDevice", this::licencaDispositivo);
    }

    public LicencaServer start() {
        server.start();
        System.setProperty("afv.api.url", getUrl());
        return this;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** GET .../{cnpj}/{productCode}: the CNPJ is unknown here. */
    private void autorizacaoProduto(HttpExchange exchange) throws IOException {
        String[] partes = exchange.getRequestURI().getPath().split("/");
        String cnpj = partes.length > 2 ? partes[partes.length - 2] : "";
        responde(exchange, 404, "{\"code\":\"0046\",\"message\":\"CNPJ " + cnpj
                + " sem registro no servidor de licenças.\"}");
    }

    /** POST of the device data: the device has no licence. */
    private void licencaDispositivo(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            in.readAllBytes();
        }
        responde(exchange, 200, "{\"status\":\"inactive\",\"active\":false,\"tnt\":false,"
                + "\"msg\":\"Dispositivo sem licença ativa.\"}");
    }

    private static void responde(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
