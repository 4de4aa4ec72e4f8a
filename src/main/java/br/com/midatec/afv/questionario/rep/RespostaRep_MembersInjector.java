/*
 * Assigns RespostaRep's package-private mContext field from a Provider of Context. injectMembers
 * gets a Context from the provider on each call and hands it to injectMContext, which stores it
 * for RespostaRep.getContext.
 */
package br.com.midatec.afv.questionario.rep;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

public final class RespostaRep_MembersInjector implements MembersInjector<RespostaRep> {
  private final Provider<Context> mContextProvider;

  public RespostaRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<RespostaRep> create(Provider<Context> mContextProvider) {
    return new RespostaRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(RespostaRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(RespostaRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
