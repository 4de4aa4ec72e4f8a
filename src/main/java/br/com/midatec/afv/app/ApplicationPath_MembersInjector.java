/*
 * Dagger MembersInjector that copies a SharedPreferences instance from its Provider into
 * ApplicationPath's package-visible field.
 */
package br.com.midatec.afv.app;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.SharedPreferences;

public final class ApplicationPath_MembersInjector implements MembersInjector<ApplicationPath> {
    private final Provider<SharedPreferences> sharedPreferencesProvider;

    public ApplicationPath_MembersInjector(Provider<SharedPreferences> sharedPreferencesProvider) {
        this.sharedPreferencesProvider = sharedPreferencesProvider;
    }

    public static MembersInjector<ApplicationPath> create(Provider<SharedPreferences> sharedPreferencesProvider) {
        return new ApplicationPath_MembersInjector(sharedPreferencesProvider);
    }

    /**
     * Static form for callers that already hold the value.
     */
    public static void injectSharedPreferences(ApplicationPath instance, SharedPreferences sharedPreferences) {
        instance.sharedPreferences = sharedPreferences;
    }

    @Override
    public void injectMembers(ApplicationPath instance) {
        // Asks the provider for a value on every call; whether that is one shared instance depends
        // on its binding.
        injectSharedPreferences(instance, this.sharedPreferencesProvider.get());
    }
}
