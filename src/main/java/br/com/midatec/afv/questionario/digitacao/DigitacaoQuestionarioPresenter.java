/*
 * Loads a questionnaire's questions in a BuscaPerguntasPorQuestionarioTask and passes the result
 * to the attached view. attachView must come before buscaPerguntas, since each step and callback
 * calls mView. Started tasks are collected in mAsyncConclude so that detachView can clear them
 * through the view's fragment manager before it drops the view.
 */
package br.com.midatec.afv.questionario.digitacao;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter para digitação de questionário
 */

public class DigitacaoQuestionarioPresenter implements Presenter<DigitacaoQuestionarioView>, OnCompleteAsynchronousListener<List<Pergunta>> {

    private DigitacaoQuestionarioView mView;
    private final AsyncConclude mAsyncConclude = new AsyncConclude();

    public void buscaPerguntas(Questionario quiz) {

        // A null questionnaire shows the empty placeholder without starting a task.
        if (quiz == null) {
            mView.showPlaceHolderEmpty();
            return;
        }

        // The task comes from AsynchronousProviders for its class and the view's fragment manager,
        // and this presenter receives its callbacks.
        BuscaPerguntasPorQuestionarioTask task = AsynchronousProviders.of(BuscaPerguntasPorQuestionarioTask.class, mView.getSupportFragmentManager());
        task.attachListener(this);

        mAsyncConclude.add(task.execute(quiz));


    }

    @Override
    public void detachView() {
        if (mView != null) {
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        }

        mView = null;
    }

    @Override
    public void onAcvitvityResult(int i, Bundle bundle) {

    }

    @Override
    public void onBegin(String s) {
        mView.showLoad(R.string.label_carregando);
    }

    @Override
    public void onProgress(String s, Progress progress) {

    }

    @Override
    public void onCancelled(String s, List<Pergunta> perguntas) {

    }

    @Override
    public void onError(String s, Exception e) {
        mView.showPlaceHolderError();
    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        // Finishes the task through the fragment manager, then hides the progress bar.
        asynchronous.finish(mView.getSupportFragmentManager());
        mView.hideLoad();
    }

    @Override
    public void attachView(DigitacaoQuestionarioView digitacaoQuestionarioView) {
        mView = digitacaoQuestionarioView;
    }

    @Override
    public void onSuccess(String tag, List<Pergunta> lista) {

        // A null or empty result shows the empty placeholder. Otherwise the view gets a new
        // ArrayList holding the same Pergunta objects.
        if (lista == null || lista.isEmpty()) {
            mView.showPlaceHolderEmpty();
            return;
        }

        mView.showPerguntas(new ArrayList<>(lista));


    }
}
