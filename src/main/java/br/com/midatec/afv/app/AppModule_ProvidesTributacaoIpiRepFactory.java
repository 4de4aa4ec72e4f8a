/*
 * Connects AppModule.providesTributacaoIpiRep to the Factory interface: get draws a Context from
 * its provider, asks the module for TributacaoIpiRep.getInstance with it, and insists the result
 * is not null.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import br.com.midatec.afv.persistence.TributacaoIpiRep;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesTributacaoIpiRepFactory implements Factory<TributacaoIpiRep> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesTributacaoIpiRepFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TributacaoIpiRep get() {
    return providesTributacaoIpiRep(module, contextProvider.get());
  }

  // Static creator in the same shape as the other factories; it keeps the two arguments and does
  // no work yet.
  public static AppModule_ProvidesTributacaoIpiRepFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesTributacaoIpiRepFactory(module, contextProvider);
  }

  // Usable directly when a Context is already at hand; a null from the module ends in an
  // exception.
  public static TributacaoIpiRep providesTributacaoIpiRep(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesTributacaoIpiRep(context));
  }
}
