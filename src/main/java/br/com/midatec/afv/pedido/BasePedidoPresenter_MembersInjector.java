/*
 * Fills BasePedidoPresenter's sharedPreferences field from a Provider. create builds the injector
 * around the provider, and each injectMembers call fetches a SharedPreferences from it and passes
 * it to the static injectSharedPreferences, which writes the field directly through same-package
 * access.
 */
package br.com.midatec.afv.pedido;

import dagger.MembersInjector;

import javax.inject.Provider;

import android.content.SharedPreferences;

public final class BasePedidoPresenter_MembersInjector implements MembersInjector<BasePedidoPresenter> {
    private final Provider<SharedPreferences> sharedPreferencesProvider;

    public BasePedidoPresenter_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    public static MembersInjector<BasePedidoPresenter> create(Provider<SharedPreferences> sharedPreferencesProvider) {
        return new BasePedidoPresenter_MembersInjector(sharedPreferencesProvider);
    }

    @Override
    public void injectMembers(BasePedidoPresenter instance) {
        injectSharedPreferences(instance, sharedPreferencesProvider.get());
    }

    public static void injectSharedPreferences(BasePedidoPresenter instance, SharedPreferences sharedPreferences) {
        instance.sharedPreferences = sharedPreferences;
    }
}
