/*
 * Builds the HTTP connections that the office-sync tasks use against one configurable server.
 * Endpoint URLs are fixed when the class loads, from a base address; the login path takes a device
 * token and the company check takes a query string. GET opens the connection at once. POST writes
 * a JSON body, serialized with gson when given an object, and returns the connection for the
 * subclass to read. Both attach an optional bearer token.
 */
package br.com.midatec.sinc.escritorio;

import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.afv.log.LogFile;
import br.com.midatec.sinc.BaseRequestTask;
import br.com.midatec.sinc.persistence.GuaSharedRep;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class BaseEscritorioTask<P, R> extends BaseRequestTask<P, R>{
    /**
     * Read once when the class loads, so changing the "afv.escritorio.url" property afterwards
     * does not affect the endpoint constants built from it below.
     */
    protected static final String BASE_END_POINT = System.getProperty("afv.escritorio.url", "http://api.office-sync.example:8080");
    protected static final String END_POINT_ESCRITORIO                = "/escritorio";
    protected static final String END_POINT_CHECA_EMPRESAS            = BASE_END_POINT + END_POINT_ESCRITORIO +"/representadas/checks";
    protected static final String END_POINT_INTEGRATION_REPMAIS       = BASE_END_POINT + END_POINT_ESCRITORIO +"/integration";
    protected static final String END_POINT_LOGIN_REPMAIS             = BASE_END_POINT + END_POINT_ESCRITORIO +"/api/auth/dispositivo/signin/{androidID}";
    protected static final String END_POINT_PRE_INTEGRATION_REPMAIS   = BASE_END_POINT + END_POINT_ESCRITORIO +"/pre-integration";

    protected final HttpURLConnection get(URL url, String accessToken) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        // The Authorization header is sent only for a non-null, non-empty token, so
        // unauthenticated calls can pass null.
        if(accessToken != null && !accessToken.isEmpty())
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);

        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("GET");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        // Both timeouts are 11000 ms (11 seconds); connect() is issued here so the returned
        // connection is already open.
        urlConnection.setReadTimeout(11000);
        urlConnection.setConnectTimeout(11000);
        urlConnection.connect();

        return urlConnection;
    }

    protected String getEndPointCheckEmpresas(String cgcCpfs){
        // The argument is appended after "?" unchanged, so it must already be a query string such
        // as "cnpj=1&cnpj=2".
        return END_POINT_CHECA_EMPRESAS +"?"+cgcCpfs;
    }

    protected String getEndPointLogin(){
        // The "{androidID}" placeholder is replaced by the token stored in GuaSharedRep at call
        // time, not when the class loads.
        return END_POINT_LOGIN_REPMAIS.replace("{androidID}", GuaSharedRep.getInstance().getTokenRepmais());
    }

    protected final HttpURLConnection post(URL url, String content, String accessToken)
            throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        if(accessToken != null && !accessToken.isEmpty())
            urlConnection.setRequestProperty("Authorization", "Bearer " + accessToken);

        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.disconnect();
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        // Zero asks for the default chunk size, so the body is streamed without a Content-Length
        // header.
        urlConnection.setChunkedStreamingMode(0);
        urlConnection.setReadTimeout(11000);
        urlConnection.setConnectTimeout(11000);

        // A null body is sent as an empty one and logged as "(VAZIO)".
        if(content == null)
            content = "";

        GeradorLog.InsereLog(LogFile.REPMAIS, String.format("POST: %s\nJSON: %s", url.getPath(),
                content.isEmpty() ? "(VAZIO)" : content));

        DataOutputStream wr = null;
        try {
            wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(content.getBytes("UTF-8"));
            wr.flush();
        } catch (Exception e) {
            GeradorLog.InsereLog(LogFile.REPMAIS, e.getMessage());
            logError(e.getMessage(), e);

            if (wr != null) {
                try {
                    wr.close();
                } catch (IOException ignored) {
                }
            }
            // On any write failure the stream is closed, the connection dropped and null returned,
            // instead of the exception being rethrown.
            urlConnection.disconnect();
            urlConnection = null;
        }

        return urlConnection;
    }

    protected final HttpURLConnection post(URL url, String content)
            throws IOException {
        return post(url, content, null);
    }

    protected final HttpURLConnection post(URL url, Object objectContent)
            throws IOException{
        return post(url, objectContent, null);
    }

    protected final HttpURLConnection post(URL url, Object objectContent, String accessToken)
            throws IOException{
        // Serializes with the runtime class, so subclass fields are included; a null object fails
        // here with a NullPointerException.
        String json = gson.toJson(objectContent, objectContent.getClass());
        return post(url, json, accessToken);
    }
}
