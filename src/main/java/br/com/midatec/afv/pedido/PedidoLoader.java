package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.PedidoRep;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads a single order, identified by its order, order type and company codes, on a loader worker
 * thread. The loader caches the order so that a restart with no content change delivers it without
 * querying again.
 */
public class PedidoLoader extends AsyncTaskLoader {

    private String codigoPedido;
    private String codigoTipoPedido;
    private String codigoEmpresa;

    private Pedido mPedido;

    public PedidoLoader(Context context, String codigoPedido, String codigoTipoPedido, String codigoEmpresa) {
        super(context);
        this.codigoPedido = codigoPedido;
        this.codigoTipoPedido = codigoTipoPedido;
        this.codigoEmpresa = codigoEmpresa;
    }

    @Override
    protected void onStartLoading() {
        // A null order from the repository leaves nothing cached, so the next start queries again.
        if (mPedido != null) {
            deliverResult(mPedido);
        }

        if (!takeContentChanged() && mPedido != null) {
            //Data is already in memory. Do not reload
            return;
        }

        forceLoad();
    }

    @Override
    public Pedido loadInBackground() {
        mPedido = PedidoRep.getInstance(getContext()).getPedido(codigoPedido, codigoTipoPedido, codigoEmpresa);
        return mPedido;
    }
}
