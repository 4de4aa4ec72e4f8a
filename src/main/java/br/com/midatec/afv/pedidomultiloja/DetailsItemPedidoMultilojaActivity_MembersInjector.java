/*
 * Dagger members injector that sets the activity's mPedido field from a Provider. injectMembers
 * fetches an instance and hands it to injectMPedido. injectMPedido writes the field directly,
 * which works because the field is package-private in this same package.
 */
package br.com.midatec.afv.pedidomultiloja;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class DetailsItemPedidoMultilojaActivity_MembersInjector implements MembersInjector<DetailsItemPedidoMultilojaActivity> {
  private final Provider<PedidoMultiloja> mPedidoProvider;

  public DetailsItemPedidoMultilojaActivity_MembersInjector(Provider<PedidoMultiloja> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<DetailsItemPedidoMultilojaActivity> create(
      Provider<PedidoMultiloja> mPedidoProvider) {
    return new DetailsItemPedidoMultilojaActivity_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(DetailsItemPedidoMultilojaActivity instance) {
    // Calls get() on each injection; whether this returns the same order each time depends on the
    // component's scoping.
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(DetailsItemPedidoMultilojaActivity instance,
      PedidoMultiloja mPedido) {
    instance.mPedido = mPedido;
  }
}
