/*
 * Supplies SharedPreferences via AppModule.providesSharedPreference: each get resolves a Context
 * and the module opens the same fixed-name private preferences file from it, with a null result
 * rejected.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesSharedPreferenceFactory implements Factory<SharedPreferences> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesSharedPreferenceFactory(AppModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // Calls the Context provider and the module on every invocation; the returned object comes
    // from Context.getSharedPreferences.
    return providesSharedPreference(module, contextProvider.get());
  }

  public static AppModule_ProvidesSharedPreferenceFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesSharedPreferenceFactory(module, contextProvider);
  }

  // Throws rather than return null when the module gives no preferences object.
  public static SharedPreferences providesSharedPreference(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesSharedPreference(context));
  }
}
