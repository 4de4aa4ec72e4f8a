/*
 * Fills the Formatter field of an ItemPropostaAlteradoAdapter for Dagger. create wraps a Provider;
 * injectMembers asks that Provider for a Formatter on every call and passes it to
 * injectMFormatter, which writes the package-visible mFormatter field directly.
 */
package br.com.midatec.afv.pedido.modulos.proposta;

import dagger.MembersInjector;

import br.com.midatec.format.Formatter;
import javax.inject.Provider;

public final class ItemPropostaAlteradoAdapter_MembersInjector implements MembersInjector<ItemPropostaAlteradoAdapter> {
  private final Provider<Formatter> mFormatterProvider;

  public ItemPropostaAlteradoAdapter_MembersInjector(Provider<Formatter> mFormatterProvider) {
    this.mFormatterProvider = mFormatterProvider;
  }

  public static MembersInjector<ItemPropostaAlteradoAdapter> create(
      Provider<Formatter> mFormatterProvider) {
    return new ItemPropostaAlteradoAdapter_MembersInjector(mFormatterProvider);
  }

  @Override
  public void injectMembers(ItemPropostaAlteradoAdapter instance) {
    injectMFormatter(instance, mFormatterProvider.get());
  }

  public static void injectMFormatter(ItemPropostaAlteradoAdapter instance, Formatter mFormatter) {
    instance.mFormatter = mFormatter;
  }
}
