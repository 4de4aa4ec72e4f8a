/*
 * Looks up a company by CNPJ over HTTP and turns the JSON reply into a Cliente, reporting progress
 * to the fragment's listener. newInstance stores the CNPJ in the fragment arguments and onCreate
 * starts a TaskClient with it. The AsyncTask calls onBegin on the main thread and does the
 * request, parsing, municipio lookup and optional geocoding in doInBackground. In onPostExecute,
 * if a listener is still set, it calls onSuccess or onError followed by terminate. onDestroy
 * cancels a running task, onDetach clears the listener, and every callback carries TASK_ID.
 */
package br.com.midatec.afv.cliente;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.mapa.LocationUtil;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.MunicipioRep;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task da camada de negocio para buscar os dados do cliente na internet
 */
public class BuscaDadosClienteTask extends TaskFragment {

    public static final int TASK_ID = 1;
    private static final String EXTRA_REQUEST = "extra_request";

    /**
     * Milliseconds, applied to both the connect and the read timeout.
     */
    private static final int TIMEOUT = 3000;

    private TaskClient mTask;

    /**
     * Construtor default
     */
    public BuscaDadosClienteTask() {
    }

    /**
     * Cria e inicializa uma nova instancia da task
     *
     * @param request CNPJ a consultar
     * @return Instancia criada e inicializada
     */
    public static BuscaDadosClienteTask newInstance(String request) {
        BuscaDadosClienteTask task = new BuscaDadosClienteTask();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_REQUEST, request);
        task.setArguments(arguments);
        return task;
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create and execute the background task.
        mTask = new TaskClient(mListener);
        // The CNPJ comes from the arguments set by newInstance; without them getArguments()
        // returns null.
        mTask.execute(getArguments().getString(EXTRA_REQUEST));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If we're being destroyed and the task has not finished,
        // cancel it.
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            // For a cancelled task AsyncTask skips onPostExecute, so neither onSuccess nor onError
            // fires.
            mTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // onPostExecute returns early when this is null, so a detached fragment receives no result
        // and terminate is not called.
        mListener = null;
    }

    /**
     * TaskClient has no listener field of its own: mListener is the enclosing fragment's field, so
     * clearing it in onDetach also silences a running task.
     */
    private class TaskClient extends AsyncTask<String, Void, Cliente> {

        /**
         * Written in doInBackground when anything throws, and read in onPostExecute, which
         * AsyncTask runs after it.
         */
        private Exception mError;

        public TaskClient(OnTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected Cliente doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                String cnpj = params[0];
                // The base URL comes from the afv.url.cnpj system property, falling back to a
                // built-in default, and the CNPJ is appended to it as is, without encoding.
                URL url = new URL(System.getProperty("afv.url.cnpj", "http://127.0.0.1:8701/v1/cnpj/") + cnpj);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setReadTimeout(TIMEOUT);
                conn.setConnectTimeout(TIMEOUT);
                conn.connect();

                final int responseCode = conn.getResponseCode();
                InputStream inputStream;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();

                } else {
                    // A non-200 reply is read from the error stream and parsed the same way, so a
                    // JSON error body still reaches createClient's status check.
                    inputStream = conn.getErrorStream();
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    return createClient(getStringResponse(br));
                } finally {
                    br.close();
                }
            } catch (Exception e) {
                // The error is kept and reported through onError on the main thread.
                mError = e;
                // Network and parsing failures, missing fields and anything thrown while geocoding
                // all end here, giving a null result that onPostExecute turns into onError.
                MyLog.e(e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        /**
         * Runs on the background thread, so the municipio database lookup and the geocoding stay
         * off the main thread.
         */
        private Cliente createClient(String response) {
            JsonParser parser = new JsonParser();
            JsonObject jsonObject = parser.parse(response).getAsJsonObject();
            Cliente retorno = new Cliente();
            // An error status throws, and doInBackground reports that through onError.
            if (jsonObject.has("status") && jsonObject.get("status").getAsString().equals("ERROR")) {
                throw new IllegalStateException("CNPJ lookup returned status ERROR");
            }
            retorno.setComplemento(getString(jsonObject, "complemento"));
            retorno.setRazaoSocial(getString(jsonObject, "nome"));
            // The municipio is resolved from the reply's municipio and uf fields.
            retorno.setMunicipio(MunicipioRep.getInstance(getContext())
                    .getMunicipio(getString(jsonObject, "municipio"), getString(jsonObject, "uf")));
            retorno.setTelefone(getString(jsonObject, "telefone"));
            retorno.setEmail(getString(jsonObject, "email"));
            retorno.setBairro(getString(jsonObject, "bairro"));
            retorno.setEndereco(getString(jsonObject, "logradouro"));
            retorno.setNumero(getString(jsonObject, "numero"));
            retorno.setCep(getString(jsonObject, "cep"));
            retorno.setDataFundacao(DataUtil.brToDate(getString(jsonObject, "abertura")));
            retorno.setCgccpf(getString(jsonObject, "cnpj"));
            retorno.setNomeFantasia(getString(jsonObject, "fantasia"));
            // The CNAE is the code of the first entry of atividade_principal; a missing or empty
            // array throws and the whole lookup fails.
            String cnaeCodigo = jsonObject.getAsJsonArray("atividade_principal").get(0).getAsJsonObject().get("code").getAsString();
            retorno.setcNAE(cnaeCodigo);
            if (Param.getParam().isUtilizaLocalizacao()) {
                String endereco = getCompleteAddress(retorno).trim();
                // This happens only when the last piece itself ends in a comma, e.g. a CEP given
                // as "13000-000,"; that final character is swapped for a space.
                if (endereco.charAt(endereco.length() - 1) == ',') {
                    endereco = StringUtils.replaceAtPosition(endereco, endereco.length() - 1, ' ');
                }
                LatLng latLng = LocationUtil.getLocationFromAddress(getContext(), endereco);

                // A null means no location was found, and latitude and longitude stay unset.
                if (latLng != null) {
                    retorno.setLatitude(latLng.latitude);
                    retorno.setLongitude(latLng.longitude);
                }
            }

            return retorno;
        }

        /**
         * Joins the non-blank parts in the order street, number, district, city with state, CEP,
         * separated by ", ": street "Rua A", number "10", district "Centro", city "Campinas",
         * state "SP" and CEP "13000-000" give "Rua A, 10, Centro, Campinas - SP, 13000-000".
         */
        private String getCompleteAddress(Cliente cliente) {
            StringBuilder stringBuilder = new StringBuilder();
            if (cliente.getEndereco() != null && !cliente.getEndereco().trim().isEmpty()) {
                stringBuilder.append(cliente.getEndereco().trim());
            }

            if (cliente.getNumero() != null && !cliente.getNumero().trim().isEmpty()) {
                appendWithComma(stringBuilder, cliente.getNumero().trim());
            }

            if (cliente.getBairro() != null && !cliente.getBairro().trim().isEmpty()) {
                appendWithComma(stringBuilder, cliente.getBairro().trim());
            }

            // The state is joined to the city with " - "; with no municipio or city, the state
            // alone becomes the piece.
            if (cliente.getMunicipio() != null && cliente.getMunicipio().getCidade() != null) {
                String cidade = cliente.getMunicipio().getCidade().trim();
                if (cliente.getEstado() != null && !cliente.getEstado().trim().isEmpty()) {
                    cidade += " - " + cliente.getEstado().trim();
                }
                appendWithComma(stringBuilder, cidade);
            } else {
                if (cliente.getEstado() != null && !cliente.getEstado().trim().isEmpty()) {
                    appendWithComma(stringBuilder, cliente.getEstado().trim());
                }
            }

            if (cliente.getCep() != null && !cliente.getCep().trim().isEmpty()) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(", ");
                }
                stringBuilder.append(cliente.getCep().trim());
            }

            return stringBuilder.toString();
        }

        /**
         * Adds the ", " separator only when something is already in the builder, so the result
         * never starts with a comma.
         */
        private void appendWithComma(StringBuilder stringBuilder, String s) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(", ");
                stringBuilder.append(s);
            } else {
                stringBuilder.append(s);
            }
        }

        private String getString(JsonObject jsonObject, String key) {
            // toString gives the element's JSON text, so the quotes around a string are stripped
            // along with any quote inside it: "Centro" becomes Centro, a number keeps its digits,
            // a JSON null becomes the text null, and a missing key throws.
            return jsonObject.get(key).toString().replace("\"", "");
        }

        private String getStringResponse(BufferedReader bufferedReader) {
            StringBuilder publicStringBuilder = new StringBuilder();
            String line = null;
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    publicStringBuilder.append(line).append("\n");
                }
            } catch (IOException e) {
                // A read failure is logged and rethrown, so a partial body is never parsed.
                MyLog.e(e.getMessage());
                e.printStackTrace();
                // Wrapped as IllegalStateException, it reaches doInBackground's catch and becomes
                // mError.
                throw new IllegalStateException(e);
            }
            return publicStringBuilder.toString();
        }

        @Override
        protected void onPostExecute(Cliente retorno) {
            super.onPostExecute(retorno);
            if (mListener == null) {
                return;
            }
            // A null result comes from an exception, reported through onError. terminate runs in
            // both cases.
            if (retorno != null) {
                mListener.onSuccess(TASK_ID, retorno);
            } else if (mError != null) {
                mListener.onError(TASK_ID, mError);
            }
            terminate();
        }
    }
}
