/*
 * Dagger members injector for PedidoResumoActivity: injectMembers asks the provider for a Pedido
 * on each call and stores it in mPedido through the static injectMPedido, which can also be called
 * directly.
 */
package br.com.midatec.afv.pedido;

import dagger.MembersInjector;

import javax.inject.Provider;

import br.com.midatec.afv.dados.Pedido;

public final class PedidoResumoActivity_MembersInjector implements MembersInjector<PedidoResumoActivity> {
  private final Provider<Pedido> mPedidoProvider;

  public PedidoResumoActivity_MembersInjector(Provider<Pedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PedidoResumoActivity> create(Provider<Pedido> mPedidoProvider) {
    return new PedidoResumoActivity_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(PedidoResumoActivity instance) {
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(PedidoResumoActivity instance, Pedido mPedido) {
    instance.mPedido = mPedido;
  }
}
