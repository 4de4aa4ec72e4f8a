/*
 * Sets the adapter's public pedido field from a provider, asking the provider on each
 * injectMembers call. The Object overload casts its argument to ItemPromocaoAdapter, so passing
 * any other type throws ClassCastException.
 */
package br.com.midatec.afv.promocao;

import dagger.MembersInjector;
import javax.inject.Provider;

import br.com.midatec.afv.dados.Pedido;

public final class ItemPromocaoAdapter_MembersInjector implements MembersInjector {
    private final Provider pedidoProvider;

    public ItemPromocaoAdapter_MembersInjector(Provider pedidoProvider) {
        this.pedidoProvider = pedidoProvider;
    }

    public static MembersInjector create(Provider pedidoProvider) {
        return new ItemPromocaoAdapter_MembersInjector(pedidoProvider);
    }

    public void injectMembers(Object instance) {
        injectMembers((ItemPromocaoAdapter) instance);
    }

    public void injectMembers(ItemPromocaoAdapter instance) {
        injectPedido(instance, (Pedido) pedidoProvider.get());
    }

    public static void injectPedido(ItemPromocaoAdapter instance, Pedido pedido) {
        instance.pedido = pedido;
    }
}
