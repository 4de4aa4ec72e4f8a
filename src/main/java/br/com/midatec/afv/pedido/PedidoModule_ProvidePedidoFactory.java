/*
 * Builds the Pedido by calling the module's providePedido on each get. A null return fails right
 * away through Dagger's null check instead of reaching the injected object.
 */
package br.com.midatec.afv.pedido;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import br.com.midatec.afv.dados.Pedido;

public final class PedidoModule_ProvidePedidoFactory implements Factory<Pedido> {
  private final PedidoModule module;

  public PedidoModule_ProvidePedidoFactory(PedidoModule module) {
    this.module = module;
  }

  @Override
  public Pedido get() {
    return providePedido(module);
  }

  public static PedidoModule_ProvidePedidoFactory create(PedidoModule module) {
    return new PedidoModule_ProvidePedidoFactory(module);
  }

  /**
   * The static form lets callers get the value without creating a factory instance.
   */
  public static Pedido providePedido(PedidoModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePedido());
  }
}
