/*
 * Loads an invoice's items off the main thread and computes the footer totals on a separate worker
 * thread. buscaItens gets a BuscaItensFaturamentoTask from AsynchronousProviders through the
 * view's fragment manager, registers itself as listener and records the execution in
 * mAsyncConclude. The task callbacks show the loading indicator, the list or a placeholder.
 * onFinish then releases the task, hides loading and starts calcularTotais, whose CalculaTotais
 * worker posts its results to the main thread. detachView clears tasks, stops the worker and drops
 * the view, so attachView must precede buscaItens.
 */
package br.com.midatec.afv.faturamento.details;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.ItemFaturamento;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import java.util.List;

public class DetailsFaturamentoPresenter implements Presenter<DetailsFaturamentoView>, OnCompleteAsynchronousListener<List<ItemFaturamento>> {

    private DetailsFaturamentoView mView;
    private List<ItemFaturamento> mItens;
    /**
     * Collects launched executions so detachView can clear them against the fragment manager.
     */
    private AsyncConclude mAsyncConclude = new AsyncConclude();
    private Thread mThreadCalcula;
    private CalculaTotais mCalculaTotais;

    @Override
    public void attachView(DetailsFaturamentoView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        if (mAsyncConclude != null && mView != null) {
            mAsyncConclude.clear(mView.getSupportFragmentManager());
        }
        if (mThreadCalcula != null && mThreadCalcula.isAlive()) {
            mThreadCalcula.interrupt();
        }
        if (mCalculaTotais != null) {
            mCalculaTotais.cancel();
        }
        mView = null;
    }

    public void buscaItens(Faturamento faturamento){
        // Requires an attached view, since the task is obtained through the view's fragment
        // manager.
        BuscaItensFaturamentoTask task = AsynchronousProviders.of(BuscaItensFaturamentoTask.class, mView.getSupportFragmentManager());
        task.attachListener(this);

        mAsyncConclude.add(task.execute(faturamento));

    }
    @Override
    public void onBegin(String tag) {
        mView.showLoad(R.string.msg_calculando_pedido);
    }

    @Override
    public void onProgress(String tag, Progress progress) {
        /* VAZIO */
    }

    @Override
    public void onSuccess(String tag, List<ItemFaturamento> result) {
        // Kept so calcularTotais, started from onFinish, sums the same list.
        mItens = result;
        if(mItens == null || mItens.isEmpty()){
            mView.showPlaceHolderEmpty();
        }else {
            mView.showItens(mItens);
        }
    }

    @Override
    public void onError(String tag, Exception e) {
        mView.showPlaceHolderError();
    }

    @Override
    public void onCancelled(String tag, List<ItemFaturamento> result) {
        /* VAZIO */
    }

    @Override
    public void onFinish(Asynchronous asynchronous) {
        // onFinish follows both success and error, so totals are always recomputed. After an error
        // mItens keeps its earlier value, which is null on the first load and yields zero totals.
        asynchronous.finish(mView.getSupportFragmentManager());
        mView.hideLoad();

        calcularTotais();
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {
        /* VAZIO */
    }

    public void calcularTotais(){
        mView.clearFooter();
        // Any earlier calculation is interrupted and cancelled, so only the newest list's totals
        // reach the footer.
        if(mThreadCalcula != null && mThreadCalcula.isAlive()){
            mThreadCalcula.interrupt();
        }

        if (mCalculaTotais != null) {
            mCalculaTotais.cancel();
        }
        // The worker holds the view directly rather than through mView, so its cancel flag is what
        // stops it from writing after detach.
        mCalculaTotais = new CalculaTotais(mItens, mView);
        mThreadCalcula = new Thread(mCalculaTotais);
        mThreadCalcula.start();
    }

    static class CalculaTotais implements Runnable {

        private final List<ItemFaturamento> itensFaturamento;
        private final DetailsFaturamentoView view;
        /**
         * Volatile so a cancel issued on the main thread is seen by both the worker and its posted
         * runnable.
         */
        private volatile boolean cancelled;

        public CalculaTotais(List<ItemFaturamento> itensFaturamento, DetailsFaturamentoView view) {
            this.itensFaturamento = itensFaturamento;
            this.view = view;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            //Totais
            double vrTotal = 0;
            double vrMercadoria = 0;
            double vrComissaoTotal = 0;
            double vrPercComissaoMedia = 0;

            if (itensFaturamento != null && !itensFaturamento.isEmpty()) {
                for (ItemFaturamento item : itensFaturamento) {
                    vrMercadoria += item.getVrMercTotal();
                    vrComissaoTotal += item.getVrComissao();
                    vrTotal += item.getVrTotal();
                }
            }

            // Average commission is commission over merchandise times 100, for example 15 on 300
            // gives 5.0. The zero checks keep the result at 0 instead of dividing by zero.
            if (vrMercadoria != 0 && vrComissaoTotal != 0) {
                vrPercComissaoMedia = (vrComissaoTotal / vrMercadoria) * 100;
            }

            final double finalVrPercComissaoMedia = vrPercComissaoMedia;
            final double finalVrComissaoTotal = vrComissaoTotal;
            final double finalVrTotal = vrTotal;

            // Checked before posting, and checked again inside the posted runnable, because a
            // cancel can arrive between the post and its execution.
            if (this.view != null && !cancelled && !Thread.currentThread().isInterrupted()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        view.setFooterComissaoMedia(FormatUtil.toDecimalCifrao(finalVrPercComissaoMedia));
                        view.setFooterVrComissao(FormatUtil.toDecimalCifrao(finalVrComissaoTotal));
                        view.setFooterVrTotal(FormatUtil.toDecimalCifrao(finalVrTotal));
                    }
                });
            }

            Thread.currentThread().interrupt();
        }
    }
}
