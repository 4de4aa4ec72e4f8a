package br.com.midatec.afv.app;

import X1.b_2;
import X1.d_2;

import android.content.SharedPreferences;

import s2.a_2;

/**
 * Each get() builds a new ShoppingCart through the module, using preferences fetched from the
 * provider at that moment. Callers therefore never share an instance through this factory.
 */
public final class ShoppingCartModule_ProvideShoppingCartFactory implements b_2 {
  private final ShoppingCartModule module;

  private final a_2 preferencesProvider;

  public ShoppingCartModule_ProvideShoppingCartFactory(ShoppingCartModule module,
      a_2 preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public ShoppingCart get() {
    return provideShoppingCart(module, (SharedPreferences) preferencesProvider.get());
  }

  public static ShoppingCartModule_ProvideShoppingCartFactory create(ShoppingCartModule module,
      a_2 preferencesProvider) {
    return new ShoppingCartModule_ProvideShoppingCartFactory(module, preferencesProvider);
  }

  public static ShoppingCart provideShoppingCart(ShoppingCartModule instance,
      SharedPreferences preferences) {
    return (ShoppingCart) d_2.d(instance.provideShoppingCart(preferences));
  }
}
