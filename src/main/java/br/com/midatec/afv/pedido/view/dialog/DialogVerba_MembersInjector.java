/*
 * Fills the pedido field of DialogVerba. injectMembers takes a value from the untyped provider on
 * each call, casts it to Pedido and writes it straight into the field through injectPedido.
 */
package br.com.midatec.afv.pedido.view.dialog;

import dagger.MembersInjector;

import br.com.midatec.afv.dados.Pedido;

public final class DialogVerba_MembersInjector implements MembersInjector<DialogVerba> {
  private final javax.inject.Provider pedidoProvider;

  public DialogVerba_MembersInjector(javax.inject.Provider pedidoProvider) {
    this.pedidoProvider = pedidoProvider;
  }

  public static MembersInjector<DialogVerba> create(javax.inject.Provider pedidoProvider) {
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
