/*
 * Implements Dagger's MembersInjector for ImportaArquivosPresenter. It holds a Provider of Pedido
 * and, on injectMembers, writes the value that provider returns into the presenter's
 * package-private mPedido field. create is a static factory for the same injector.
 */
package br.com.midatec.afv.iara.importacao;

import dagger.MembersInjector;

import br.com.midatec.afv.dados.Pedido;
import javax.inject.Provider;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class ImportaArquivosPresenter_MembersInjector
    implements MembersInjector<ImportaArquivosPresenter> {
  private final Provider<Pedido> mPedidoProvider;

  public ImportaArquivosPresenter_MembersInjector(Provider<Pedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<ImportaArquivosPresenter> create(Provider<Pedido> mPedidoProvider) {
    return new ImportaArquivosPresenter_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(ImportaArquivosPresenter instance) {
    // Asks the provider for a Pedido on each injection instead of holding one.
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(ImportaArquivosPresenter instance, Pedido mPedido) {
    // Direct assignment works because mPedido is package-private and this class is in the same
    // package.
    instance.mPedido = mPedido;
  }
}
