/*
 * Adapts AppModule.provideContext to a Factory of Context: get calls the module each time and
 * rejects a null result with an exception.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideContextFactory implements Factory<Context> {
  private final AppModule module;

  public AppModule_ProvideContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static AppModule_ProvideContextFactory create(AppModule module) {
    return new AppModule_ProvideContextFactory(module);
  }

  // Static entry point shared by get; checkNotNullFromProvides throws if the module returns null,
  // otherwise passes the value through.
  public static Context provideContext(AppModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }
}
