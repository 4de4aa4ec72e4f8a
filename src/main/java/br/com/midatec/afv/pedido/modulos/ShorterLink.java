/*
 * Asks a URL-shortening service, at the address in system property afv.url.shortener or a local
 * default, for a short form of a link. The long link goes both in the query string and in a JSON
 * POST body, and the short link is read from the shorturl field of the JSON reply. Any failure
 * along the way, from a rejected request to an exception, yields the long link unchanged, so
 * callers always get a usable link back.
 */
package br.com.midatec.afv.pedido.modulos;

import android.util.Pair;

import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.util.log.MyLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ShorterLink {

    public static String shorten(String longLink) {
        try {
            Link link = new Link(longLink);
            // The long link is URL-encoded as a query parameter, so "#", "&" and other
            // separators stay inside it instead of cutting the link off or splitting it.
            URL url = new URL(System.getProperty("afv.url.shortener", "http://127.0.0.1:8702/yourls-api.php") + "?signature=YOUR_SIGNATURE&action=shorturl&format=json&url=" + URLEncoder.encode(longLink, "UTF-8"));

            // No extra header is passed, so the request carries only Content-Type; the status and
            // body are then taken from the returned connection through ResultRequest.
            HttpURLConnection connection = post(url, link, null);
            BaseRequestTask.ResultRequest resultRequest = new BaseRequestTask.ResultRequest(connection);
            if (resultRequest.isSuccess) {
                Gson gson = new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .serializeNulls()
                        .create();
                // Only the "shorturl" field is read. A reply without it, or an empty body,
                // falls through to returning longLink.
                Link obj = gson.fromJson(resultRequest.body, Link.class);
                if (obj != null && obj.shortenLink != null) {
                    return obj.shortenLink;
                }
            }
        } catch (Exception e) {
            // Every exception in the steps above is only logged, so control still reaches the
            // fallback return below.
            MyLog.e("Erro ao encurtar link.", e);
        }
        return longLink;
    }

    /**
     * Opens and configures a POST connection and writes link as its JSON body without reading the
     * response. If writing the body fails, the writer is closed, the connection is dropped and
     * null is returned instead of throwing.
     */
    private static HttpURLConnection post(URL url, Link link, Pair<String, String> headerExtra) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Content-Type", "application/json");
        if (headerExtra != null) {
            connection.setRequestProperty(headerExtra.first, headerExtra.second);
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Both waits are capped at 11000 ms, so a stalled service costs about 11 s to connect plus
        // up to 11 s per read.
        connection.setConnectTimeout(11000);
        connection.setReadTimeout(11000);

        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                .serializeNulls()
                .create();
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(gson.toJson(link, Link.class));
            writer.flush();
            writer.close();
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
            connection.disconnect();
            connection = null;
        }
        return connection;
    }

    static class Link {
        /**
         * Gson writes this name literally, not as a nested object, so with serializeNulls the body
         * for a link L is {"url.url":"L","shorturl":null}.
         */
        @SerializedName("url.url")
        String longLink;

        @SerializedName("shorturl")
        String shortenLink;

        Link(String longLink) {
            this.longLink = longLink;
        }
    }
}
