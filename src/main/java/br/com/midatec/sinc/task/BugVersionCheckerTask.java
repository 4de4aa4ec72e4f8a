/*
 * Asks a monitoring endpoint in the background which app version has a known bug and which version
 * fixes it, and passes the answer to the listener under TASK_ID. Constructing the fragment starts
 * the request at once. The inner task does the HTTP GET, and the outer helpers turn the body into
 * an InternalUpdateResponse. Any failure, such as a non-200 status or a malformed body, ends as a
 * null result that the listener never receives.
 */
package br.com.midatec.sinc.task;

import android.util.Log;

import br.com.midatec.sinc.util.InternalUpdateResponse;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.log.MyLog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class BugVersionCheckerTask extends TaskFragment {

    public static final int TASK_ID = 3434;

    /**
     * The endpoint comes from the afv.monitor.url system property and falls back to the built-in
     * default when that property is unset.
     */
    private final String mUrl = System.getProperty("afv.monitor.url", "https://monitor.example:7000/monitor");

    private BugVersionTask mTask;

    /**
     * The request starts as soon as the fragment is constructed, so newInstance is all a caller
     * needs.
     */
    public BugVersionCheckerTask() {
        mTask = new BugVersionTask(mListener);
        mTask.execute();
    }

    private class BugVersionTask extends AsyncTask<Void, Void, InternalUpdateResponse> {

        public BugVersionTask(OnTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected InternalUpdateResponse doInBackground(Void... voids) {
            HttpURLConnection urlConnection = null;
            BufferedReader isr = null;
            try {

                URL url = new URL(mUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Both timeouts are three seconds, so an unreachable monitor fails quickly and
                // yields null.
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(3000);

                urlConnection.setRequestProperty("Content-Type", "application/json");

                urlConnection.setDoInput(true);
                urlConnection.connect();

                // only a successful response is read; otherwise there is nothing to parse
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    isr = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                }

                // isr is still null for any non-200 status, and getResponse turns that into a null
                // result.
                return getResponse(isr);
            } catch (Exception e) {
                // Parsing errors thrown from getResponse also end up here, so a malformed body
                // gives null instead of crashing the task.
                Log.i("BUG VERSION: ", String.valueOf(e.getMessage()));
                return null;
            } finally {
                if (isr != null) {
                    try {
                        isr.close();
                    } catch (IOException ignored) {
                    }
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }

        @Override
        protected void onPostExecute(InternalUpdateResponse response) {
            super.onPostExecute(response);

            // A null response means the check failed, so the listener is not notified, but
            // terminate still runs.
            if ((mListener != null) && (response != null))
                mListener.onSuccess(TASK_ID, response);

            terminate();
        }
    }


    private InternalUpdateResponse getResponse(BufferedReader bufferedReader) {
        if (bufferedReader == null)
            return null;

        String jsonStr = getStringResponse(bufferedReader);

        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(jsonStr).getAsJsonObject();

        InternalUpdateResponse result = new InternalUpdateResponse();
        result.setVersaoBug(getString(jsonObject, "versao_bug"));
        result.setVersaoFixed(getString(jsonObject, "versao_fixed"));
        result.setVersaoObs(getString(jsonObject, "versao_obs"));

        return result;
    }

    private String getString(JsonObject jsonObject, String name) {
        // An explicit JSON null becomes a Java null rather than the text "null".
        return jsonObject.get(name).isJsonNull() ? null : jsonObject.get(name).getAsString();
    }

    private String getStringResponse(BufferedReader responseReader) {
        StringBuilder requestReport = new StringBuilder();

        String line;
        try {
            // Each line is kept with a newline appended, and an IOException partway through
            // returns the text read so far.
            while ((line = responseReader.readLine()) != null) {
                requestReport.append(line).append("\n");
            }
        } catch (IOException e) {
            MyLog.e(e.getMessage());
            e.printStackTrace();
        }
        return requestReport.toString();
    }

    public static BugVersionCheckerTask newInstance() {
        return new BugVersionCheckerTask();
    }

}
