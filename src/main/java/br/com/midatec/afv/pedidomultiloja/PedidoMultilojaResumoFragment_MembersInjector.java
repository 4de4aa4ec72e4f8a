/*
 * Dagger members injector that sets PedidoMultilojaResumoFragment's mPedido field, taking a fresh
 * order from the provider on each injectMembers call.
 */
package br.com.midatec.afv.pedidomultiloja;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PedidoMultilojaResumoFragment_MembersInjector implements MembersInjector<PedidoMultilojaResumoFragment> {
  private final Provider<PedidoMultiloja> mPedidoProvider;

  public PedidoMultilojaResumoFragment_MembersInjector(
      Provider<PedidoMultiloja> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PedidoMultilojaResumoFragment> create(
      Provider<PedidoMultiloja> mPedidoProvider) {
    return new PedidoMultilojaResumoFragment_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(PedidoMultilojaResumoFragment instance) {
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(PedidoMultilojaResumoFragment instance,
      PedidoMultiloja mPedido) {
    // Writes straight to the package-visible field, replacing any order the fragment already
    // holds.
    instance.mPedido = mPedido;
  }
}
