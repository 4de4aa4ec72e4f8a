/*
 * Base for background tasks that talk to a server. It builds a shared Gson, reloads orders with
 * their items from the repositories, and wraps an HttpURLConnection into a ResultRequest. A
 * subclass prepares the connection and passes it to executeRequest. Failures are recorded through
 * logError into the inherited error field, and progress text is published through the inherited
 * publishProgress.
 */
package br.com.midatec.sinc;

import androidx.annotation.StringRes;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.modulos.orcamento.OrcamentoException;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.net.NetWorkUtil;
import br.com.midatec.util.log.MyLog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public abstract class BaseRequestTask<P,R> extends SingleAsynchronous<P, R> {

    protected Gson gson;

    public BaseRequestTask() {
       // Dates are written and parsed with milliseconds and a literal T and Z. HTML escaping is
       // off, so characters such as < and & stay as they are in the JSON.
       gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").disableHtmlEscaping().create();
    }

    /**
     * Looks the order up again by its ERP number, order type code and company code, then attaches
     * its items. The argument only supplies these keys; the returned object is a separate loaded
     * order.
     */
    protected Pedido carregaPedido(Pedido pedido){
        Pedido pedidoCarregado = PedidoRep.getInstance().getPedido(pedido.getNumeroPedidoERP(),
                pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());
        pedidoCarregado.setItens( ItemPedidoRep.getInstance().getAllPorPedido(pedido) );
        return pedidoCarregado;
    }

    /**
     * The ResultRequest constructor does all the reading, so by the time this returns the
     * connection has been consumed and disconnected.
     */
    protected ResultRequest executeRequest(HttpURLConnection urlConnection) throws ConnectionNullPointerException, IOException {
        return new ResultRequest(urlConnection);
    }

    public static class ResultRequest {

        public String body;
        public int code = 0;
        public boolean isSuccess;

        /**
         * Only 200 and 201 count as success. Any other status throws an IOException whose message
         * is the error body text, or empty when there is none; callers may parse that text as
         * JSON. The connection is disconnected on every path, including when an exception is
         * thrown.
         */
        public ResultRequest(HttpURLConnection urlConnection) throws ConnectionNullPointerException, IOException {
            if( urlConnection == null ){
                throw new ConnectionNullPointerException();
            }

            try {
                code = urlConnection.getResponseCode();
                isSuccess = false;
                body = "";

                if( code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                    body = NetWorkUtil.inputStreamToString(urlConnection.getInputStream());
                    isSuccess = true;
                } else {
                    InputStream errorStream = urlConnection.getErrorStream();
                    String erro = errorStream != null ? NetWorkUtil.inputStreamToString(errorStream) : "";
                    throw new IOException( erro );
                }
            } finally {
                urlConnection.disconnect();
            }
        }
    }

    protected void logError(String message) {
        // The new Exception only supplies a stack trace for the log. The stored error becomes an
        // Exception carrying this message.
        logError(message, new Exception());
    }

    protected void progress(@StringRes int message) {
        progress( getString(message) );
    }

    protected void logError(String message, Exception e) {
        MyLog.e(e.getMessage(), e);
        // An OrcamentoException is kept as it is, so its type and text reach the caller. Anything
        // else is replaced by a plain Exception with the given message.
        if (e instanceof OrcamentoException) {
            this.error = e;
        } else {
            this.error = new Exception(message);
        }
    }

    protected void progress(String message) {
        // The progress value is always 0; only the text changes.
        publishProgress(new Progress(0, message));
    }

    /**
     * Thrown by ResultRequest when no connection was passed in.
     */
    public static class ConnectionNullPointerException extends Exception {
        public ConnectionNullPointerException() {
            super("Falha de conexão");
        }
    }

}
