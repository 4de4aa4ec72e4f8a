/*
 * Wraps AppModule.providesEmpresaRep as a Factory of EmpresaRep; get resolves a Context, passes it
 * to the module and returns EmpresaRep.getInstance for it after a null check.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import android.content.Context;

import br.com.midatec.afv.persistence.EmpresaRep;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvidesEmpresaRepFactory implements Factory<EmpresaRep> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AppModule_ProvidesEmpresaRepFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public EmpresaRep get() {
    return providesEmpresaRep(module, contextProvider.get());
  }

  // Only stores its arguments; no Context is resolved until get is first called.
  public static AppModule_ProvidesEmpresaRepFactory create(AppModule module,
      Provider<Context> contextProvider) {
    return new AppModule_ProvidesEmpresaRepFactory(module, contextProvider);
  }

  // Throws if the module yields null, so callers always receive a non-null EmpresaRep.
  public static EmpresaRep providesEmpresaRep(AppModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.providesEmpresaRep(context));
  }
}
