/*
 * Dagger members injector that sets CatalogoIaraPresenter's mPedidoOriginal from a held Provider.
 * The provider is queried anew on each injectMembers call, so every injection receives whatever
 * Pedido the provider yields at that moment.
 */
package br.com.midatec.afv.pedido.sugestao;

import dagger.MembersInjector;
import javax.inject.Provider;

import br.com.midatec.afv.dados.Pedido;

public final class CatalogoIaraPresenter_MembersInjector implements MembersInjector<CatalogoIaraPresenter> {
  private final Provider<Pedido> mPedidoOriginalProvider;

  public CatalogoIaraPresenter_MembersInjector(Provider<Pedido> mPedidoOriginalProvider) {
    this.mPedidoOriginalProvider = mPedidoOriginalProvider;
  }

  public static MembersInjector<CatalogoIaraPresenter> create(
      Provider<Pedido> mPedidoOriginalProvider) {
    return new CatalogoIaraPresenter_MembersInjector(mPedidoOriginalProvider);
  }

  @Override
  public void injectMembers(CatalogoIaraPresenter instance) {
    injectMPedidoOriginal(instance, mPedidoOriginalProvider.get());
  }

  /**
   * Plain field assignment, which is why the target field has to be non-private and visible from
   * this package.
   */
  public static void injectMPedidoOriginal(CatalogoIaraPresenter instance, Pedido mPedidoOriginal) {
    instance.mPedidoOriginal = mPedidoOriginal;
  }
}
