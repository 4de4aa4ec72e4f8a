package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the version monitor that the main screen asks at start (BugVersionCheckerTask):
 * it answers the version known to be broken, the address of the fixed APK and a note, from the
 * record it was started with. It listens on 127.0.0.1; the setting afv.monitor.url (system
 * property) points the app at it.
 */
public class MonitorVersaoServer {

    private final HttpServer server;
    private final String versaoBug;
    private final String versaoCorrigida;
    private final String observacao;

    public MonitorVersaoServer(String versaoBug, String versaoCorrigida, String observacao) throws IOException {
        this.versaoBug = versaoBug;
        this.versaoCorrigida = versaoCorrigida;
        this.observacao = observacao;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/monitor", exchange -> {
            String json = "{\"versao_bug\":\"" + versaoBug + "\",\"versao_fixed\":\"" + versaoCorrigida
                    + "\",\"versao_obs\":\"" + observacao + "\"}";
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    public MonitorVersaoServer start() {
        server.start();
        System.setProperty("afv.monitor.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/monitor");
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
