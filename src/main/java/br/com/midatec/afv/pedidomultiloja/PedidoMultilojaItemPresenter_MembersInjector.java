/*
 * Fills the mPedido field of a PedidoMultilojaItemPresenter from a Provider, calling the
 * provider's get on every injectMembers call; injectMPedido lets a caller set the field directly
 * with a given order.
 */
package br.com.midatec.afv.pedidomultiloja;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class PedidoMultilojaItemPresenter_MembersInjector implements MembersInjector<PedidoMultilojaItemPresenter> {
  private final Provider<PedidoMultiloja> mPedidoProvider;

  public PedidoMultilojaItemPresenter_MembersInjector(Provider<PedidoMultiloja> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PedidoMultilojaItemPresenter> create(
      Provider<PedidoMultiloja> mPedidoProvider) {
    return new PedidoMultilojaItemPresenter_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(PedidoMultilojaItemPresenter instance) {
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(PedidoMultilojaItemPresenter instance, PedidoMultiloja mPedido) {
    // Writes the field directly, so mPedido must stay accessible from this package.
    instance.mPedido = mPedido;
  }
}
