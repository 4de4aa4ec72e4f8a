/*
 * Supplies ProdutoCatalogoActivity with its BasePedido. injectMembers takes one instance from the
 * provider and writes it straight into the activity's mPedido field, so that field must be visible
 * from this package.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.pedido.BasePedido;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ProdutoCatalogoActivity_MembersInjector implements MembersInjector<ProdutoCatalogoActivity> {
  private final Provider<BasePedido> mPedidoProvider;

  public ProdutoCatalogoActivity_MembersInjector(Provider<BasePedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<ProdutoCatalogoActivity> create(
      Provider<BasePedido> mPedidoProvider) {
    return new ProdutoCatalogoActivity_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(ProdutoCatalogoActivity instance) {
    // The provider is asked on every injection, so whether instances are shared depends on how the
    // provider is scoped.
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(ProdutoCatalogoActivity instance, BasePedido mPedido) {
    instance.mPedido = mPedido;
  }
}
