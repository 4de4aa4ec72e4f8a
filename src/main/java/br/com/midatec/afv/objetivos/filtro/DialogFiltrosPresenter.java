/*
 * Builds the dialog's filter in the background with MontaFiltroTask and forwards the task's
 * lifecycle to the view. attachedView starts the task, registers this presenter as its listener
 * and records the run in asyncConclude. detachedView clears those runs through the view's fragment
 * manager. On failure the view still receives an empty Filtro, so the dialog shows its empty
 * state.
 */
package br.com.midatec.afv.objetivos.filtro;

import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.SingleAsynchronous;

class DialogFiltrosPresenter extends MVPPresenter<DialogFiltrosView> {

    private final AsyncConclude asyncConclude;

    DialogFiltrosPresenter(DialogFiltrosView view) {
        super(view);

        asyncConclude = new AsyncConclude();
    }

    @Override
    protected void attachedView() {
        // The task is obtained through the view's fragment manager, so it is tied to the dialog's
        // child fragments.
        SingleAsynchronous<Void, Filtro> asynchronous = AsynchronousProviders.of(MontaFiltroTask.class, view.getSupportFragmentManager());
        asynchronous.attachListener(this);
        asyncConclude.add(asynchronous.execute());
    }

    @Override
    public void detachedView() {
        asyncConclude.clear(view.getSupportFragmentManager());
    }

    @Override
    public void onBegin(String tag) {
        view.showLoad();
    }

    @Override
    public void onError(String tag, Exception e) {
        GuaLog.getInstance().e("Erro ao montar filtro de objetivos de venda!", e);

        // The error is logged, and an empty filter is passed so the dialog shows its empty view
        // with Apply disabled.
        view.initializeView(new Filtro());
    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        // Releases the finished task before hiding the progress bar.
        asynchronous.finish(view.getSupportFragmentManager());
        view.hideLoad();
    }

    @Override
    public void onSuccess(String tag, Filtro data) {
        view.initializeView(data);
    }

}
