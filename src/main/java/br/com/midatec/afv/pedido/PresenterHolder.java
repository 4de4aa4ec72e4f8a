/*
 * Declares get-or-create and destroy of presenters, each keyed by the factory passed in.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.util.Presenter;

public interface PresenterHolder {
    <T extends Presenter<?>> T getOrCreatePresenter(PresenterFactory<T> factory);

    void destroyPresenter(PresenterFactory<?> factory);
}
