/*
 * Constants for the CustomerX REST calls: credentials sent as headers, and URL templates built on
 * base URLs that system properties can override, with local defaults.
 */
package br.com.midatec.afv.customerx;

public interface CustomerXInfo {
    String KEY = "YOUR_CUSTOMERX_KEY";
    String CREDENTIAL = "YOUR_CUSTOMERX_CREDENTIAL";

    String AUTHORIZATION = "YOUR_CUSTOMERX_AUTHORIZATION";
    String BASE_URL_API = System.getProperty("afv.url.customerx.api", "http://127.0.0.1:8703/api/v1");
    String BASE_URL_TRACKING = System.getProperty("afv.url.customerx.tracking", "http://127.0.0.1:8703/api/v1");
    /**
     * Placeholders that CustomerXSincTask replaces with String.replace before each GET.
     */
    String PARAM_CPF_CNPJ = ":cpf_cnpj";
    String PARAM_ID_CLIENT = ":id_client";
    String URL_CLIENT = BASE_URL_API + "/clients?cnpj_cpf=" + PARAM_CPF_CNPJ;
    String URL_CONTACT = BASE_URL_API + "/contacts/find?external_id_client=" + PARAM_ID_CLIENT + "&is_principal=true";
    String URL_TRACKING = BASE_URL_TRACKING + "/trackings";
}
