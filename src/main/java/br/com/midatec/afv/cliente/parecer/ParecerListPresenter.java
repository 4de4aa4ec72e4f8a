/*
 * Loads a client's pareceres off the main thread and drives a ParecerListView through the loading
 * states. attachView must come before buscaPareceres, which uses the view's fragment manager to
 * obtain the BuscaPareceresTask. The task reports back through the OnCompleteAsynchronousListener
 * callbacks: onBegin shows progress, onSuccess or onError picks the list or a placeholder, and
 * onFinish hides progress. Running tasks are registered in mAsyncConclude so that detachView can
 * clear them.
 */
package br.com.midatec.afv.cliente.parecer;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.List;

public class ParecerListPresenter implements Presenter<ParecerListView>,
        OnCompleteAsynchronousListener<List<Parecer>> {

    private ParecerListView mView;
    private AsyncConclude mAsyncConclude = new AsyncConclude();

    public void buscaPareceres(Cliente cliente) {

        // Without a client no task is started and the empty placeholder is shown at once.
        if (null == cliente) {
            mView.showPlaceHolderEmpty();
            return;
        }

        BuscaPareceresTask task =
                AsynchronousProviders.of(BuscaPareceresTask.class,
                        mView.getSupportFragmentManager());

        task.attachListener(this);

        // The executed task is registered so that detachView can clear it through the view's
        // fragment manager.
        mAsyncConclude.add(task.execute(cliente.getCodigoCliente()));
    }

    @Override
    public void detachView() {

        if (mView != null) {
            // Clearing needs the fragment manager, so it happens only while a view is still
            // attached.
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        }

        this.mView = null;
    }

    @Override
    public void onBegin(String tag) {
        mView.showLoad(R.string.placeholder_buscando_pareceres);
    }

    @Override
    public void onProgress(String tag, Progress progress) {

    }

    @Override
    public void onSuccess(String tag, List<Parecer> result) {

        // A null result and an empty list both produce the empty placeholder.
        if (null == result || result.isEmpty()){
            mView.showPlaceHolderEmpty();
        }else {
            mView.showPareceres(result);
        }

    }

    @Override
    public void onError(String tag, Exception e) {

        mView.showPlaceHolderError();
    }

    @Override
    public void onFinish(Asynchronous asynchronousExecutable) {
        mView.hideLoad();
    }

    @Override
    public void onCancelled(String tag, List<Parecer> fromCache) {

    }

    @Override
    public void attachView(ParecerListView mvpView) {
        this.mView = mvpView;
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }
}
