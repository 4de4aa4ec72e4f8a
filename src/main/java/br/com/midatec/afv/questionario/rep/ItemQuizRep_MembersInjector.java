/*
 * Assigns ItemQuizRep's package-private mContext field from a Provider of Context. injectMembers
 * asks the provider for a Context on each call and hands it to injectMContext, which writes the
 * field that ItemQuizRep.getContext returns.
 */
package br.com.midatec.afv.questionario.rep;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

public final class ItemQuizRep_MembersInjector implements MembersInjector<ItemQuizRep> {
  private final Provider<Context> mContextProvider;

  public ItemQuizRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ItemQuizRep> create(Provider<Context> mContextProvider) {
    return new ItemQuizRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(ItemQuizRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(ItemQuizRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
