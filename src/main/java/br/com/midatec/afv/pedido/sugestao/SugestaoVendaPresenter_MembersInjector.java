package br.com.midatec.afv.pedido.sugestao;

import dagger.MembersInjector;
import javax.inject.Provider;

import br.com.midatec.afv.dados.Pedido;

public final class SugestaoVendaPresenter_MembersInjector implements MembersInjector<SugestaoVendaPresenter> {
  private final Provider<Pedido> mPedidoProvider;

  public SugestaoVendaPresenter_MembersInjector(Provider<Pedido> mPedidoProvider) {
    this.mPedidoProvider = mPedidoProvider;
  }

  public static MembersInjector<SugestaoVendaPresenter> create(Provider<Pedido> mPedidoProvider) {
    return new SugestaoVendaPresenter_MembersInjector(mPedidoProvider);
  }

  @Override
  public void injectMembers(SugestaoVendaPresenter instance) {
    injectMPedido(instance, mPedidoProvider.get());
  }

  public static void injectMPedido(SugestaoVendaPresenter instance, Pedido mPedido) {
    instance.mPedido = mPedido;
  }
}
