/*
 * Performs blocking HTTP GET requests and turns response streams into text. doGet opens a
 * connection with an 11-second connect and read timeout and picks the body stream or the error
 * stream by status code. It hands that stream to inputStreamToString, which BaseRequestTask also
 * uses to read its responses.
 */
package br.com.midatec.net;

import br.com.midatec.util.log.MyLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkUtil {
    /**
     * Value in milliseconds: 11 * 1000 = 11000, used for both the connect wait and the read wait.
     */
    public static final int TIMEOUT = 11 * 1000;

    public static String doGet(String url) throws IOException {
        MyLog.i("GET on: " + url);

        BufferedReader reader = null;
        String response = "";
        try {
            URL objUrl = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) objUrl.openConnection();
            urlConnection.setReadTimeout(TIMEOUT);
            urlConnection.setConnectTimeout(TIMEOUT);
            urlConnection.connect();

            // A non-200 status still yields text when the server sends an error body; only a
            // missing stream gives the empty result.
            InputStream is = ( urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK
                    ? urlConnection.getInputStream() : urlConnection.getErrorStream() );
            if (is == null) {
                return response;
            }
            reader = new BufferedReader( new InputStreamReader(is) );
            response = inputStreamToString( is);
            MyLog.d(response);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * Reads line by line and rejoins the lines with '\n', so a body "a\r\nb" becomes "a\nb\n". An
     * IOException during the read is logged, and the text read so far is returned.
     */
    public static String inputStreamToString(InputStream is) {
        String line = "";
        StringBuffer total = new StringBuffer();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((line = rd.readLine()) != null) {
                total.append(line + '\n');
            }
        } catch (IOException e) {
            MyLog.e(e.getMessage());
            e.printStackTrace();
        }

        return total.toString();
    }
}
