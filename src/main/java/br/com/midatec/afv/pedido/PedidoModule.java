/*
 * Supplies one order instance, under the order scope, both as Pedido and as BasePedido, so both
 * types resolve to the same object.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.app.PedidoScope;
import br.com.midatec.afv.dados.Pedido;

public class PedidoModule {

    private Pedido pedido;

    public PedidoModule(Pedido pedido) {
        this.pedido = pedido;
    }

    @PedidoScope
    Pedido providePedido() {
        return pedido;
    }

    @PedidoScope
    BasePedido provideBasePedido() {
        return pedido;
    }
}
