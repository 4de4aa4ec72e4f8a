/*
 * A Dagger MembersInjector that fills four package-visible fields of ItemPresenter from its
 * providers: the order, the balance repository, the IPI taxation repository and the shopping cart.
 * injectMembers calls each provider's get once per call, in that fixed order, and assigns the
 * result directly. The static inject methods set a single field without going through the
 * providers.
 */
package br.com.midatec.afv.pedido;

import dagger.MembersInjector;
import javax.inject.Provider;

import br.com.midatec.afv.app.ShoppingCart;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;

public final class ItemPresenter_MembersInjector implements MembersInjector<ItemPresenter> {
  private final Provider<Pedido> mPedidoProvider;

  private final Provider<SaldoRep> mSaldoRepProvider;

  private final Provider<TributacaoIpiRep> mTributacaoIpiRepProvider;

  private final Provider<ShoppingCart> mCartProvider;

  public ItemPresenter_MembersInjector(Provider<Pedido> mPedidoProvider,
      Provider<SaldoRep> mSaldoRepProvider, Provider<TributacaoIpiRep> mTributacaoIpiRepProvider,
      Provider<ShoppingCart> mCartProvider) {
    this.mPedidoProvider = mPedidoProvider;
    this.mSaldoRepProvider = mSaldoRepProvider;
    this.mTributacaoIpiRepProvider = mTributacaoIpiRepProvider;
    this.mCartProvider = mCartProvider;
  }

  /**
   * A static factory that does the same as the constructor with the same four providers.
   */
  public static MembersInjector<ItemPresenter> create(Provider<Pedido> mPedidoProvider,
      Provider<SaldoRep> mSaldoRepProvider, Provider<TributacaoIpiRep> mTributacaoIpiRepProvider,
      Provider<ShoppingCart> mCartProvider) {
    return new ItemPresenter_MembersInjector(mPedidoProvider, mSaldoRepProvider, mTributacaoIpiRepProvider, mCartProvider);
  }

  @Override
  public void injectMembers(ItemPresenter instance) {
    // Each call asks the providers again, so whether instances are shared depends on the
    // providers' scopes.
    injectMPedido(instance, mPedidoProvider.get());
    injectMSaldoRep(instance, mSaldoRepProvider.get());
    injectMTributacaoIpiRep(instance, mTributacaoIpiRepProvider.get());
    injectMCart(instance, mCartProvider.get());
  }

  public static void injectMPedido(ItemPresenter instance, Pedido mPedido) {
    instance.mPedido = mPedido;
  }

  public static void injectMSaldoRep(ItemPresenter instance, SaldoRep mSaldoRep) {
    instance.mSaldoRep = mSaldoRep;
  }

  public static void injectMTributacaoIpiRep(ItemPresenter instance,
      TributacaoIpiRep mTributacaoIpiRep) {
    instance.mTributacaoIpiRep = mTributacaoIpiRep;
  }

  public static void injectMCart(ItemPresenter instance, ShoppingCart mCart) {
    instance.mCart = mCart;
  }
}
