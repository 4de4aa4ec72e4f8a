/*
 * Stand-in (not the real service) for the quotes/B2B API (EndPointOrcamento, OrderUrls, B2BService,
 * BuscaPedidosB2BTask). It keeps in memory what it receives:
 *  - web quotes: POST /orders/app/{cnpj}/{order} stores the quote sent by the app; the client's
 *    answer (what the client changed on the web page) arrives as PUT on the same path; GET answers
 *    that reply, or 400 while the client has not answered.
 *  - B2B: POST /b2b/order/customer/{company}/{rep}/{preposto}/{customer} stores the order template
 *    offered to the customer; a customer's order placed on the web page arrives as POST
 *    /b2b/order/placed/{company}/{rep}/{preposto} (the order JSON) and waits; GET
 *    /b2b/order/company/{company}/{rep}/{preposto}?limit=n lists waiting orders as
 *    {"totalElements":..,"content":[{"id":..,"order":{..}}]}; PUT
 *    /b2b/order/company/{company}/{rep}/{preposto}/{id} marks one as synced.
 * Setting: afv.url.quotes (host, default http://127.0.0.1; the API answers on port 7000), read by
 * EndPointOrcamento, OrderUrls and B2BService.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuotesStandIn extends StandInServer {
    public static final int DEFAULT_PORT = 7000;

    private final Map<String, String> quotes = new LinkedHashMap<>();
    private final Map<String, String> replies = new LinkedHashMap<>();
    private final Map<String, String> templates = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> waiting = new LinkedHashMap<>();
    private int nextId = 1;

    public synchronized String quote(String cnpj, String order) {
        return quotes.get("/orders/app/" + cnpj + "/" + order);
    }

    public synchronized String template(String company, String rep, String preposto, String customer) {
        return templates.get(company + "/" + rep + "/" + preposto + "/" + customer);
    }

    @Override
    protected synchronized Response handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange) {
        String[] p = path.split("/");
        if (path.startsWith("/orders/app/") && p.length == 5) {
            switch (method) {
                case "POST":
                    quotes.put(path, body);
                    replies.remove(path);
                    return new Response(201, "{\"status\":\"OK\"}");
                case "PUT":
                    if (!quotes.containsKey(path)) {
                        return new Response(404, "{\"message\":\"quote not found\"}");
                    }
                    replies.put(path, body);
                    return new Response(200, "{\"status\":\"OK\"}");
                case "GET":
                    if (!quotes.containsKey(path)) {
                        return new Response(404, "{\"message\":\"quote not found\"}");
                    }
                    String reply = replies.get(path);
                    return reply == null ? new Response(400, "{\"message\":\"no reply yet\"}") : new Response(200, reply);
                default:
                    return new Response(405, "");
            }
        }
        if (path.startsWith("/b2b/order/customer/") && p.length == 8 && "POST".equals(method)) {
            templates.put(p[4] + "/" + p[5] + "/" + p[6] + "/" + p[7], body);
            return new Response(201, "{\"status\":\"OK\"}");
        }
        if (path.startsWith("/b2b/order/placed/") && p.length == 7 && "POST".equals(method)) {
            String seller = p[4] + "/" + p[5] + "/" + p[6];
            waiting.computeIfAbsent(seller, k -> new LinkedHashMap<>()).put(String.valueOf(nextId++), body);
            return new Response(201, "{\"status\":\"OK\"}");
        }
        if (path.startsWith("/b2b/order/company/")) {
            String seller = p.length >= 7 ? p[4] + "/" + p[5] + "/" + p[6] : "";
            Map<String, String> orders = waiting.getOrDefault(seller, new LinkedHashMap<>());
            if ("GET".equals(method) && p.length == 7) {
                int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
                List<String> content = new ArrayList<>();
                for (Map.Entry<String, String> e : orders.entrySet()) {
                    if (content.size() >= limit) {
                        break;
                    }
                    content.add("{\"id\":" + json(e.getKey()) + ",\"order\":" + e.getValue() + "}");
                }
                return new Response(200, "{\"totalElements\":" + orders.size() + ",\"content\":[" + String.join(",", content) + "]}");
            }
            if ("PUT".equals(method) && p.length == 8) {
                return orders.remove(p[7]) != null ? new Response(200, "{\"status\":\"OK\"}")
                        : new Response(404, "{\"message\":\"order not found\"}");
            }
        }
        return new Response(404, "{\"message\":\"not found\"}");
    }
}
