/*
 * Fills a PedidoPresenter's injected fields from two providers. The shared preferences are set
 * first, through the base presenter's injector, and then the order is assigned directly to the
 * presenter's mPedido field.
 */
package br.com.midatec.afv.pedido;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import br.com.midatec.afv.dados.Pedido;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PedidoPresenter_MembersInjector implements MembersInjector<PedidoPresenter> {
  // The providers are held without a type parameter, so injectMembers casts each value to the type
  // its field expects.
  private final Provider sharedPreferencesProvider;

  private final Provider mPedidoProvider;

  public PedidoPresenter_MembersInjector(Provider sharedPreferencesProvider, Provider mPedidoProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<PedidoPresenter> create(Provider sharedPreferencesProvider, Provider mPedidoProvider) {
    return new PedidoPresenter_MembersInjector(sharedPreferencesProvider, mPedidoProvider);
  }

  @Override
  public void injectMembers(PedidoPresenter instance) {
    // Each call to get draws a fresh value from its provider, so what is injected depends on each
    // provider's scope.
    BasePedidoPresenter_MembersInjector.injectSharedPreferences(instance, (SharedPreferences) sharedPreferencesProvider.get());
    injectMPedido(instance, (Pedido) mPedidoProvider.get());
  }

  public static void injectMPedido(PedidoPresenter instance, Pedido mPedido) {
    instance.mPedido = mPedido;
  }
}
