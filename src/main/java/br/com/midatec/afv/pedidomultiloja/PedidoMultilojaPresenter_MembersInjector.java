/*
 * Dagger members injector for PedidoMultilojaPresenter. injectMembers first sets the shared
 * preferences through the base presenter's injector and then assigns mPedido. Each call takes a
 * new value from each provider.
 */
package br.com.midatec.afv.pedidomultiloja;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import br.com.midatec.afv.pedido.BasePedidoPresenter_MembersInjector;

import javax.inject.Provider;

public final class PedidoMultilojaPresenter_MembersInjector implements MembersInjector<PedidoMultilojaPresenter> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  private final Provider<PedidoMultiloja> mPedidoProvider;

  public PedidoMultilojaPresenter_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PedidoMultiloja> mPedidoProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PedidoMultilojaPresenter> create(
      Provider<SharedPreferences> sharedPreferencesProvider,
      Provider<PedidoMultiloja> mPedidoProvider) {
    return new PedidoMultilojaPresenter_MembersInjector(
        sharedPreferencesProvider, mPedidoProvider);
  }

  @Override
  public void injectMembers(PedidoMultilojaPresenter instance) {
    // The inherited preferences field is filled by the base class's static helper, so this must
    // run for the base presenter state to be ready before mPedido is set.
    BasePedidoPresenter_MembersInjector.injectSharedPreferences(instance, sharedPreferencesProvider.get());
    injectMPedido(instance, mPedidoProvider.get());
  }

  /**
   * Writes the field directly, so mPedido must stay visible to this package; callers can also use
   * it to set an order without a provider.
   */
  public static void injectMPedido(PedidoMultilojaPresenter instance, PedidoMultiloja mPedido) {
    instance.mPedido = mPedido;
  }
}
