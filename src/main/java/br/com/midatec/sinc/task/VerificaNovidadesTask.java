/*
 * Checks a blog's news category for a post newer than the last one seen and returns TRUE only when
 * one is found. doInBackground publishes progress text and requests the single newest post. It
 * then lets ResultRequest read the status and body, and maps the body with Gson to Page ids. The
 * first id is compared with the one stored in GuaSharedRep and saved if it differs. Errors and any
 * status other than 200 give FALSE.
 */
package br.com.midatec.sinc.task;

import br.com.midatec.afv.R;
import android.os.Bundle;

import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.net.NetWorkUtil;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.log.MyLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>
 * Tarefa para verificar se existem atualizações no blog
 * </p>
 */
public class VerificaNovidadesTask extends SingleAsynchronous<Void, Boolean> {

    /**
     * One Gson instance is reused for parsing within this task.
     */
    private Gson gson = new GsonBuilder().create();

    /**
     * The constructor itself reads the reply. A 200 keeps the body and sets isSuccess. A 400
     * leaves an empty body with isSuccess false and does not throw. Any other status throws an
     * IOException carrying the error body text, or an empty string if there is none.
     */
    class ResultRequest {
        int code;
        boolean isSuccess;
        String body;

        ResultRequest(HttpURLConnection connection) throws IOException {
            // connect was not called, so getResponseCode sends the request and waits for the
            // reply.
            this.code = connection.getResponseCode();
            this.isSuccess = false;
            this.body = "";

            switch (code) {
                case HttpURLConnection.HTTP_OK :
                    this.body = NetWorkUtil.inputStreamToString(connection.getInputStream());
                    this.isSuccess = true;
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    break;
                default:
                    InputStream errorStream = connection.getErrorStream();
                    String msg = errorStream != null ? NetWorkUtil.inputStreamToString(errorStream) : "";
                    // This is caught in doInBackground, logged, and turned into a FALSE result.
                    throw new IOException(msg);
            }
        }
    }

    private ResultRequest executeRequest(HttpURLConnection connection) throws IOException {
        return new ResultRequest(connection);
    }

    private void logError(Exception e) {
        MyLog.e(e.getMessage(), e);
    }

    public static VerificaNovidadesTask newInstance() {

        Bundle args = new Bundle();

        VerificaNovidadesTask fragment = new VerificaNovidadesTask();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Only the post's "id" is mapped, and Gson ignores all other fields.
     */
    class Page {
        @SerializedName(value = "id")
        int id;
    }

    private void progress(int resId) {
        publishProgress(new Progress(0, getString(resId)));
    }

    @Override
    public Boolean doInBackground(Void aArgs) {

        try {
            progress(R.string.dialog_msg_verificando_novidades);
            // per_page=1 limits the reply to the newest post, so at most one id is compared.
            URL url = new URL(System.getProperty("afv.novidades.url", "https://blog.example") + "/category/novidades/wp-json/wp/v2/posts?per_page=1");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(11000);
            connection.setConnectTimeout(11000);
            ResultRequest result = executeRequest(connection);
            if (result.isSuccess) {
                // the newest post is news once: its id is kept as the last one seen
                Page[] posts = gson.fromJson(result.body, Page[].class);
                // Any different id counts as news, not only a larger one. For example, with 120
                // stored and 118 returned, the result is TRUE and 118 is stored. An empty array
                // gives FALSE.
                if (posts.length > 0 && posts[0].id != GuaSharedRep.getInstance().getLastNovidadeId()) {
                    GuaSharedRep.getInstance().putNovidadeId(posts[0].id);
                    return Boolean.TRUE;
                }
            }
        } catch (Exception e) {
            logError(e);
        } finally {
            progress(R.string.dialog_msg_verificando_novidades_finalizado);
            // Runs on every path, including the TRUE return. It shows the finished message and
            // then clears the text with an empty progress.
            publishProgress(new Progress(0, ""));
        }

        return Boolean.FALSE;
    }
}
