/*
 * Asks the server whether the company document (CNPJ) is authorized for a product and reports the
 * answer to a listener. newInstance stores the request in the arguments, and onCreate starts the
 * inner Task at once with the listener the fragment holds at that moment. Task calls onBegin, runs
 * a GET in the background, and then, on the UI thread, maps the reply's code to onSuccess(true),
 * onSuccess(false) or onError. Denials also set the error title and message in SincUtil, and
 * terminate is called once the task finishes.
 */
package br.com.midatec.sinc.task;

import br.com.midatec.afv.R;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.net.NetWorkUtil;
import br.com.midatec.sinc.model.SincRequest;
import br.com.midatec.sinc.util.SincUtil;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.log.MyLog;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Faz a validação da autorização do produto
 */
public class VerificaAutorizacaoProdutoTask extends TaskFragment {

    /**
     * Identifies this task in every onBegin, onSuccess and onError call made by Task.
     */
    public static final int TASK_ID = 223;
    private static final String ARG_REQUEST = "arg_request";

    private Task mTask;

    /**
     * The request is passed through the arguments Bundle, so it must be Parcelable and is read
     * back in onCreate.
     */
    public static VerificaAutorizacaoProdutoTask newInstance(SincRequest request) {
        VerificaAutorizacaoProdutoTask fragment = new VerificaAutorizacaoProdutoTask();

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
        // False both before onCreate has built the task and once the task is FINISHED.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Task copies the listener reference here, so a later change to the fragment's field, such
        // as the null set in onDetach, does not reach Task's copy.
        mTask = new Task(mListener);
        // A fragment built without newInstance has null arguments, and this line then throws.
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
        // Under AsyncTask rules, a task cancelled here gets onCancelled instead of onPostExecute,
        // so no result callback is made.
        if(mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }

    public class Task extends AsyncTask<SincRequest, Void, JSONObject> {

        /**
         * The base comes from the afv.api.url system property and is read once, when the class
         * loads. The CNPJ and product are appended per request.
         */
        private static final String BASE_URL = System.getProperty("afv.api.url", "http://api.example:8080") + "/wsRouter/customerproduct/isAauthorizedCPbyCnpj";

        private static final String KEY_CODE = "code";
        private static final String KEY_MESSAGE = "message";

        //módulo autorizado
        private static final String CODE_AUTHORIZED = "0044";
        //todos os módulos autorizados, porém, acabaram as licenças disponíveis
        private static final String CODE_AUTHORIZED_BUT_THERE_ARE_NO_LICENCES = "2023";
        //nenhum módulo autorizado
        private static final String CODE_NOT_AUTHORIZED = "0045";
        //retorna este código quando não houver um registro com o respectivo documento
        private static final String CODE_DOES_NOT_EXIST = "0046";
        private static final String CODE_CUSTOMER_NOT_FOUND = "0016";

        private OnTaskListener mListener;
        private Exception mError;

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

            try {

                SincRequest req = request[0];
                // Non-digits are stripped from the CNPJ, so "12.345.678/0001-90" becomes
                // "12345678000190". The product is appended as given.
                String urlString = BASE_URL + "/" + req.getCnpj().replaceAll("[^0-9]","") + "/" + req.getProduto();
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setReadTimeout(11000);
                connection.setConnectTimeout(11000);
                connection.connect();

                // A non-200 reply is read from the error stream, so the server's JSON error body
                // can still be parsed for its code.
                String ret = NetWorkUtil
                        .inputStreamToString(connection.getResponseCode() == HttpURLConnection.HTTP_OK
                                ? connection.getInputStream()
                                : connection.getErrorStream()
                        );
                MyLog.d(ret);
                return new JSONObject(ret);

            } catch (Exception e) {
                // Any failure, whether URL, I/O, timeout or a non-JSON body, becomes this fixed
                // message. The original text is only logged, and the null return sends
                // onPostExecute to onError.
                mError = new ResponseException("Não foi possível verificar autorização do produto.");
                MyLog.e(e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            if(mListener != null) {

                // A null result or a body without "code" falls to the final else branch.
                if(jsonObject != null && jsonObject.has(KEY_CODE)) {

                    try {
                        String code = jsonObject.getString(KEY_CODE);
                        // A reply with "code" but no "message" throws here and is reported through
                        // onError.
                        String message = jsonObject.getString(KEY_MESSAGE);

                        // Running out of licences still counts as authorized for this check.
                        if (CODE_AUTHORIZED.equals(code) || CODE_AUTHORIZED_BUT_THERE_ARE_NO_LICENCES.equals(code)) {
                            mListener.onSuccess(TASK_ID, new Response<>(true, message));
                        } else if (CODE_NOT_AUTHORIZED.equals(code) || CODE_DOES_NOT_EXIST.equals(code) || CODE_CUSTOMER_NOT_FOUND.equals(code)) {
                            SincUtil.mensagemErro = message;

                            //TODO - SE HOUVER ALGUMA ALTERAÇÃO AQUI TAMBÉM DEVE SER ALTERADO NA CLASSE VerificaLicensaTask
                            SincUtil.tituloErro = getString(R.string.erro_autorizacao);

                            mListener.onSuccess(TASK_ID, new Response<>(false, message));
                        } else {
                            mError = new ResponseException(message);
                            mListener.onError(TASK_ID, mError);
                        }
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
