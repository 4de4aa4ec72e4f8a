/*
 * Factory for the BasePedido binding of PedidoMultilojaModule. get delegates to the static
 * provideBasePedido, which calls the module's provider and passes the result through
 * Preconditions.checkNotNullFromProvides, so a null order throws at lookup.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import br.com.midatec.afv.pedido.BasePedido;

public final class PedidoMultilojaModule_ProvideBasePedidoFactory
    implements Factory<BasePedido> {
  private final PedidoMultilojaModule module;

  public PedidoMultilojaModule_ProvideBasePedidoFactory(PedidoMultilojaModule module) {
    this.module = module;
  }

  @Override
  public BasePedido get() {
    return provideBasePedido(module);
  }

  public static PedidoMultilojaModule_ProvideBasePedidoFactory create(PedidoMultilojaModule module) {
    return new PedidoMultilojaModule_ProvideBasePedidoFactory(module);
  }

  public static BasePedido provideBasePedido(PedidoMultilojaModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideBasePedido());
  }
}
