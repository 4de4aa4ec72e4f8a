package br.com.midatec.afv.app;

import X1.b_2;
import X1.d_2;

import android.content.Context;
import android.content.SharedPreferences;

import s2.a_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesSharedPreferenceFactory implements b_2<SharedPreferences> {
  private final AppModule module;

  // Queried on each get(); the module opens the preferences from that Context.
  private final a_2<Context> contextProvider;

  public AppModule_ProvidesSharedPreferenceFactory(AppModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // Every call asks for the same file name in private mode, so all callers read and write the
    // same stored values.
    return providesSharedPreference(module, contextProvider.get());
  }

  public static AppModule_ProvidesSharedPreferenceFactory create(AppModule module,
      a_2<Context> contextProvider) {
    return new AppModule_ProvidesSharedPreferenceFactory(module, contextProvider);
  }

  // Static so a caller with a Context can skip the factory.
  public static SharedPreferences providesSharedPreference(AppModule instance, Context context) {
    return d_2.d(instance.providesSharedPreference(context));
  }
}
