/*
 * Deletes an order in the background, together with related orders of the same client.
 * doInBackground queries PedidoRep to decide whether the client's mandatory-sale orders and the
 * linked bonus order must also go, excluirPedido carries out the deletes, and onPostExecute hands
 * the outcome to the listener. The context is taken from the listener at construction and used for
 * every repository call.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.TipoPedidoRep;
import br.com.midatec.task.GuaTask;

import java.util.List;

public class DeletaPedidoTask extends GuaTask<Pedido, Boolean> {

    private Context mContext;

    /**
     * Fails at construction when the listener supplies no context, since every repository lookup
     * needs it.
     */
    public DeletaPedidoTask(TaskInterface mListener) {
        super(mListener);
        this.mContext = mListener.requestContext();
        if (this.mContext == null) {
            throw new RuntimeException(" must assign context");
        }
    }

    /**
     * Related orders are deleted first and their results are not checked; only the delete of the
     * main order decides the returned value.
     */
    private boolean excluirPedido(Pedido pedido, List<Pedido> pedidosVendaObrigatoria, Pedido pedidoBonificado) {
        if (pedidosVendaObrigatoria != null) {
            for (Pedido pedidoVendaObrigatoria : pedidosVendaObrigatoria) {
                PedidoRep.getInstance(mContext).delete(pedidoVendaObrigatoria);
            }
        }

        if (pedidoBonificado != null) {
            PedidoRep.getInstance(mContext).delete(pedidoBonificado);
        }

        if (PedidoRep.getInstance(mContext).delete(pedido)) {
            return true;
        }

        return false;
    }

    @Override
    protected Boolean doInBackground(Pedido[] pedido) {
        // Only the first order in the array is processed.
        Pedido pedidoVenda = pedido[0];
        Pedido pedidoBonificado = null;
        Cliente cliente = pedidoVenda.getCliente();
        // True only when the client has mandatory-sale orders, has sale-type orders, and this
        // order's type is a sale; the non-short-circuit & evaluates isVenda() even when the
        // repository checks fail.
        boolean isVendaComBonificacao = (PedidoRep.getInstance(mContext).existePedidosVendaObrigatoria(cliente) &&
                PedidoRep.getInstance(mContext).existePedidosTipoVenda(cliente)) &
                pedidoVenda.getTipoPedido().isVenda();

        // Checks whether the bonus order id stored on this sale order refers to an existing order.
        boolean isBonificacao = PedidoRep.getInstance(mContext).existePedidoBonificado(pedidoVenda.getPedidoBonificado());

        // When both conditions hold, this branch wins and also deletes the bonus order.
        if (isBonificacao) {
            pedidoBonificado = PedidoRep.getInstance(mContext).getById(pedidoVenda.getPedidoBonificado());
        }
        if (isVendaComBonificacao) {
            return excluirPedido(pedidoVenda,PedidoRep.getInstance(mContext).getAllPorTipo(pedidoVenda.getCliente(), TipoPedidoRep.TipoOrdem.VENDA_OBRIGATORIA), pedidoBonificado);
        } else if (isBonificacao) {
            return excluirPedido(pedidoVenda, null, PedidoRep.getInstance(mContext).getById(pedidoVenda.getPedidoBonificado()));
        } else {
            // With neither condition, only the order itself is deleted.
            return excluirPedido(pedidoVenda, null, null);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A false delete result still goes to onSucess; onError is reached only when the result is
        // null.
        if (result != null) {
            mListener.onSucess(result);
        } else {
            mListener.onError(null);
        }
    }
}
