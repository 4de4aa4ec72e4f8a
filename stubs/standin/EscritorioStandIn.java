/*
 * Stand-in (not the real service): the office-integration API ("escritório") that the sync's
 * integration tasks call (IntegraRepmaisTask, EnviaEscritorioTask). The office issues a QR code
 * per invitation (convida); the device posts to it and gets its identification; it then signs in
 * with that identification, asks which represented companies (CNPJs) the office holds, pre-checks
 * each order (fields the office does not know come back null) and sends it. It keeps invitations,
 * devices, sessions, companies, clients and the orders received in memory. It listens on
 * 127.0.0.1; the settings afv.escritorio.url and afv.repmais.host (system properties) point the
 * app at it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EscritorioStandIn extends StandInServer {

    private final Set<String> convites = new HashSet<>();
    private final Map<String, String> dispositivos = new HashMap<>();
    private final Set<String> sessoes = new HashSet<>();
    private final Set<String> representadas = new HashSet<>();
    private final Set<String> clientes = new HashSet<>();
    public final List<JsonObject> pedidosRecebidos = new ArrayList<>();

    /** Starts on a free port and points the app's settings at it. */
    public EscritorioStandIn inicia() throws IOException {
        int porta = start(0);
        System.setProperty("afv.escritorio.url", "http://127.0.0.1:" + porta);
        System.setProperty("afv.repmais.host", "127\\.0\\.0\\.1:" + porta);
        return this;
    }

    /** A new invitation: the text of the QR code the office shows. */
    public synchronized String convida() {
        String codigo = UUID.randomUUID().toString();
        convites.add(codigo);
        return "http://127.0.0.1:" + port() + "/escritorio/dispositivos/" + codigo;
    }

    public synchronized EscritorioStandIn representada(String cnpj) {
        representadas.add(cnpj.replaceAll("\\D", ""));
        return this;
    }

    public synchronized EscritorioStandIn cliente(String cgccpf) {
        clientes.add(cgccpf.replaceAll("\\D", ""));
        return this;
    }

    @Override
    protected synchronized Response handle(String method, String path, Map<String, String> query, String body,
                                           HttpExchange exchange) {
        if (path.startsWith("/escritorio/dispositivos/") && "POST".equals(method)) {
            String codigo = path.substring(path.lastIndexOf('/') + 1);
            if (!convites.remove(codigo)) {
                return new Response(404, "{\"message\":\"Convite inválido ou já usado.\"}");
            }
            String id = UUID.randomUUID().toString();
            dispositivos.put(id, JsonParser.parseString(body).getAsJsonObject().get("nome").getAsString());
            return new Response(201, "{\"androidIdentification\":" + json(id) + "}");
        }
        if (path.startsWith("/escritorio/api/auth/dispositivo/signin/") && "POST".equals(method)) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            if (!dispositivos.containsKey(id)) {
                return new Response(401, "{\"message\":\"Dispositivo não integrado.\"}");
            }
            String sessao = UUID.randomUUID().toString();
            sessoes.add(sessao);
            return new Response(200, "{\"accessToken\":" + json(sessao) + "}");
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !sessoes.contains(auth.replace("Bearer ", ""))) {
            return new Response(401, "{\"message\":\"Sessão inválida.\"}");
        }
        if ("/escritorio/representadas/checks".equals(path)) {
            JsonArray permitidas = new JsonArray();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String par : raw == null ? new String[0] : raw.split("&")) {
                String cnpj = par.substring(par.indexOf('=') + 1).replaceAll("\\D", "");
                if (par.startsWith("cnpj=") && representadas.contains(cnpj)) {
                    permitidas.add(cnpj);
                }
            }
            return new Response(200, permitidas.toString());
        }
        JsonObject pedido = JsonParser.parseString(body).getAsJsonObject();
        String cnpj = texto(pedido.get("cnpjRepresentada"));
        if (!representadas.contains(cnpj.replaceAll("\\D", ""))) {
            return new Response(404, "{\"message\":\"Representada " + cnpj + " não encontrada.\"}");
        }
        if ("/escritorio/pre-integration".equals(path)) {
            if (!clientes.contains(texto(pedido.get("cgccpfCliente")).replaceAll("\\D", ""))) {
                pedido.add("cgccpfCliente", JsonNull.INSTANCE);
            }
            pedido.add("nomeTransportadora", JsonNull.INSTANCE);
            pedido.add("nomeFormaPgto", JsonNull.INSTANCE);
            return new Response(200, pedido.toString());
        }
        if ("/escritorio/integration".equals(path)) {
            pedidosRecebidos.add(pedido);
            return new Response(201, pedido.toString());
        }
        return new Response(404, "{\"message\":\"Não encontrado.\"}");
    }

    private static String texto(JsonElement e) {
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
