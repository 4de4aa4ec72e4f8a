/*
 * Binds the single PedidoMultiloja given at construction as both BasePedido and PedidoMultiloja.
 * Anything asking for either type within PedidoMultilojaScope receives that same order object.
 */
package br.com.midatec.afv.app;

import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;

import dagger.Module;
import dagger.Provides;

@Module
public class PedidoMultilojaModule {
    private PedidoMultiloja pedidoMultiloja;

    public PedidoMultilojaModule(PedidoMultiloja pedidoMultiloja) {
        this.pedidoMultiloja = pedidoMultiloja;
    }

    @Provides
    @PedidoMultilojaScope
    BasePedido provideBasePedido() {
        return pedidoMultiloja;
    }

    @Provides
    @PedidoMultilojaScope
    PedidoMultiloja providePedidoMultiloja() {
        return pedidoMultiloja;
    }
}
