package br.com.midatec.afv.pedidomultiloja;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Dagger members injector for PedidoResumoMultilojaActivity: it sets the field-injected mPedido
 * from the given provider. A new instance is requested from the provider on every injectMembers
 * call.
 */
public final class PedidoResumoMultilojaActivity_MembersInjector
    implements MembersInjector<PedidoResumoMultilojaActivity> {
  private final Provider<PedidoMultiloja> mPedidoProvider;

  public PedidoResumoMultilojaActivity_MembersInjector(Provider<PedidoMultiloja> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PedidoResumoMultilojaActivity> create(
      Provider<PedidoMultiloja> mPedidoProvider) {
    return new PedidoResumoMultilojaActivity_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(PedidoResumoMultilojaActivity instance) {
    injectMPedido(instance, mPedidoProvider.get());
  }

  /**
   * Writes straight to the package-visible field, which is why mPedido is not private.
   */
  public static void injectMPedido(PedidoResumoMultilojaActivity instance, PedidoMultiloja mPedido) {
    instance.mPedido = mPedido;
  }
}
