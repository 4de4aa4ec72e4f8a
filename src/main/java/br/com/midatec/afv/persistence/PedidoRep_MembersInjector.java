/*
 * Dagger members injector that sets PedidoRep's mContext field from a Context provider;
 * injectMembers takes a value from the provider on each call and hands it to injectMContext.
 */
package br.com.midatec.afv.persistence;

import dagger.MembersInjector;

import android.content.Context;
import javax.inject.Provider;

public final class PedidoRep_MembersInjector implements MembersInjector<PedidoRep> {
  private final Provider<Context> mContextProvider;

  public PedidoRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<PedidoRep> create(Provider<Context> mContextProvider) {
      return new PedidoRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(PedidoRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(PedidoRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
