/*
 * Supplies ProdutoCatalogoPedidoPresenter with its BasePedido. injectMembers asks the provider for
 * one instance and assigns it directly to the presenter's mPedido field, so that field must stay
 * reachable from this package.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.pedido.BasePedido;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProdutoCatalogoPedidoPresenter_MembersInjector implements MembersInjector<ProdutoCatalogoPedidoPresenter> {
  private final Provider<BasePedido> mPedidoProvider;

  public ProdutoCatalogoPedidoPresenter_MembersInjector(Provider<BasePedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<ProdutoCatalogoPedidoPresenter> create(
      Provider<BasePedido> mPedidoProvider) {
    return new ProdutoCatalogoPedidoPresenter_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(ProdutoCatalogoPedidoPresenter instance) {
    // A new get() call is made for each injected presenter; the provider's scope decides whether
    // presenters share one BasePedido.
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(ProdutoCatalogoPedidoPresenter instance, BasePedido mPedido) {
    instance.mPedido = mPedido;
  }
}
