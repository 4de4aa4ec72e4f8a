/*
 * Turns AppModule.providesComissaoRep into a Factory: each get asks the Context provider again and
 * forwards that Context to the module, which returns ComissaoRep.getInstance for it.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import br.com.midatec.afv.persistence.ComissaoRep;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesComissaoRepFactory implements Factory<ComissaoRep> {
  // Module whose method does the real work; held for the factory's lifetime.
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesComissaoRepFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ComissaoRep get() {
    return providesComissaoRep(module, contextProvider.get());
  }

  public static AppModule_ProvidesComissaoRepFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesComissaoRepFactory(module, contextProvider);
  }

  // Callable without a factory instance; a null from the module raises an exception here instead
  // of reaching the consumer.
  public static ComissaoRep providesComissaoRep(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesComissaoRep(context));
  }
}
