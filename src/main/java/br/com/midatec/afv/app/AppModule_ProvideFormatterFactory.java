/*
 * Builds a Formatter on demand by pulling an EmpresaRep from its provider and handing it to
 * AppModule.provideFormatter; nothing is cached here, so every get call produces a fresh
 * Formatter.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.format.Formatter;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideFormatterFactory implements Factory<Formatter> {
  private final AppModule module;

  private final Provider<EmpresaRep> empresaRepProvider;

  public AppModule_ProvideFormatterFactory(AppModule module,
      Provider<EmpresaRep> empresaRepProvider) {
    this.module = module;
    this.empresaRepProvider = empresaRepProvider;
  }

  @Override
  public Formatter get() {
    // The EmpresaRep is resolved before the module method runs, so a failure in that provider
    // surfaces here first.
    return provideFormatter(module, empresaRepProvider.get());
  }

  public static AppModule_ProvideFormatterFactory create(AppModule module,
      Provider<EmpresaRep> empresaRepProvider) {
    return new AppModule_ProvideFormatterFactory(module, empresaRepProvider);
  }

  public static Formatter provideFormatter(AppModule instance, EmpresaRep empresaRep) {
    return Preconditions.checkNotNullFromProvides(instance.provideFormatter(empresaRep));
  }
}
