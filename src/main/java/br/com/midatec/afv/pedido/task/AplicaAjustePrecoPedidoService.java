/*
 * Applies the adjustments from a price adjustment run to the order: items flagged as excluded are
 * removed, then totals are recomputed by the service that matches the order's concrete type.
 */
package br.com.midatec.afv.pedido.task;

import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.ItemPedidoAjuste;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.pedidomultiloja.PedidoMultilojaService;

import java.util.List;

public class AplicaAjustePrecoPedidoService {

    public static class Param {
        List<ItemPedidoAjuste> itensAjuste;
        BasePedido<? extends BaseItemPedido> pedido;

        public Param(BasePedido<? extends BaseItemPedido> pedido, List<ItemPedidoAjuste> itensAjuste) {
            this.itensAjuste = itensAjuste;
            this.pedido = pedido;
        }
    }

    public Param param(BasePedido<? extends BaseItemPedido> pedido, List<ItemPedidoAjuste> itensAjuste) {
        return new Param(pedido, itensAjuste);
    }

    public BasePedido<? extends BaseItemPedido> apply(Param param) {

        // Removal depends on item equality; adjustments that are not exclusions leave their items
        // in the order.
        for (ItemPedidoAjuste ajuste : param.itensAjuste) {
            if (ajuste.isExcluido) {
                param.pedido.getItens().remove(ajuste.itemPedido);
            }
        }
        // Orders that are neither Pedido nor PedidoMultiloja are returned with items removed but
        // totals not recalculated.
        if (param.pedido instanceof Pedido) {
            Log.i("PedidoAjustePreco", "Passou aqui pedido normal");
            PedidoService.getInstance(GuaApp.getInstance()).calculaTotais((Pedido) param.pedido, true);
        } else if (param.pedido instanceof PedidoMultiloja) {
            Log.i("PedidoAjustePreco", "Passou aqui pedido multiloja");
            PedidoMultilojaService.getInstance().calculaTotais((PedidoMultiloja) param.pedido);
        }
        return param.pedido;
    }
}
