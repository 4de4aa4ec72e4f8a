/*
 * Runs the destination-balance search for an attached DestinoVerbaView and turns the task's
 * callbacks into view updates. On begin it shows the loading indicator, on success the list or an
 * empty placeholder, on error the placeholder, and on finish it hides the indicator. Every started
 * task is kept in mAsyncConclude so detachView can clear them through the view's fragment manager.
 */
package br.com.midatec.afv.verba.destino;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.verba.manutencao.BuscaSaldosVerbaTask;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.List;

public class DestinoVerbaPresenter implements Presenter<DestinoVerbaView>, OnCompleteAsynchronousListener<List<SaldoVerba>> {

    private AsyncConclude mAsyncConclude = new AsyncConclude();
    private DestinoVerbaView mView;

    @Override
    public void attachView(DestinoVerbaView destinoVerbaView) {
        this.mView = destinoVerbaView;
    }

    public void buscaSaldos(String query, SaldoVerba origem) {
        // Requires an attached view, because the task is obtained through the view's fragment
        // manager.
        BuscaSaldosVerbaTask task = AsynchronousProviders.of(BuscaSaldosVerbaTask.class,
                this.mView.getSupportFragmentManager());

        task.attachListener(this);
        mAsyncConclude.add(task.execute(task.param(query, origem)));
    }

    @Override
    public void detachView() {

        if (mView != null) {
            mAsyncConclude.clear(this.mView.getSupportFragmentManager());
        }

        // The callbacks below use mView directly, so they must not arrive after this.
        this.mView = null;
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void onBegin(String key) {
        mView.showLoad(R.string.buscando);
    }

    @Override
    public void onCancelled(String key, List<SaldoVerba> saldoVerbas) {

    }

    @Override
    public void onError(String key, Exception ex) {
        mView.showPlaceholderEmpty();
    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        // The task is finished before the indicator is hidden, using the view's fragment manager,
        // the same source used to obtain it.
        asynchronous.finish(mView.getSupportFragmentManager());
        mView.hideLoad();
    }

    @Override
    public void onProgress(String key, Progress progress) {

    }

    @Override
    public void onSuccess(String asyncTag, List<SaldoVerba> result) {

        // A null list and an empty list both show the empty placeholder.
        if (result != null && !result.isEmpty()) {
            mView.showSaldosDestino(result);
        } else {
            mView.showPlaceholderEmpty();
        }
    }
}
