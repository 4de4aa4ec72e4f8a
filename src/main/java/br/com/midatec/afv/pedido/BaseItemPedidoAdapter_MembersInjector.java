/*
 * Fills the adapter's injected Formatter field from a Provider. create wraps a provider in an
 * injector, and each injectMembers call asks the provider for a Formatter and assigns it straight
 * to the field, which this class reaches because it sits in the same package.
 */
package br.com.midatec.afv.pedido;

import dagger.MembersInjector;

import javax.inject.Provider;

import br.com.midatec.format.Formatter;

public final class BaseItemPedidoAdapter_MembersInjector implements MembersInjector<BaseItemPedidoAdapter> {
    private final Provider<Formatter> mFormatterProvider;

    public BaseItemPedidoAdapter_MembersInjector(Provider<Formatter> mFormatterProvider) {
        this.mFormatterProvider = mFormatterProvider;
    }

    public static MembersInjector<BaseItemPedidoAdapter> create(Provider<Formatter> mFormatterProvider) {
        return new BaseItemPedidoAdapter_MembersInjector(mFormatterProvider);
    }

    @Override
    public void injectMembers(BaseItemPedidoAdapter instance) {
        injectMFormatter(instance, mFormatterProvider.get());
    }

    public static void injectMFormatter(BaseItemPedidoAdapter instance, Formatter mFormatter) {
        instance.mFormatter = mFormatter;
    }
}
