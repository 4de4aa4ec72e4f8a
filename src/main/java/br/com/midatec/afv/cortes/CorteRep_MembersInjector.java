package br.com.midatec.afv.cortes;

import W1.a_2;

import android.content.Context;

/**
 * Sets CorteRep's package-visible mContext from the given provider.
 */
public final class CorteRep_MembersInjector implements a_2 {
  private final s2.a_2 mContextProvider;

  public CorteRep_MembersInjector(s2.a_2 mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static a_2 create(s2.a_2 mContextProvider) {
    return new CorteRep_MembersInjector(mContextProvider);
  }

  public static void injectMContext(CorteRep instance, Context mContext) {
    instance.mContext = mContext;
  }

  /**
   * Any instance that is not a CorteRep throws ClassCastException.
   */
  public void injectMembers(Object instance) {
    injectMembers((CorteRep) instance);
  }

  public void injectMembers(CorteRep instance) {
    injectMContext(instance, (Context) mContextProvider.get());
  }
}
