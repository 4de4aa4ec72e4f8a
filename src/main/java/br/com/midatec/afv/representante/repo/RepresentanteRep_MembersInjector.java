/*
 * Dagger members injector that stores a Context provider and, on each injectMembers call, fetches
 * a Context and writes it straight into RepresentanteRep's package-visible mContext field, which
 * the repository returns from getContext().
 */
package br.com.midatec.afv.representante.repo;

import dagger.MembersInjector;

import android.content.Context;

import javax.inject.Provider;

public final class RepresentanteRep_MembersInjector implements MembersInjector<RepresentanteRep> {
  private final Provider<Context> mContextProvider;

  public RepresentanteRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<RepresentanteRep> create(Provider<Context> mContextProvider) {
    return new RepresentanteRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(RepresentanteRep instance) {
    injectMContext(instance, (Context) mContextProvider.get());
  }

  public static void injectMContext(RepresentanteRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
