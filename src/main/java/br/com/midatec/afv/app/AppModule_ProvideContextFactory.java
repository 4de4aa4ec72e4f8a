package br.com.midatec.afv.app;

import X1.b_2;
import X1.d_2;

import android.content.Context;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideContextFactory implements b_2<Context> {
  // Holds no cached value; each get() calls the module again.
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

  // Static so the value can be obtained without creating a factory.
  public static Context provideContext(AppModule instance) {
    return d_2.d(instance.provideContext());
  }
}
