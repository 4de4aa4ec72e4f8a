package br.com.midatec.afv.app;

import W1.a_2;

import android.content.SharedPreferences;

/**
 * Fills the package-private sharedPreferences field of ResolveBancoActivity from the provider.
 * This has to run before any code in the activity uses that field.
 */
public final class ResolveBancoActivity_MembersInjector implements a_2 {
  private final s2.a_2 sharedPreferencesProvider;

  public ResolveBancoActivity_MembersInjector(
      s2.a_2 sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static a_2 create(
      s2.a_2 sharedPreferencesProvider) {
    return new ResolveBancoActivity_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectMembers((ResolveBancoActivity) instance);
  }

  public void injectMembers(ResolveBancoActivity instance) {
    injectSharedPreferences(instance, (SharedPreferences) sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(ResolveBancoActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
