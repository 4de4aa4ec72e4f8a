/*
 * Fills the presenter's sharedPreferences field from a Provider, fetching a value each time
 * injectMembers runs.
 */
package br.com.midatec.afv.pedido;

import android.content.SharedPreferences;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AjustaCabecalhoPresenter_MembersInjector implements MembersInjector<AjustaCabecalhoPresenter> {
  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public AjustaCabecalhoPresenter_MembersInjector(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector<AjustaCabecalhoPresenter> create(
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new AjustaCabecalhoPresenter_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(AjustaCabecalhoPresenter instance) {
    injectSharedPreferences(instance, sharedPreferencesProvider.get());
  }

  /**
   * Writes the field directly, so sharedPreferences must stay accessible from this package; being
   * static, it can be called without an injector instance.
   */
  public static void injectSharedPreferences(AjustaCabecalhoPresenter instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
