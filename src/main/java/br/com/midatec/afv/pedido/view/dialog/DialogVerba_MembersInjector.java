package br.com.midatec.afv.pedido.view.dialog;

import dagger.MembersInjector;

import br.com.midatec.afv.dados.Pedido;

/**
 * Sets the dialog's pedido field directly. The provider is queried on every injectMembers call.
 */
public final class DialogVerba_MembersInjector implements MembersInjector<DialogVerba> {
  private final s2.a_2 pedidoProvider;

  public DialogVerba_MembersInjector(s2.a_2 pedidoProvider) {
    this.pedidoProvider = pedidoProvider;
  }

  public static MembersInjector<DialogVerba> create(s2.a_2 pedidoProvider) {
    return new DialogVerba_MembersInjector(pedidoProvider);
  }

  @Override
  public void injectMembers(DialogVerba instance) {
    injectPedido(instance, (Pedido) pedidoProvider.get());
  }

  public static void injectPedido(DialogVerba instance, Pedido pedido) {
    instance.pedido = pedido;
  }
}
