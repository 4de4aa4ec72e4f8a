/*
 * Stand-in (not the real service) for the web-proposal API (EndPointPropostaWeb): POST
 * /proposal/app/{cnpj}/{order} stores the proposal the app sends (refused with 400 when it lacks
 * the token or the responsible person's CPF); the approver's decision on the web page arrives as
 * PUT on the same path (the proposal JSON with each item's approval); GET answers that decision,
 * or 400 while none was made. Setting: afv.url.proposta (host, default http://127.0.0.1; the API
 * answers on port 7001).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

public class PropostaWebStandIn extends StandInServer {
    public static final int DEFAULT_PORT = 7001;

    private final Map<String, String> proposals = new LinkedHashMap<>();
    private final Map<String, String> decisions = new LinkedHashMap<>();

    public synchronized String proposal(String cnpj, String order) {
        return proposals.get("/proposal/app/" + cnpj + "/" + order);
    }

    @Override
    protected synchronized Response handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange) {
        if (!path.startsWith("/proposal/app/") || path.split("/").length != 5) {
            return new Response(404, "{\"message\":\"not found\"}");
        }
        switch (method) {
            case "POST":
                if (!body.contains("\"token\"") || !body.matches("(?s).*\"cpf\\w*\"\\s*:\\s*\"[0-9.\\-]{11,14}\".*")) {
                    return new Response(400, "{\"message\":\"token and responsible CPF are required\"}");
                }
                proposals.put(path, body);
                decisions.remove(path);
                return new Response(201, "{\"status\":\"OK\"}");
            case "PUT":
                if (!proposals.containsKey(path)) {
                    return new Response(404, "{\"message\":\"proposal not found\"}");
                }
                decisions.put(path, body);
                return new Response(200, "{\"status\":\"OK\"}");
            case "GET":
                if (!proposals.containsKey(path)) {
                    return new Response(404, "{\"message\":\"proposal not found\"}");
                }
                String decision = decisions.get(path);
                return decision == null ? new Response(400, "{\"message\":\"not decided yet\"}") : new Response(200, decision);
            default:
                return new Response(405, "");
        }
    }
}
