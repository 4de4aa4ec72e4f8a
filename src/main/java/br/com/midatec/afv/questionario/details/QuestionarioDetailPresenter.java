/*
 * Presenter that loads a questionnaire's clients in the background and sends the outcome to
 * QuestionarioDetailView. buscarClientesQuestionario starts a BuscarClientesPorQuestionarioTask
 * hosted in the view's fragment manager and registers itself as its listener. The task's callbacks
 * then drive the view: onBegin shows loading, onSuccess shows the list or the empty placeholder,
 * onError the error placeholder, and onFinish ends the task and hides loading. attachView must
 * come before loading, since every path uses mView.
 */
package br.com.midatec.afv.questionario.details;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.questionario.model.ClienteQuestionario;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioDetailPresenter implements Presenter<QuestionarioDetailView>, OnCompleteAsynchronousListener<List<ClienteQuestionario>> {

    private QuestionarioDetailView mView;
    /**
     * Collects every task started here.
     */
    private AsyncConclude mAsyncConclude = new AsyncConclude();

    @Override
    public void attachView(QuestionarioDetailView mvpView) {
        mView = mvpView;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    public void buscarClientesQuestionario(Questionario mItem) {
        // With no questionnaire there is nothing to query, so the empty placeholder is shown right
        // away.
        if (mItem == null) {
            mView.showPlaceHolderEmpty();
            return;
        }
        final BuscarClientesPorQuestionarioTask task =
                AsynchronousProviders.of(BuscarClientesPorQuestionarioTask.class, mView.getSupportFragmentManager());
        task.attachListener(this);
        final Asynchronous async = task.execute(mItem);
        mAsyncConclude.add(async);
    }

    @Override
    public void onCancelled(String tag, List<ClienteQuestionario> param) {
    }

    @Override
    public void onError(String tag, Exception e) {
        mView.showPlaceHolderError();
    }

    @Override
    public void onFinish(Asynchronous async) {
        async.finish(mView.getSupportFragmentManager());
        mView.hideLoad();
    }

    @Override
    public void onBegin(String tag) {
        mView.showLoad(R.string.mensagem_carregando);
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle results) {
    }

    @Override
    public void onProgress(String tag, Progress progress) {
    }

    @Override
    public void onSuccess(String tag, List<ClienteQuestionario> result) {
        // Both a null and an empty result count as "no clients"; a non-empty result is handed on
        // as a new ArrayList, so the adapter does not hold the task's list.
        if (result == null || result.isEmpty()) {
            mView.showPlaceHolderEmpty();
        } else
            mView.showClientes(new ArrayList<>(result));
    }
}
