/*
 * Runs the document search for a parecer off the view and routes its outcome back. buscaDocumentos
 * starts a BuscaDocumentosParecerTask obtained through the view's fragment manager, registers this
 * presenter as its listener, and records the execution in an AsyncConclude. On success the list
 * goes to setDocumentos; the task returns null when no file matches. On error, null is passed
 * instead. attachView must come first, since every path reads mView.
 */
package br.com.midatec.afv.cliente.parecer.details;

import android.os.Bundle;

import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.Presenter;

import java.io.File;
import java.util.List;

public class DetailsParecerPresenter implements Presenter<DetailsParecerView>, OnCompleteAsynchronousListener<List<File>> {

    private DetailsParecerView mView;
    /**
     * Tracks the started executions so that detachView can clear them from the fragment manager.
     */
    private final AsyncConclude mAsyncConclude = new AsyncConclude();

    public void buscaDocumentos(Parecer parecer) {
        if (parecer == null) {
            // No parecer means no documents, so the view hides its section.
            mView.setDocumentos(null);
            return;
        }
        SingleAsynchronous<Parecer, List<File>> task = AsynchronousProviders.of(BuscaDocumentosParecerTask.class, mView.getSupportFragmentManager());
        task.attachListener(this);
        mAsyncConclude.add(task.execute(parecer));
    }

    @Override
    public void detachView() {
        if (mView != null) {
            // Clearing needs the view's fragment manager, so it happens before mView is dropped.
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        }
        mView = null;
    }

    @Override
    public void attachView(DetailsParecerView view) {
        mView = view;
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void onBegin(String taskName) {

    }

    @Override
    public void onProgress(String taskName, Progress progress) {

    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        // Releases the finished task from the fragment manager it was registered with.
        asynchronous.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(String taskName, List<File> result) {
        mView.setDocumentos(result);
    }

    @Override
    public void onCancelled(String taskName, List<File> canceledResult) {

    }

    @Override
    public void onError(String taskName, Exception e) {
        mView.setDocumentos(null);
    }
}
