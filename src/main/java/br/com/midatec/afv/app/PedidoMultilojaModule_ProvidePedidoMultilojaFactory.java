/*
 * Factory for the PedidoMultiloja binding. create wraps a module in a new factory, and each get
 * asks that module's providePedidoMultiloja for the order. The result goes through
 * Preconditions.checkNotNullFromProvides, which throws instead of returning null.
 */
package br.com.midatec.afv.app;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;

public final class PedidoMultilojaModule_ProvidePedidoMultilojaFactory
    implements Factory<PedidoMultiloja> {
  private final PedidoMultilojaModule module;

  public PedidoMultilojaModule_ProvidePedidoMultilojaFactory(PedidoMultilojaModule module) {
    this.module = module;
  }

  @Override
  public PedidoMultiloja get() {
    return providePedidoMultiloja(module);
  }

  public static PedidoMultilojaModule_ProvidePedidoMultilojaFactory create(
      PedidoMultilojaModule module) {
    return new PedidoMultilojaModule_ProvidePedidoMultilojaFactory(module);
  }

  public static PedidoMultiloja providePedidoMultiloja(PedidoMultilojaModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.providePedidoMultiloja());
  }
}
