/*
 * Sets the SaldoRep dependency on a PedidoService. The injector holds a Provider, and
 * injectMembers takes one instance from it on each call and writes it straight into the service's
 * mSaldoRep field through the static helper.
 */
package br.com.midatec.afv.pedido.service;

import dagger.MembersInjector;

import br.com.midatec.afv.persistence.SaldoRep;

import javax.inject.Provider;

public final class PedidoService_MembersInjector implements MembersInjector<PedidoService> {
  private final Provider<SaldoRep> mSaldoRepProvider;

  public PedidoService_MembersInjector(final Provider<SaldoRep> mSaldoRepProvider) {
    this.mSaldoRepProvider = mSaldoRepProvider;
  }

  @Override
  public void injectMembers(final PedidoService instance) {
    // The provider is asked again on every call, so whether services share one SaldoRep depends on
    // that provider.
    injectMSaldoRep(instance, mSaldoRepProvider.get());
  }

  public static MembersInjector<PedidoService> create(final Provider<SaldoRep> mSaldoRepProvider) {
    return new PedidoService_MembersInjector(mSaldoRepProvider);
  }

  public static void injectMSaldoRep(final PedidoService instance, final SaldoRep mSaldoRep) {
    instance.mSaldoRep = mSaldoRep;
  }
}
