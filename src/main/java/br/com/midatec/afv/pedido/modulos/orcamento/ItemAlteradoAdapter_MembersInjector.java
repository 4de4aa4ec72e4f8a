/*
 * Fills ItemAlteradoAdapter's package-private mFormatter field from a Provider. create and the
 * constructor only keep the provider. injectMembers asks it for a Formatter on each call and
 * assigns it through the static injectMFormatter.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

import dagger.MembersInjector;

import br.com.midatec.format.Formatter;

import javax.inject.Provider;

public final class ItemAlteradoAdapter_MembersInjector implements MembersInjector<ItemAlteradoAdapter> {
    private final Provider<Formatter> mFormatterProvider;

    public ItemAlteradoAdapter_MembersInjector(Provider<Formatter> mFormatterProvider) {
        this.mFormatterProvider = mFormatterProvider;
    }

    public static MembersInjector<ItemAlteradoAdapter> create(Provider<Formatter> mFormatterProvider) {
        return new ItemAlteradoAdapter_MembersInjector(mFormatterProvider);
    }

    @Override
    public void injectMembers(ItemAlteradoAdapter instance) {
        // Each injected adapter gets whatever the provider returns at that moment.
        injectMFormatter(instance, mFormatterProvider.get());
    }

    public static void injectMFormatter(ItemAlteradoAdapter instance, Formatter mFormatter) {
        instance.mFormatter = mFormatter;
    }
}
