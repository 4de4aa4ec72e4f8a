/*
 * Stand-in (not the real service) for the CNPJ lookup that BuscaDadosClienteTask calls
 * (ReceitaWS-style: GET /v1/cnpj/{cnpj} answering the company's registry data as JSON). It holds
 * its own registry of companies (added with register), checks the CNPJ's check digits and answers
 * {"status":"ERROR",...} for an invalid or unknown number. Setting: afv.url.cnpj (default
 * http://127.0.0.1:8701/v1/cnpj/).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.util.LinkedHashMap;
import java.util.Map;

public class CnpjLookupStandIn extends StandInServer {
    public static final int DEFAULT_PORT = 8701;

    private final Map<String, Map<String, String>> registry = new LinkedHashMap<>();

    /**
     * Adds a company to the registry. fields: nome, fantasia, logradouro, numero, complemento,
     * bairro, municipio, uf, cep, telefone, email, abertura (dd/MM/yyyy), atividade (CNAE code).
     */
    public void register(String cnpj, Map<String, String> fields) {
        registry.put(digits(cnpj), new LinkedHashMap<>(fields));
    }

    @Override
    protected Response handle(String method, String path, Map<String, String> query, String body, HttpExchange exchange) {
        if (!"GET".equals(method) || !path.startsWith("/v1/cnpj/")) {
            return new Response(404, "{\"status\":\"ERROR\",\"message\":\"Not found\"}");
        }
        String cnpj = digits(path.substring("/v1/cnpj/".length()));
        if (!isValid(cnpj)) {
            return new Response(200, "{\"status\":\"ERROR\",\"message\":\"CNPJ inválido\"}");
        }
        Map<String, String> company = registry.get(cnpj);
        if (company == null) {
            return new Response(200, "{\"status\":\"ERROR\",\"message\":\"CNPJ não encontrado\"}");
        }
        StringBuilder sb = new StringBuilder("{\"status\":\"OK\",\"cnpj\":").append(json(format(cnpj)));
        for (String key : new String[]{"nome", "fantasia", "logradouro", "numero", "complemento", "bairro",
                "municipio", "uf", "cep", "telefone", "email", "abertura"}) {
            String value = company.get(key);
            sb.append(',').append(json(key)).append(':').append(json(value == null ? "" : value));
        }
        String atividade = company.get("atividade") == null ? "" : company.get("atividade");
        sb.append(",\"atividade_principal\":[{\"code\":").append(json(atividade)).append(",\"text\":\"\"}]}");
        return new Response(200, sb.toString());
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    static String format(String c) {
        return c.substring(0, 2) + "." + c.substring(2, 5) + "." + c.substring(5, 8) + "/" + c.substring(8, 12) + "-" + c.substring(12);
    }

    /** CNPJ check digits (mod 11 with weights 5..2,9..2 and 6..2,9..2). */
    static boolean isValid(String c) {
        if (c.length() != 14 || c.chars().distinct().count() == 1) {
            return false;
        }
        int[] w1 = {5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        int[] w2 = {6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2};
        return digit(c, w1) == c.charAt(12) - '0' && digit(c, w2) == c.charAt(13) - '0';
    }

    private static int digit(String c, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (c.charAt(i) - '0') * weights[i];
        }
        int r = sum % 11;
        return r < 2 ? 0 : 11 - r;
    }
}
