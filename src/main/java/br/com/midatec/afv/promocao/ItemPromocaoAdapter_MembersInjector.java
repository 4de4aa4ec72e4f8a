package br.com.midatec.afv.promocao;

import W1.a_2;

import br.com.midatec.afv.dados.Pedido;

/**
 * Sets ItemPromocaoAdapter.pedido from the provider. Each injectMembers call asks the provider
 * again.
 */
public final class ItemPromocaoAdapter_MembersInjector implements a_2 {
    private final s2.a_2 pedidoProvider;

    public ItemPromocaoAdapter_MembersInjector(s2.a_2 pedidoProvider) {
        this.pedidoProvider = pedidoProvider;
    }

    public static a_2 create(s2.a_2 pedidoProvider) {
        return new ItemPromocaoAdapter_MembersInjector(pedidoProvider);
    }

    public void injectMembers(Object instance) {
        injectMembers((ItemPromocaoAdapter) instance);
    }

    public void injectMembers(ItemPromocaoAdapter instance) {
        injectPedido(instance, (Pedido) pedidoProvider.get());
    }

    /**
     * This is a direct field write, so pedido must stay a non-final field visible here.
     */
    public static void injectPedido(ItemPromocaoAdapter instance, Pedido pedido) {
        instance.pedido = pedido;
    }
}
