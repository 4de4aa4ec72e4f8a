/*
 * Assigns QuestionarioRep's package-private mContext field from a Provider of Context.
 * injectMembers obtains one Context per call and passes it to injectMContext, which writes it into
 * the field that QuestionarioRep.getContext returns to the base repository.
 */
package br.com.midatec.afv.questionario.rep;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

public final class QuestionarioRep_MembersInjector implements MembersInjector<QuestionarioRep> {
  private final Provider<Context> mContextProvider;

  public QuestionarioRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<QuestionarioRep> create(Provider<Context> mContextProvider) {
    return new QuestionarioRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(QuestionarioRep instance) {
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMContext(QuestionarioRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
