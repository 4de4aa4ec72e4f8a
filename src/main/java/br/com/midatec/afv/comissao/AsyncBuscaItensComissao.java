/*
 * Fetches the commission items of one closing code on a background thread. A non-cancelable
 * progress dialog covers the screen while it runs. The delegate supplies the Activity used for the
 * dialog and the repository, and it receives either the list or an error.
 */
package br.com.midatec.afv.comissao;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.afv.persistence.ItemComissaoRep;
import br.com.midatec.util.log.MyLog;

import java.util.List;

public class AsyncBuscaItensComissao extends AsyncTask<String, Void, List<ItemComissao>> {
    private ProgressDialog mDialog;
    private BuscaItensComissaoDelegate mDelegate;
    private Exception mError;

    public AsyncBuscaItensComissao(BuscaItensComissaoDelegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. With setCancelable(false), the user cannot
        // dismiss the dialog until onPostExecute does.
        mDialog = new ProgressDialog(mDelegate.getActivity());
        mDialog.setMessage(mDelegate.getActivity().getString(R.string.obtendo_dados));
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected List<ItemComissao> doInBackground(String... params) {
        String codigoFechamento = params[0];
        // Only the first string passed to execute is used, as the closing code.
        return ItemComissaoRep.getInstance(mDelegate.getActivity()).getAllItens(codigoFechamento);
    }

    @Override
    protected void onPostExecute(List<ItemComissao> comissaoList) {
        MyLog.i("Retorno obtido");

        // A null list from the repository is treated as failure, and the delegate gets mError.
        if (comissaoList != null) {
            mDelegate.lidaComRetorno(comissaoList);
        } else {
            mDelegate.lidaComErro(mError);
        }

        // Any exception from dismiss is swallowed, so it cannot escape after the delegate callback
        // has already run.
        try {
            mDialog.dismiss();
        } catch (Exception ex) {

        }
    }
}
