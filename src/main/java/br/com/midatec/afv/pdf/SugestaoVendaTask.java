/*
 * Generates a sales-suggestion PDF for an order in the background and reports the outcome on the
 * app's event bus. onPreExecute shows a progress dialog on the UI thread. doInBackground loads the
 * order's items and passes them, together with the values given to the constructor, to
 * PDFMailSuggestion. onPostExecute closes the dialog and posts the Boolean result wrapped in a
 * ResultEvent.
 */
package br.com.midatec.afv.pdf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.MyBus;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.util.ResultEvent;
import br.com.midatec.util.log.MyLog;

public class SugestaoVendaTask extends AsyncTask<Pedido, Void, Boolean> {

    private static final int REQUEST_ENVIAR_EMAIL = 1;
    private ProgressDialog mProgress;
    private Context mContext;
    private String[] mValues;

    public SugestaoVendaTask(Context context, String values[]) {
        mContext = context;
        mValues = values;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is built from the context given to the constructor, so that context must be
        // able to show a dialog.
        mProgress = new ProgressDialog(mContext);
        mProgress.setMessage(mContext.getString(R.string.msg_criando_pdf));
        mProgress.show();
    }

    @Override
    protected Boolean doInBackground(Pedido ... params) {
        // Stays false when building the PDF throws, so a failure is posted as false rather than as
        // an exception.
        Boolean start = false;
        try {
            Pedido pedidoAux = params[0];
            // Only the first Pedido is used. Its items are loaded from the repository before the
            // PDF is built, because the generator receives them through getItens().
            pedidoAux.setItens(ItemPedidoRep.getInstance().getAllPorPedido(pedidoAux));
            PDFMailSuggestion pdfSugestaoVenda = new PDFMailSuggestion(pedidoAux.getCliente().getCodigoCliente(),
                    pedidoAux.getCliente().getRazaoSocial(), pedidoAux.getNumeroPedidoERP(),
                    pedidoAux.getItens());
            start = pdfSugestaoVenda.onCreatePDF(mValues);
        } catch (Exception e) {
            // Every exception, including a missing Pedido or client, is logged here and is not
            // rethrown.
            MyLog.e("Sugestão pdf " + e.getMessage());
        }
        return start;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The null and isShowing checks let this run safely even when the dialog was never shown
        // or was already closed.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        // Subscribers on MyBus receive the same Boolean that doInBackground returned.
        MyBus.getInstance().post(new ResultEvent<>(result));
    }
}
