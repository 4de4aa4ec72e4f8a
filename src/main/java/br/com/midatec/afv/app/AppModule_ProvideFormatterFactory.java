package br.com.midatec.afv.app;

import X1.b_2;
import X1.d_2;

import br.com.midatec.afv.persistence.EmpresaRep;
import br.com.midatec.format.Formatter;

import s2.a_2;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModule_ProvideFormatterFactory implements b_2<Formatter> {
  private final AppModule module;

  // Asked for an EmpresaRep on every get(), never once at construction.
  private final a_2<EmpresaRep> empresaRepProvider;

  public AppModule_ProvideFormatterFactory(AppModule module,
      a_2<EmpresaRep> empresaRepProvider) {
    this.module = module;
    this.empresaRepProvider = empresaRepProvider;
  }

  @Override
  public Formatter get() {
    // Each call builds a new Formatter, so a change in the default company's decimal places shows
    // up on the next get().
    return provideFormatter(module, empresaRepProvider.get());
  }

  public static AppModule_ProvideFormatterFactory create(AppModule module,
      a_2<EmpresaRep> empresaRepProvider) {
    return new AppModule_ProvideFormatterFactory(module, empresaRepProvider);
  }

  // Static so callers holding an EmpresaRep can skip the factory.
  public static Formatter provideFormatter(AppModule instance, EmpresaRep empresaRep) {
    return d_2.d(instance.provideFormatter(empresaRep));
  }
}
