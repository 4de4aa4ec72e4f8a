/*
 * Dagger members injector that fills PromocaoPresenter's mPedido field with a Pedido from its
 * Provider.
 */
package br.com.midatec.afv.promocao;

import dagger.MembersInjector;

import javax.inject.Provider;

import br.com.midatec.afv.dados.Pedido;

public final class PromocaoPresenter_MembersInjector implements MembersInjector<PromocaoPresenter> {
  private final Provider<Pedido> mPedidoProvider;

  public PromocaoPresenter_MembersInjector(Provider<Pedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PromocaoPresenter> create(Provider<Pedido> mPedidoProvider) {
    return new PromocaoPresenter_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(PromocaoPresenter instance) {
    // The order is taken from the provider each time injectMembers runs.
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(PromocaoPresenter instance, Pedido mPedido) {
    instance.mPedido = mPedido;
  }
}
