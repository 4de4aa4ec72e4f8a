/*
 * Sets CorteRep's package-private mContext from a Context Provider, implementing Dagger's
 * MembersInjector. Each injectMembers call takes a new value from the provider, and the Object
 * overload casts its argument to CorteRep.
 */
package br.com.midatec.afv.cortes;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

public final class CorteRep_MembersInjector implements MembersInjector {
  private final Provider mContextProvider;

  public CorteRep_MembersInjector(Provider mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector create(Provider mContextProvider) {
    return new CorteRep_MembersInjector(mContextProvider);
  }

  public static void injectMContext(CorteRep instance, Context mContext) {
    instance.mContext = mContext;
  }

  public void injectMembers(Object instance) {
    injectMembers((CorteRep) instance);
  }

  public void injectMembers(CorteRep instance) {
    injectMContext(instance, (Context) mContextProvider.get());
  }
}
