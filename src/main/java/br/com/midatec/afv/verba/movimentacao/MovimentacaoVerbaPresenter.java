/*
 * Runs the movement search in the background and routes its lifecycle callbacks to the attached
 * view: loading is shown on begin, the list or an empty placeholder on success, the placeholder on
 * error, and loading is hidden on finish. attachView must come before buscaMovimentacao, which
 * needs the view's fragment manager. detachView clears the tracked tasks through that same manager
 * before dropping the view.
 */
package br.com.midatec.afv.verba.movimentacao;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.List;

public class MovimentacaoVerbaPresenter implements Presenter<MovimentacaoVerbaView>,
    OnCompleteAsynchronousListener<List<MovimentacaoVerba>>{

    private MovimentacaoVerbaView mView;
    private AsyncConclude mAsyncConclude = new AsyncConclude();

    public void buscaMovimentacao(Filtro filtro) {
        // The task is obtained through the fragment manager and its execution is recorded in
        // mAsyncConclude, which is what detachView clears.
        BuscaMovimentacoesTask async = AsynchronousProviders.of(BuscaMovimentacoesTask.class,
                mView.getSupportFragmentManager());
        async.attachListener(this);
        mAsyncConclude.add(async.execute(filtro));
    }

    @Override
    public void detachView() {
        if (mView != null) {
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        }
        mView = null;
    }

    @Override
    public void onBegin(String tag) {
        mView.showLoad(R.string.movimentacao_verba_msg_pesquisando);
    }

    @Override
    public void onCancelled(String tag, List<MovimentacaoVerba> movimentacoes) {

    }

    @Override
    public void onError(String tag, Exception e) {
        mView.showPlaceholderEmpty();
    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        mView.hideLoad();
    }

    @Override
    public void attachView(MovimentacaoVerbaView view) {
        mView = view;
    }

    @Override
    public void onSuccess(String tag, List<MovimentacaoVerba> movimentacoes) {
        // A null result is treated like an empty one.
        if (movimentacoes != null && !movimentacoes.isEmpty()) {
            mView.showMovimentacoes(movimentacoes);
        } else {
            mView.showPlaceholderEmpty();
        }
    }

    @Override
    public void onProgress(String s, Progress progress) {

    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }
}
