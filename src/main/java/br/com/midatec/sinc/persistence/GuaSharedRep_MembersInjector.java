/*
 * Assigns the SharedPreferences that GuaSharedRep reads and writes to its package-private
 * mSettings field; injectMembers asks the provider for a value on each call, and the static
 * injectMSettings lets a caller assign one directly.
 */
package br.com.midatec.sinc.persistence;

import dagger.MembersInjector;

import android.content.SharedPreferences;

import javax.inject.Provider;

public final class GuaSharedRep_MembersInjector implements MembersInjector<GuaSharedRep> {
  private final Provider<SharedPreferences> mSettingsProvider;

  public GuaSharedRep_MembersInjector(Provider<SharedPreferences> mSettingsProvider) {
    this.mSettingsProvider = mSettingsProvider;
  }

  public static MembersInjector<GuaSharedRep> create(
      Provider<SharedPreferences> mSettingsProvider) {
    return new GuaSharedRep_MembersInjector(mSettingsProvider);
  }

  @Override
  public void injectMembers(GuaSharedRep instance) {
    injectMSettings(instance, mSettingsProvider.get());
  }

  public static void injectMSettings(
      GuaSharedRep instance, SharedPreferences mSettings) {
    instance.mSettings = mSettings;
  }
}
