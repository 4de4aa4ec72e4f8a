/*
 * Sets the pedido field of DialogVerbaBonificada from a Provider. injectMembers asks the provider
 * for a value on every call and casts it to Pedido, because the provider is held without a type
 * argument.
 */
package br.com.midatec.afv.pedido.view.dialog;

import dagger.MembersInjector;

import br.com.midatec.afv.dados.Pedido;

public final class DialogVerbaBonificada_MembersInjector implements MembersInjector<DialogVerbaBonificada> {
  private final javax.inject.Provider pedidoProvider;

  public DialogVerbaBonificada_MembersInjector(javax.inject.Provider pedidoProvider) {
    this.pedidoProvider = pedidoProvider;
  }

  public static MembersInjector<DialogVerbaBonificada> create(javax.inject.Provider pedidoProvider) {
    return new DialogVerbaBonificada_MembersInjector(pedidoProvider);
  }

  @Override
  public void injectMembers(DialogVerbaBonificada instance) {
    injectPedido(instance, (Pedido) pedidoProvider.get());
  }

  public static void injectPedido(DialogVerbaBonificada instance, Pedido pedido) {
    instance.pedido = pedido;
  }
}
