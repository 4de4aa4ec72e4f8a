/*
 * Exposes AppModule.providesFidelidadeRep as a Factory, obtaining the Context lazily from its
 * provider on each get and returning the module's FidelidadeRep after checking it is not null.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import br.com.midatec.afv.persistence.FidelidadeRep;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesFidelidadeRepFactory implements Factory<FidelidadeRep> {
  private final AppModule module;

  // Consulted once per get call, never at construction time.
  private final Provider<Context> contextProvider;

  public AppModule_ProvidesFidelidadeRepFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FidelidadeRep get() {
    return providesFidelidadeRep(module, contextProvider.get());
  }

  public static AppModule_ProvidesFidelidadeRepFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesFidelidadeRepFactory(module, contextProvider);
  }

  // Shared by get and by direct callers that already hold a Context; the not-null check throws
  // when the module returns null.
  public static FidelidadeRep providesFidelidadeRep(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesFidelidadeRep(context));
  }
}
