/*
 * Loads the files attached to an expense for the details screen and passes each result to the
 * attached view. It runs one background task for documents and one for images. Both tasks are
 * created through the view's fragment manager and recorded in mAsyncConclude, and detachView
 * clears them through that same manager. attachView must be called before buscaDocumentos, because
 * that method reads mView immediately.
 */
package br.com.midatec.afv.despesas;

import android.os.Bundle;

import br.com.midatec.afv.dados.ItemDespesa;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.Presenter;

import java.io.File;
import java.util.List;

public class DetailsDespesaPresenter implements Presenter<DetailsDespesaView> {

    private DetailsDespesaView mView;
    /**
     * Collects the executed tasks so detachView can clear them through the view's fragment
     * manager.
     */
    private final AsyncConclude mAsyncConclude = new AsyncConclude();

    public void buscaDocumentos(final ItemDespesa despesa){
        // With no expense, both the documents and the images sections are hidden.
        if(despesa == null){
            mView.setDocumentos(null);
            mView.setImagens(null);
            return;
        }

        SingleAsynchronous<ItemDespesa, List<File>> buscaDocumentosDespesaTask = AsynchronousProviders.of(BuscaDocumentosDespesaTask.class, mView.getSupportFragmentManager());
        buscaDocumentosDespesaTask.attachListener(new OnCompleteAsynchronousListener<List<File>>() {
            @Override
            public void onError(String taskName, Exception error) {
                // A failed document load hides the documents section, since setDocumentos treats
                // null that way.
                mView.setDocumentos(null);
            }

            @Override
            public void onCancelled(String taskName, List<File> partialResult) {

            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                // Once the task ends, it is finished against the same fragment manager that
                // created it.
                asynchronous.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onSuccess(String taskName, List<File> successResult) {
                mView.setDocumentos(successResult);
            }

            @Override
            public void onBegin(String taskName) {

            }

            @Override
            public void onProgress(String taskName, Progress progress) {

            }
        });

        SingleAsynchronous<ItemDespesa, List<File>> buscaImagemDespesaTask = AsynchronousProviders.of(BuscaImagensDespesaTask.class, mView.getSupportFragmentManager());
        buscaImagemDespesaTask.attachListener(new OnCompleteAsynchronousListener<List<File>>() {
            @Override
            public void onError(String taskName, Exception error) {
                // A failed image load hides only the images section; the documents section is
                // unaffected.
                mView.setImagens(null);
            }

            @Override
            public void onCancelled(String taskName, List<File> partialResult) {

            }

            @Override
            public void onFinish(Asynchronous asynchronous) {
                asynchronous.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onSuccess(String taskName, List<File> successResult) {
                mView.setImagens(successResult);
            }

            @Override
            public void onBegin(String taskName) {

            }

            @Override
            public void onProgress(String taskName, Progress progress) {

            }
        });

        // Both tasks receive the same expense, and each result goes to its own listener, so either
        // section may be filled first.
        mAsyncConclude.add(buscaDocumentosDespesaTask.execute(despesa));
        mAsyncConclude.add(buscaImagemDespesaTask.execute(despesa));
    }

    @Override
    public void detachView() {
        // Clearing needs the view's fragment manager, so it is skipped when no view is attached;
        // mView is set to null in either case.
        if(mView != null) {
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        }
        mView = null;
    }

    @Override
    public void attachView(DetailsDespesaView view) {
        mView = view;
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle params) {

    }
}
