/*
 * Fills InventarioItemRep's package-visible mContext: injectMembers takes a value from the
 * Provider<Context> on every call and hands it to injectMContext, which also works on its own with
 * a Context already at hand.
 */
package br.com.midatec.afv.bens.rep;

import dagger.MembersInjector;

import android.content.Context;

import javax.inject.Provider;

public final class InventarioItemRep_MembersInjector
    implements MembersInjector<InventarioItemRep> {
  private final Provider<Context> mContextProvider;

  public InventarioItemRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<InventarioItemRep> create(Provider<Context> mContextProvider) {
    return new InventarioItemRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(InventarioItemRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(InventarioItemRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
