package br.com.midatec.afv.app;

import X1.b_2;
import X1.d_2;

import android.content.Context;

import br.com.midatec.afv.persistence.TributacaoIpiRep;

import s2.a_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesTributacaoIpiRepFactory implements b_2<TributacaoIpiRep> {
  private final AppModule module;

  // Queried on each get(), so the Context used is whatever the provider returns at that moment.
  private final a_2<Context> contextProvider;

  public AppModule_ProvidesTributacaoIpiRepFactory(AppModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public TributacaoIpiRep get() {
    // The rep itself comes from TributacaoIpiRep.getInstance, not from this factory.
    return providesTributacaoIpiRep(module, contextProvider.get());
  }

  public static AppModule_ProvidesTributacaoIpiRepFactory create(AppModule module,
      a_2<Context> contextProvider) {
    return new AppModule_ProvidesTributacaoIpiRepFactory(module, contextProvider);
  }

  // Static so a caller with a Context can skip the factory.
  public static TributacaoIpiRep providesTributacaoIpiRep(AppModule instance, Context context) {
    return d_2.d(instance.providesTributacaoIpiRep(context));
  }
}
