/*
 * Builds the quote link and the B2B order endpoint URLs from the afv.url.quotes system property,
 * which defaults to a local address. The quote link goes to the front end's hash route, while the
 * order URLs use port 7000 and the /b2b path. The company, seller and preposto segments come from
 * the stored Param unless the caller passes them in.
 */
package br.com.midatec.afv.pedido.modulos.b2b;

import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.StringUtils;

public abstract class OrderUrls {

    /**
     * Both prefixes are read once, when the class is initialised, so a later change to the
     * property has no effect.
     */
    private static String QUOTE_URL = System.getProperty("afv.url.quotes", "http://127.0.0.1") + "/#";

    private static String BASE_URL = System.getProperty("afv.url.quotes", "http://127.0.0.1") + ":7000/b2b";

    public static String buildQuoteLink(String numeroPedido) {
        // Gives base/#/cnpj/seller/preposto/order with each segment filtered; the preposto is
        // turned into text with String.valueOf before filtering.
        String url = String.format("%s/%s/%s/%s/%s",
                QUOTE_URL,
                StringUtils.justAlphanumeric(Param.getParam().getCnpj()),
                StringUtils.justNumbers(Param.getParam().getCodigoVendedor()),
                StringUtils.justNumbers(String.valueOf(Param.getParam().getPreposto())),
                StringUtils.justAlphanumeric(numeroPedido));
        return url;
    }

    public static String companyOrderLookupUrl(String providerCnpj, String providerCode, String providerPreposto) {
        // Unlike companyOrderUrl, providerCode and providerPreposto are inserted unfiltered, and
        // limit=1 is appended as a query parameter.
        String url = String.format("%s/order/company/%s/%s/%s?limit=1",
                BASE_URL,
                StringUtils.justAlphanumeric(providerCnpj),
                providerCode,
                providerPreposto);
        return url;
    }

    public static String customerOrderUrl(String providerCnpj, String providerCode, String providerPreposto, String customerCnpj) {
        String url = String.format("%s/order/customer/%s/%s/%s/%s",
                BASE_URL,
                StringUtils.justAlphanumeric(providerCnpj),
                providerCode,
                providerPreposto,
                StringUtils.justAlphanumeric(customerCnpj));
        return url;
    }

    public static String companyOrderUrl(String numeroPedido) {
        // The order number is inserted as given, without filtering.
        String url = String.format("%s/order/company/%s/%s/%s/%s",
                BASE_URL,
                StringUtils.justAlphanumeric(Param.getParam().getCnpj()),
                StringUtils.justNumbers(Param.getParam().getCodigoVendedor()),
                StringUtils.justNumbers(String.valueOf(Param.getParam().getPreposto())),
                numeroPedido);
        return url;
    }
}
