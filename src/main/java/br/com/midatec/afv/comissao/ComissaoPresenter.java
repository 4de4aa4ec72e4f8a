/*
 * Drives the closed-commission screen: it loads the list through a headless task fragment and
 * computes footer totals on a background thread. loadList adds a ComissaoTask under
 * TAG_BUSCA_COMISSAO and registers this presenter as its listener. onBegin, onSuccess or onError,
 * and then onFinish update the view's loading state and list. calculaTotais clears the footer and
 * starts a thread that reads sums from the repository and posts them back to the main thread.
 * attachView must come before the other methods, since they dereference mView.
 */
package br.com.midatec.afv.comissao;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.afv.persistence.ComissaoFechadaRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import java.util.List;
import java.util.Map;

public class ComissaoPresenter implements Presenter<ComissaoView>, TaskFragment.OnTaskListener {

    private static final String TAG_BUSCA_COMISSAO = "busca_comissao";
    /**
     * Set by attachView and set to null by detachView.
     */
    private ComissaoView mView;

    /**
     * Last totals thread started, kept so a new request can interrupt the previous one while it is
     * alive.
     */
    private Thread mThreadTotais;

    /**
     * Keeps the view passed at creation rather than reading the presenter's field, so detachView
     * does not affect a running calculation.
     */
    static class CalculaTotais implements Runnable {

        private final ComissaoView view;

        CalculaTotais(ComissaoView view) {
            this.view = view;
        }

        @Override
        public void run() {

            // Runs off the main thread. The map holds sums under the keys VALORBASECOMISSAO,
            // MEDIACOMISSAO and VALORTOTAL.
            final Map<String, Double> stringDoubleMap = ComissaoFechadaRep
                    .getInstance(view.getContext()).getValorTotais();

            if (view != null) {

                // View setters must run on the main thread, so the update is posted to a handler
                // on the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {

                    if (view != null) {

                        if (stringDoubleMap != null && !stringDoubleMap.isEmpty()) {

                            view.setTotalizadorBaseComissao(FormatUtil.toDecimalCifrao(stringDoubleMap
                                    .get("VALORBASECOMISSAO")));
                            view.setTotalizadorComissaoMedia(FormatUtil.toDecimalCifrao(stringDoubleMap
                                    .get("MEDIACOMISSAO")));
                            view.setTotalizadorValorTotal(FormatUtil.toDecimalCifrao(stringDoubleMap
                                    .get("VALORTOTAL")));

                        } else {
                            // A null or empty map resets the footer instead of formatting missing
                            // values.
                            view.clearFooter();
                        }
                    }
                });

            }

            Thread.currentThread().interrupt();

        }
    }

    public void calculaTotais() {

        // Cleared first so stale totals are not shown while the new sums are computed.
        mView.clearFooter();

        if (mThreadTotais != null && mThreadTotais.isAlive()) {
            mThreadTotais.interrupt();
        }

        mThreadTotais = new Thread(new CalculaTotais(mView));
        mThreadTotais.start();

    }


    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    /**
     * Busca a lista de comissões fechadas
     * */
    public void loadList(){

        TaskFragment fragment = ComissaoTask.newInstance();
        fragment.attachListener(this);
        mView.getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, TAG_BUSCA_COMISSAO)
                .commit();

    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void onBegin(int taskId) {
        mView.showLoad(R.string.str_buscando_comissoes);
    }

    @Override
    public void onError(int taskId, Exception exception) {
        mView.hideLoad();
        mView.showError(R.string.str_erro, R.string.erro_desconhecido);
    }

    @Override
    public void onFinish(TaskFragment task) {

        mView.hideLoad();
        // Lets the task fragment finish itself through the view's fragment manager.
        task.finish(mView.getSupportFragmentManager());
    }

    @Override
    public void onSuccess(int taskId, Object object) {

        mView.hideLoad();
        // ComissaoTask delivers a List of ComissaoFechada, which is why this unchecked cast is
        // used.
        mView.setList((List<ComissaoFechada>) object);

    }

    @Override
    public void onUpdate(Progress progress, Progress progress2) {

    }

    @Override
    public void attachView(ComissaoView showListView) {
        mView = showListView;
    }
}
