/*
 * Fills ColetaRep's package-visible mContext field from a Dagger Provider. injectMembers fetches a
 * Context from the provider on each call and assigns it through injectMContext.
 */
package br.com.midatec.afv.persistence;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

@SuppressWarnings("all")
public final class ColetaRep_MembersInjector implements MembersInjector<ColetaRep> {
  private final Provider<Context> mContextProvider;

  public ColetaRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ColetaRep> create(Provider<Context> mContextProvider) {
    return new ColetaRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(ColetaRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  /**
   * Writes the field directly, which is why mContext in ColetaRep cannot be private.
   */
  public static void injectMContext(ColetaRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
