/*
 * Dagger members injector that sets ProdutoFreteRep.mContext from a Provider. injectMembers casts
 * the instance and hands it to the static injectMContext, which assigns the field directly.
 */
package br.com.midatec.afv.pedido.rep;

import dagger.MembersInjector;

import android.content.Context;

import javax.inject.Provider;

public final class ProdutoFreteRep_MembersInjector implements MembersInjector {
  private final Provider mContextProvider;

  public ProdutoFreteRep_MembersInjector(Provider mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector create(
      Provider mContextProvider) {
    return new ProdutoFreteRep_MembersInjector(mContextProvider);
  }

  public static void injectMContext(
      ProdutoFreteRep instance, Context mContext) {
    instance.mContext = mContext;
  }

  public void injectMembers(Object instance) {
    injectMembers((ProdutoFreteRep) instance);
  }

  public void injectMembers(ProdutoFreteRep instance) {
    // Calls mContextProvider.get() again on each injection, so each instance receives whatever the
    // provider supplies at that moment.
    injectMContext(instance, (Context) mContextProvider.get());
  }
}
