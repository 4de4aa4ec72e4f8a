/*
 * Holds an ItemPresenter given at construction; it declares no provider methods.
 */
package br.com.midatec.afv.app;

import br.com.midatec.afv.pedido.ItemPresenter;

public class ItemPedidoPresenterModule {
    private ItemPresenter itemPresenter;

    public ItemPedidoPresenterModule(ItemPresenter presenter) {
        this.itemPresenter = presenter;
    }
}
