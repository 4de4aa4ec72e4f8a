/*
 * Assigns PerguntaRep's package-private mContext field from a Provider of Context. injectMembers
 * fetches a Context from the provider on each call and passes it to injectMContext, which stores
 * it where PerguntaRep.getContext reads it.
 */
package br.com.midatec.afv.questionario.rep;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

public final class PerguntaRep_MembersInjector implements MembersInjector<PerguntaRep> {
  private final Provider<Context> mContextProvider;

  public PerguntaRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<PerguntaRep> create(Provider<Context> mContextProvider) {
    return new PerguntaRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(PerguntaRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(PerguntaRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
