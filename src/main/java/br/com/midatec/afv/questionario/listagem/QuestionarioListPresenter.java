/*
 * Loads questionnaires for a QuestionarioListView through a background task and maps the task's
 * callbacks onto the view. Begin shows progress, success shows the list or an empty placeholder,
 * error shows the error placeholder, and finish hides progress. attachView must come before
 * buscaQuestionarios, and the begin, success, error and finish callbacks all use the view.
 */
package br.com.midatec.afv.questionario.listagem;

import android.os.Bundle;

import br.com.midatec.afv.R;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;

import java.util.ArrayList;
import java.util.List;

public class QuestionarioListPresenter implements Presenter<QuestionarioListView>, OnCompleteAsynchronousListener<List<Questionario>> {

    private QuestionarioListView mView;
    private AsyncConclude mAsyncConclude;

    public QuestionarioListPresenter(){
        this.mAsyncConclude = new AsyncConclude();
    }


    public void buscaQuestionarios(){
        // The task is obtained through the view's fragment manager, and its execution handle is
        // kept in mAsyncConclude so detachView can clear it.
        BuscaQuestionariosTask task = AsynchronousProviders.of(
                BuscaQuestionariosTask.class, mView.getSupportFragmentManager());
        task.attachListener(this);
        mAsyncConclude.add(task.execute());
    }

    @Override
    public void detachView() {
        // Clearing happens before mView is nulled because it needs the view's fragment manager.
        mAsyncConclude.clear(mView.getSupportFragmentManager());
        mView = null;
    }

    @Override
    public void onAcvitvityResult(int request, Bundle result) {

    }

    @Override
    public void onBegin(String tag) {
        mView.showLoad(R.string.button_positive_wait);
    }

    @Override
    public void onCancelled(String tag, List<Questionario> questionarios) {

    }

    @Override
    public void onError(String tag, Exception e) {
        mView.showPlaceHolderError();
    }

    @Override
    public void onFinish(Asynchronous task) {
        task.finish(mView.getSupportFragmentManager());
        mView.hideLoad();
    }

    @Override
    public void onProgress(String tag, Progress progress) {

    }

    @Override
    public void attachView(QuestionarioListView view) {
        mView = view;
    }

    @Override
    public void onSuccess(String tag, List<Questionario> questionarios) {

        // Null and empty results both count as empty.
        if(questionarios == null || questionarios.isEmpty()){
            mView.showPlaceHolderEmpty();
            return;
        }
        // A copy is handed to the view so the adapter does not share the task's list.
        mView.showQuestionarios(new ArrayList<>(questionarios));
    }
}
