/*
 * Sends the device and user data to the server's device verification endpoint and updates local
 * sync state from the JSON reply. onCreate starts the inner Task, and its doInBackground builds
 * the body with getPostStr, POSTs it and parses the reply. On the UI thread, onPostExecute then
 * acts on that reply. When "active" is true, it records the last access date, the first release
 * number, the module list and the current time in GuaSharedRep, then reports success true. When
 * "active" is false, it reports false and, if "tnt" is true, has SincRep delete its parameters.
 * Both outcomes set the shared error title in SincUtil.
 */
package br.com.midatec.sinc.task;

import br.com.midatec.afv.R;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.net.NetWorkUtil;
import br.com.midatec.sinc.model.Module;
import br.com.midatec.sinc.model.SincRequest;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.sinc.persistence.SincRep;
import br.com.midatec.sinc.util.SincUtil;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.log.MyLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faz a validação da licença para sincronia
 */
public class VerificaLicensaTask extends TaskFragment {

    /**
     * Identifies this task in every listener callback made by Task.
     */
    public static final int TASK_ID = 222;
    private static final String ARG_REQUEST = "arg_request";
    private static final int MODULOS_RASTREAMENTO_ID = 1;

    private Task mTask;

    public static VerificaLicensaTask newInstance(SincRequest request) {
        VerificaLicensaTask fragment = new VerificaLicensaTask();

        Bundle args = new Bundle();
        args.putParcelable(ARG_REQUEST, request);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void cancel() {
        if(isRunning()) mTask.cancel(true);
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Task copies the fragment's current listener, so clearing the fragment's field in
        // onDetach does not change Task's reference.
        mTask = new Task(mListener);
        mTask.execute((SincRequest) getArguments().get(ARG_REQUEST));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task cancelled here skips onPostExecute, as AsyncTask rules require, so no sync state
        // is written.
        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }

    public class Task extends AsyncTask<SincRequest, Void, JSONObject> {

        /**
         * Read once, at class load, from the afv.api.url system property.
         */
        private static final String myUrl = System.getProperty("afv.api.url", "http://api.example:8080") + "/wsRouter/device/verifyDevice";
        private static final String KEY_ATIVO = "active";
        private static final String KEY_MSG = "msg";
        private static final String KEY_NOTES = "note";
        private static final String KEY_ACTIVE = "active";
        private static final String KEY_TNT = "tnt";
        private static final String KEY_CNPJ = "cnpj";
        private static final String KEY_MODULOS = "modules";

        private static final String KEY_VERSAO = "versions";
        private static final String KEY_RELEASE = "release";

        private static final String KEY_MODULO_ID = "id";

        private static final String KEY_NOME = "name";
        private static final String KEY_ANDROID_ID = "androidId";
        private static final String KEY_DEVICE = "deviceModel";
        private static final String KEY_EMAIL = "email";
        private static final String KEY_PRODUTO = "productCode";
        private static final String KEY_PREPOSTO = "agentNumber";
        private static final String KEY_TELEFONE = "telephone";
        private static final String KEY_REPRESENTANTE = "representativeNumber";
        private static final String KEY_TOKEN = "token";
        private static final String KEY_VERSION_CODE = "version";
        private static final String KEY_ISUPTODATE = "isUpToDate";
        private static final String KEY_SMART = "lastAccess";
        private static final String KEY_TABLET = "lastAccess";
        private static final String KEY_LAST_ACCESS = "lastAccess";
        private static final String KEY_LAST_ACCESS_WITH_TIME = "lastAccessWithTime";

        private static final String KEY_STATUS = "status";
        private static final String KEY_TIME_ZONE_ID = "timeZoneId";

        private String dataSincronia;
        private String version;
        private String versaoSmart;
        private String versaoTablet;
        private boolean moduloRastreamento = false;

        private OnTaskListener mListener;
        private Exception mError;

        /**
         * Each request value goes under its own key. Under org.json rules, putting null removes
         * the name, so a null getter leaves that key out of the body.
         */
        private String getPostStr(SincRequest syncRequestModel) throws JSONException {
            JSONObject parametros = new JSONObject();

            parametros.put(KEY_CNPJ, syncRequestModel.getCnpj());
            parametros.put(KEY_ANDROID_ID, syncRequestModel.getAndroidId());
            parametros.put(KEY_DEVICE, syncRequestModel.getDevice());
            parametros.put(KEY_EMAIL, syncRequestModel.getEmail());
            parametros.put(KEY_NOME, syncRequestModel.getNome());
            parametros.put(KEY_PRODUTO, syncRequestModel.getProduto());
            parametros.put(KEY_PREPOSTO, syncRequestModel.getPreposto());
            parametros.put(KEY_TELEFONE, syncRequestModel.getTelefone());
            parametros.put(KEY_REPRESENTANTE, syncRequestModel.getRepresentante());
            parametros.put(KEY_TOKEN, syncRequestModel.getToken());
            parametros.put(KEY_VERSION_CODE, syncRequestModel.getVersionCode());
            parametros.put(KEY_TIME_ZONE_ID, syncRequestModel.getTimeZoneId());

            return parametros.toString();
        }

        public Task(OnTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mListener != null) mListener.onBegin(TASK_ID);
        }

        @Override
        protected JSONObject doInBackground(SincRequest... request) {
            String ret;
            DataOutputStream printout = null;

            try {
                URL url = new URL(myUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Output must be enabled before connect for the request body to be written.
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setReadTimeout(11000);
                connection.setConnectTimeout(11000);
                connection.connect();

                // The body is built after connect, and a JSONException from getPostStr is caught
                // with the network errors below.
                String str = getPostStr(request[0]);

                printout = new DataOutputStream(connection.getOutputStream());
                printout.writeBytes(str);
                printout.flush();

                // getResponseCode completes the request. A non-200 reply is read from the error
                // stream so its JSON can still be parsed.
                ret = NetWorkUtil.inputStreamToString(
                        connection.getResponseCode() == HttpURLConnection.HTTP_OK
                                ? connection.getInputStream() : connection.getErrorStream());

                MyLog.d(ret);

                return new JSONObject(ret);

            } catch (Exception e) {
                // Every failure is replaced by this fixed message, and the original text is only
                // logged.
                mError = new ResponseException("Não foi possível verificar permissão para sincronização com servidores.");
                MyLog.e(e.getMessage());
            } finally {
                try {
                    // The body stream is closed on every path. A failure to close is only printed
                    // and does not change the result.
                    if(printout != null) printout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if(mListener != null) {

                // A null result or a reply with no "status" key goes to onError with mError.
                if(jsonObject != null && jsonObject.has(KEY_STATUS)) {

                    try {
                        // Both "note" and "msg" are added in that order. For example, note "A"
                        // with msg "B" gives "AB". Because isNull is true for absent keys as well
                        // as JSON null, either part can be skipped.
                        String msg = "";

                        if(!jsonObject.isNull(KEY_NOTES))
                            msg = jsonObject.getString(KEY_NOTES);

                        //TODO verificar se has necessário
                        if(!jsonObject.isNull(KEY_MSG))
                            msg += jsonObject.getString(KEY_MSG);

                        // A missing "active" key throws JSONException, which is reported through
                        // onError.
                        if (jsonObject.getBoolean(KEY_ATIVO)) {
                            // The date with time is preferred. If neither key exists, getString
                            // throws and onError is called.
                            if(jsonObject.has(KEY_LAST_ACCESS_WITH_TIME)) {
                                dataSincronia = jsonObject.getString(KEY_LAST_ACCESS_WITH_TIME);
                            } else {
                                dataSincronia = jsonObject.getString(KEY_LAST_ACCESS);
                            }

                            // The "versions" array is required when active. Only the first entry's
                            // release is stored, and an empty array leaves the stored version code
                            // unchanged.
                            JSONArray versao = jsonObject.getJSONArray(KEY_VERSAO);
                            if(versao.length() > 0) {
                                int ver = versao.getJSONObject(0).getInt(KEY_RELEASE);
                                GuaSharedRep.getInstance().putVersionCode(ver);
                            }

                            if (jsonObject.has(KEY_MODULOS)) {

                                // The anonymous TypeToken subclass keeps the generic type, so Gson
                                // builds an ArrayList of Module. The indent argument to toString
                                // only affects formatting.
                                Type listType = new TypeToken<ArrayList<Module>>(){}.getType();
                                List<Module> yourList = new Gson().fromJson(jsonObject.getJSONArray(KEY_MODULOS).toString(1), listType);
                                GuaSharedRep.getInstance().putModules(yourList);
                            }

                            // An empty message leaves any earlier SincUtil.mensagemErro in place.
                            if(!msg.isEmpty())
                                SincUtil.mensagemErro = msg;

                            // The last sync is stamped with the device's current time from
                            // DataUtil, not with the server's date.
                            GuaSharedRep.getInstance().putLastSinc(DataUtil.formatNow());
                            mListener.onSuccess(TASK_ID, new Response<>(true, msg));
                        } else {
                            // The listener is told before the "tnt" check runs. If "tnt" is
                            // missing, getBoolean throws after onSuccess has already run, so
                            // onError follows.
                            mListener.onSuccess(TASK_ID, new Response<>(false, msg));

                            //TODO - SE HOUVER ALGUMA ALTERAÇÃO AQUI TAMBÉM DEVE SER ALTERADO NA CLASSE VerificaAutorizacaoProdutoTask
                            if(jsonObject.getBoolean(KEY_TNT)) {
                                SincRep.getInstance(getContext()).apagaParametros();
                            }
                        }

                        // Set after both active and inactive replies, but skipped when a
                        // JSONException was thrown above.
                        SincUtil.tituloErro = getString(R.string.erro_autorizacao);

                    } catch (JSONException e) {
                        mListener.onError(TASK_ID, e);
                    }
                } else {
                    mListener.onError(TASK_ID, mError);
                }
            }
            // Runs after every result, whether or not a listener is attached.
            terminate();
        }
    }
}
