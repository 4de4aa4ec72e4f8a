/*
 * Fills InventarioRep's package-visible mContext: on each injectMembers call the Provider<Context>
 * is asked for a value, which injectMContext then assigns; injectMContext can also be called
 * directly with a known Context.
 */
package br.com.midatec.afv.bens.rep;

import dagger.MembersInjector;

import android.content.Context;

import javax.inject.Provider;

public final class InventarioRep_MembersInjector implements MembersInjector<InventarioRep> {
  private final Provider<Context> mContextProvider;

  public InventarioRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<InventarioRep> create(Provider<Context> mContextProvider) {
    return new InventarioRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(InventarioRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(InventarioRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
