/*
 * Delivers SaldoRep through AppModule.providesSaldoRep: get takes a fresh value from the Context
 * provider, the module returns SaldoRep.getInstance for it, and a null result throws.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import br.com.midatec.afv.persistence.SaldoRep;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesSaldoRepFactory implements Factory<SaldoRep> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesSaldoRepFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SaldoRep get() {
    // No memoization here; whether repeated calls share one SaldoRep depends on getInstance.
    return providesSaldoRep(module, contextProvider.get());
  }

  public static AppModule_ProvidesSaldoRepFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesSaldoRepFactory(module, contextProvider);
  }

  // Static form of the lookup, usable without building the factory.
  public static SaldoRep providesSaldoRep(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesSaldoRep(context));
  }
}
