/*
 * Sends locally stored CustomerX trackers to the tracking API. doInBackground loads the grouped
 * trackers, then resolves the client id (looked up by the company CNPJ) and the contact id (looked
 * up by that client id). Each id is taken from GuaSharedRep, or fetched and cached there, and one
 * JSON body is posted per tracker. A tracker is deleted locally only after its POST succeeds, so
 * failed ones are retried on the next run.
 */
package br.com.midatec.afv.customerx;

import br.com.midatec.afv.R;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.StringUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerXSincTask extends BaseRequestTask<Void, Void> {

    private static final String CODIGO_PRODUTO_AFV = "GUA - AFV";

    private String mExternalIdClient;
    private String mExternalIdContact;

    public static CustomerXSincTask newInstance() {
        return new CustomerXSincTask();
    }

    private String buscaExternalIdClient() throws ConnectionNullPointerException, IOException, JSONException {
        // Asks for clients by CNPJ and takes external_id_client from the first array element; an
        // empty array makes get(0) throw a JSONException, which doInBackground reports as a sync
        // error.
        String urlStr = CustomerXInfo.URL_CLIENT.replace(CustomerXInfo.PARAM_CPF_CNPJ, Param.getParam().getCnpj());

        ResultRequest request = executeRequest(get(urlStr));

        if (!request.isSuccess || StringUtils.isNullOrEmpty(request.body)) {
            return null;
        }

        JSONArray jsonArray = new JSONArray(request.body);
        JSONObject jsonResult = (JSONObject) jsonArray.get(0);

        return (String) jsonResult.get("external_id_client");
    }

    /**
     * Needs mExternalIdClient already resolved, since it fills the client placeholder;
     * doInBackground resolves the client first.
     */
    private String buscaExternalIdContact() throws ConnectionNullPointerException, IOException, JSONException {
        String urlStr = CustomerXInfo.URL_CONTACT.replace(CustomerXInfo.PARAM_ID_CLIENT, mExternalIdClient);

        ResultRequest request = executeRequest(get(urlStr));

        if (!request.isSuccess || StringUtils.isNullOrEmpty(request.body)) {
            return null;
        }

        JSONObject jsonResult = new JSONObject(request.body);

        return (String) jsonResult.get("external_id_contact");
    }

    private HttpURLConnection get(String urlStr) throws IOException {
        HttpURLConnection urlConnection = getHttpURLConnection(new URL(urlStr));
        // GET lookups authenticate with the Authorization header, while post sends the key and
        // credential headers instead.
        urlConnection.setRequestProperty("Authorization", CustomerXInfo.AUTHORIZATION);
        urlConnection.setRequestMethod("GET");
        return urlConnection;
    }

    private HttpURLConnection getHttpURLConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        // Read and connect timeouts are 11 seconds each, shared by GET and POST.
        urlConnection.setReadTimeout(11000);
        urlConnection.setConnectTimeout(11000);
        urlConnection.setRequestProperty("Content-Type", "application/json");
        return urlConnection;
    }

    private String bindJson(CustomerXTracker entity) throws JSONException {
        JSONObject jsonMain = new JSONObject();
        jsonMain.put("amount", entity.getAmount());
        jsonMain.put("mapping_id", entity.getIdentifier().getId());
        jsonMain.put("date_tracking", entity.getDate());
        // The product id is fixed, and the client and contact ids come from the fields resolved in
        // doInBackground, so bindJson must run after that resolution.
        jsonMain.put("external_id_product", CODIGO_PRODUTO_AFV);
        jsonMain.put("external_id_client", mExternalIdClient);
        jsonMain.put("external_id_contact", mExternalIdContact);

        return jsonMain.toString();
    }

    /**
     * Returns null when writing the body fails, after logging and disconnecting.
     */
    private HttpURLConnection post(CustomerXTracker entity) throws IOException, JSONException {
        HttpURLConnection urlConnection = getHttpURLConnection(new URL(CustomerXInfo.URL_TRACKING));
        urlConnection.setRequestProperty("key", CustomerXInfo.KEY);
        urlConnection.setRequestProperty("credential", CustomerXInfo.CREDENTIAL);
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        String output = bindJson(entity);
        try {
            DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
            printout.writeBytes(output);
            printout.flush();
            printout.close();
        } catch (Exception e) {
            logError(e.getMessage(), e);
            urlConnection.disconnect();
            return null;
        }
        return urlConnection;
    }

    @Override
    public Void doInBackground(Void param) {
        try {
            progress(R.string.sinc_tracker);

            List<CustomerXTracker> trackables = CustomerXRep.getInstance().getAll();

            if (trackables != null && !trackables.isEmpty()) {

                mExternalIdClient = GuaSharedRep.getInstance().getExternalIdClient();
                mExternalIdContact = GuaSharedRep.getInstance().getExternalIdContact();

                // An id missing from shared preferences is fetched once and stored, so later runs
                // skip the lookup; an empty answer stops the sync through the catch block below.
                if (StringUtils.isNullOrEmpty(mExternalIdClient)) {
                    mExternalIdClient = buscaExternalIdClient();

                    if (StringUtils.isNullOrEmpty(mExternalIdClient)) {
                        progress("Erro ao buscar o id da empresa.");

                        throw new Exception();
                    }

                    GuaSharedRep.getInstance().putExternalIdClient(mExternalIdClient);
                }

                if (StringUtils.isNullOrEmpty(mExternalIdContact)) {
                    mExternalIdContact = buscaExternalIdContact();

                    if (StringUtils.isNullOrEmpty(mExternalIdContact)) {
                        progress("Erro ao buscar o id do contato da empresa.");

                        throw new Exception();
                    }

                    GuaSharedRep.getInstance().putExternalIdContact(mExternalIdContact);
                }

                // Trackers are posted one by one; a failed POST leaves its rows in the table and
                // the loop continues with the next tracker.
                for (CustomerXTracker trackable : trackables) {
                    ResultRequest request = executeRequest(post(trackable));

                    if (request.isSuccess) {
                        CustomerXRep.getInstance().delete(trackable);
                    }
                }
            }

            progress(R.string.sinc_tracker_sucess);

        } catch (Exception ex) {
            GeradorLog.InsereLog1(null, "CustomerXSincTask", ex);

            progress(R.string.sinc_tracker_erro);

            return null;

        } finally {
            // Runs on every path, success or error, publishing an empty progress after the final
            // message.
            publishProgress(new Progress(0, ""));
        }

        return null;
    }
}
