/*
 * Fills ResolveBancoActivity's package-private sharedPreferences field from a provider.
 * injectMembers(Object) casts the instance and delegates, and the static injectSharedPreferences
 * does the assignment, so it can also be called directly.
 */
package br.com.midatec.afv.app;

import dagger.MembersInjector;

import android.content.SharedPreferences;

public final class ResolveBancoActivity_MembersInjector implements MembersInjector {
  private final javax.inject.Provider sharedPreferencesProvider;

  public ResolveBancoActivity_MembersInjector(
      javax.inject.Provider sharedPreferencesProvider) {
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  public static MembersInjector create(
      javax.inject.Provider sharedPreferencesProvider) {
    return new ResolveBancoActivity_MembersInjector(sharedPreferencesProvider);
  }

  @Override
  public void injectMembers(Object instance) {
    injectMembers((ResolveBancoActivity) instance);
  }

  public void injectMembers(ResolveBancoActivity instance) {
    // The provider is raw, so its value is cast; each injection calls get again.
    injectSharedPreferences(instance, (SharedPreferences) sharedPreferencesProvider.get());
  }

  public static void injectSharedPreferences(ResolveBancoActivity instance,
      SharedPreferences sharedPreferences) {
    instance.sharedPreferences = sharedPreferences;
  }
}
