/*
 * Stand-in (not the real service) for the CustomerX usage API that CustomerXSincTask calls:
 * GET /api/v1/clients?cnpj_cpf=X answers [{"external_id_client":..}] for a registered company,
 * GET /api/v1/contacts/find?external_id_client=Y&is_principal=true answers the principal contact,
 * POST /api/v1/trackings stores a tracking (needs external_id_client, mapping_id and
 * date_tracking). GETs need the Authorization header, POSTs the key and credential headers, each
 * equal to what the stand-in was given. Settings: afv.url.customerx.api and
 * afv.url.customerx.tracking (default http://127.0.0.1:8703/api/v1).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CustomerXStandIn extends StandInServer {
    public static final int DEFAULT_PORT = 8703;

    private final String authorization;
    private final String key;
    private final String credential;
    private final Map<String, String> clients = new LinkedHashMap<>();
    private final Map<String, String> contacts = new LinkedHashMap<>();
    private final List<String> trackings = new ArrayList<>();

    public CustomerXStandIn(String authorization, String key, String credential) {
        this.authorization = authorization;
        this.key = key;
        this.credential = credential;
    }

    /** Registers a company (by CNPJ digits) with its external id and principal contact id. */
    public synchronized void register(String cnpj, String externalIdClient, String externalIdContact) {
        clients.put(cnpj.replaceAll("[^0-9]", ""), externalIdClient);
        contacts.put(externalIdClient, externalIdContact);
    }

    public synchronized List<String> trackings() {
        return new ArrayList<>(trackings);
    }

    @Override
    protected synchronized Response handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange) throws Exception {
        if ("GET".equals(method)) {
            if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                return new Response(401, "{\"message\":\"unauthorized\"}");
            }
            if (path.equals("/api/v1/clients")) {
                String id = clients.get(String.valueOf(query.get("cnpj_cpf")).replaceAll("[^0-9]", ""));
                return id == null ? new Response(200, "[]")
                        : new Response(200, "[{\"external_id_client\":" + json(id) + "}]");
            }
            if (path.equals("/api/v1/contacts/find")) {
                String contact = contacts.get(query.get("external_id_client"));
                return contact == null ? new Response(404, "{\"message\":\"contact not found\"}")
                        : new Response(200, "{\"external_id_contact\":" + json(contact) + "}");
            }
        }
        if ("POST".equals(method) && path.equals("/api/v1/trackings")) {
            if (!key.equals(exchange.getRequestHeaders().getFirst("key"))
                    || !credential.equals(exchange.getRequestHeaders().getFirst("credential"))) {
                return new Response(401, "{\"message\":\"unauthorized\"}");
            }
            JSONObject tracking = new JSONObject(body);
            if (!clients.containsValue(tracking.optString("external_id_client"))
                    || !tracking.has("mapping_id") || !tracking.has("date_tracking")) {
                return new Response(422, "{\"message\":\"invalid tracking\"}");
            }
            trackings.add(body);
            return new Response(201, body);
        }
        return new Response(404, "{\"message\":\"not found\"}");
    }
}
