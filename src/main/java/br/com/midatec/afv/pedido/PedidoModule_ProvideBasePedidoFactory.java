/*
 * Builds the BasePedido by calling the module's provideBasePedido on each get. Through Dagger's
 * checkNotNullFromProvides, a null from the module fails at once with an exception instead of
 * being injected.
 */
package br.com.midatec.afv.pedido;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PedidoModule_ProvideBasePedidoFactory implements Factory<BasePedido> {
  private final PedidoModule module;

  public PedidoModule_ProvideBasePedidoFactory(PedidoModule module) {
    this.module = module;
  }

  @Override
  public BasePedido get() {
    return provideBasePedido(module);
  }

  public static PedidoModule_ProvideBasePedidoFactory create(PedidoModule module) {
    return new PedidoModule_ProvideBasePedidoFactory(module);
  }

  /**
   * The static form lets callers get the value without creating a factory instance.
   */
  public static BasePedido provideBasePedido(PedidoModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBasePedido());
  }
}
