/*
 * Supplies a new presenter together with a tag string that identifies it.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.util.Presenter;

public interface PresenterFactory<T extends Presenter<?>> {
    T cretePresenter();
    String getPresenterTag();
}
