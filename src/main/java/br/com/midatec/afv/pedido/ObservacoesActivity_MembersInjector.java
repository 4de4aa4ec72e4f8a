/*
 * Sets ObservacoesActivity.mPedido from a Provider of BasePedido through Dagger's MembersInjector
 * contract. Each injectMembers call asks the provider again, so the provider's scoping decides
 * whether the activity shares the same order object as other screens.
 */
package br.com.midatec.afv.pedido;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ObservacoesActivity_MembersInjector implements MembersInjector<ObservacoesActivity> {
  private final Provider<BasePedido> mPedidoProvider;

  public ObservacoesActivity_MembersInjector(Provider<BasePedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<ObservacoesActivity> create(Provider<BasePedido> mPedidoProvider) {
    return new ObservacoesActivity_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(ObservacoesActivity instance) {
    // Fetches one BasePedido from the provider for this activity instance.
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(ObservacoesActivity instance, BasePedido mPedido) {
    instance.mPedido = mPedido;
  }
}
