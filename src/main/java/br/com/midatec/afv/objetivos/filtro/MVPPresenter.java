/*
 * Base presenter that holds its view and receives asynchronous callbacks typed to Filtro;
 * subclasses define how work starts on attach and stops on detach.
 */
package br.com.midatec.afv.objetivos.filtro;

import br.com.midatec.async.OnAsynchronousListener;

abstract class MVPPresenter<V> extends OnAsynchronousListener<Filtro> {
    protected final V view;

    MVPPresenter(V view) {
        this.view = view;
    }

    abstract void attachedView();

    abstract void detachedView();
}
