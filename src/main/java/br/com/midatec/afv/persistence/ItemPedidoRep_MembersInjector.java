/*
 * Dagger member injector for ItemPedidoRep. injectMembers pulls a Context from the provider on
 * each call and writes it into the instance's mContext field through injectMContext, which can
 * also be called directly with a ready Context.
 */
package br.com.midatec.afv.persistence;

import dagger.MembersInjector;
import javax.inject.Provider;

import android.content.Context;

public final class ItemPedidoRep_MembersInjector implements MembersInjector<ItemPedidoRep> {
  private final Provider<Context> mContextProvider;

  public ItemPedidoRep_MembersInjector(Provider<Context> mContextProvider) {
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<ItemPedidoRep> create(Provider<Context> mContextProvider) {
    return new ItemPedidoRep_MembersInjector(mContextProvider);
  }

  @Override
  public void injectMembers(ItemPedidoRep instance) {
    injectMContext(instance, (Context) mContextProvider.get());
  }

  public static void injectMContext(ItemPedidoRep instance, Context mContext) {
    instance.mContext = mContext;
  }
}
