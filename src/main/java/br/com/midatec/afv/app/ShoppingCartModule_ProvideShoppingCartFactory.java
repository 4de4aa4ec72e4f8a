/*
 * Builds a ShoppingCart by taking SharedPreferences from its provider on each get and passing them
 * to the module's provideShoppingCart. The static provideShoppingCart wraps the module call in a
 * not-null check, so a null cart raises an error instead of reaching the caller.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class ShoppingCartModule_ProvideShoppingCartFactory implements Factory {
  private final ShoppingCartModule module;

  private final Provider preferencesProvider;

  public ShoppingCartModule_ProvideShoppingCartFactory(ShoppingCartModule module,
      Provider preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ShoppingCart get() {
    // Nothing is cached: every get casts a fresh provider value and builds a new cart.
    return provideShoppingCart(module, (SharedPreferences) preferencesProvider.get());
  }

  public static ShoppingCartModule_ProvideShoppingCartFactory create(ShoppingCartModule module,
      Provider preferencesProvider) {
    return new ShoppingCartModule_ProvideShoppingCartFactory(module, preferencesProvider);
  }

  public static ShoppingCart provideShoppingCart(ShoppingCartModule instance,
      SharedPreferences preferences) {
    return (ShoppingCart) Preconditions.checkNotNullFromProvides(instance.provideShoppingCart(preferences));
  }
}
