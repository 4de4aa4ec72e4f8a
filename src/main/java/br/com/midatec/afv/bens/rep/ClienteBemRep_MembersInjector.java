/*
 * Fills ClienteBemRep's package-visible mContext: injectMembers asks the Provider<Context> for a
 * value on each call and assigns it through injectMContext, which can also be called directly with
 * a Context already at hand.
 */
package br.com.midatec.afv.bens.rep;

import dagger.MembersInjector;

import android.content.Context;

import javax.inject.Provider;

public final class ClienteBemRep_MembersInjector implements MembersInjector<ClienteBemRep> {
  private final Provider<Context> mContextProvider;

  public ClienteBemRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ClienteBemRep> create(Provider<Context> mContextProvider) {
    return new ClienteBemRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(ClienteBemRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(ClienteBemRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
