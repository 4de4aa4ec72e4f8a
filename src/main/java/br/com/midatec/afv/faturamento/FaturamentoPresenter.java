/*
 * Drives the billing screen with two background tasks: buscaFaturamentos loads the records and
 * filtraResultados filters and sorts them. Both tasks report to onSuccess, which tells them apart
 * by the task class's simple name. The presenter keeps the full list and the last filtered list,
 * and the footer total is summed from the filtered list when one exists. Totals are computed on a
 * separate thread and posted to the main thread. attachView must come before the loading,
 * filtering and callback methods because they use mView, and detachView releases pending tasks and
 * cancels the running total.
 */
package br.com.midatec.afv.faturamento;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnCompleteAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.Presenter;

import java.util.List;

public class FaturamentoPresenter implements Presenter<FaturamentoView>, OnCompleteAsynchronousListener<List<Faturamento>> {

    private FaturamentoView mView;
    /**
     * Full list from the last fetch; each successful fetch replaces it and discards the filtered
     * list.
     */
    private List<Faturamento> mFaturamentos;
    /**
     * Result of the last filter task, or null when no filter has run since the last fetch.
     */
    private List<Faturamento> mFaturamentosFiltrados;
    private Filtro mFiltro;

    /**
     * Thread and runnable of the running total calculation, kept so a new calculation can stop the
     * previous one.
     */
    private Thread mThreadCalcula;
    private CalculaTotais mCalculaTotais;
    /**
     * Collects started tasks so detachView can release them through the fragment manager.
     */
    private AsyncConclude mAsyncConclude = new AsyncConclude();

    @Override
    public void attachView(FaturamentoView view) {
        mView = view;
    }

    public void buscaFaturamentos() {
        SingleAsynchronous asynchronous =
                AsynchronousProviders.of(BuscaFaturamentosTask.class, mView.getSupportFragmentManager());
        asynchronous.attachListener(this);
        mAsyncConclude.add(asynchronous.execute());
    }

    /**
     * Clears the footer and stops any earlier calculation before starting a new one. run() never
     * checks the interrupt flag, so cancel() is what stops a stale total from overwriting the new
     * one.
     */
    public void calcularTotais() {

        mView.clearFooter();

        List<Faturamento> faturamentos = mFaturamentosFiltrados == null ? mFaturamentos : mFaturamentosFiltrados;

        if (mThreadCalcula != null && mThreadCalcula.isAlive()) {
            mThreadCalcula.interrupt();
        }
        if (mCalculaTotais != null) {
            mCalculaTotais.cancel();
        }
        mCalculaTotais = new CalculaTotais(faturamentos, mView);
        mThreadCalcula = new Thread(mCalculaTotais);
        mThreadCalcula.start();
    }

    @Override
    public void detachView() {
        // Cancelling matters here because CalculaTotais holds its own view reference, which
        // setting mView to null does not clear.
        mAsyncConclude.clear(mView.getSupportFragmentManager());
        if (mCalculaTotais != null) {
            mCalculaTotais.cancel();
        }
        mView = null;
    }

    public void filtraResultados() {
        filtraResultados(mFiltro);
    }

    public Filtro getFiltro() {
        return mFiltro;
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle data) {

    }

    @Override
    public void onBegin(String id) {
        mView.showLoad(R.string.mensagem_buscando);
    }

    @Override
    public void onCancelled(String id, List<Faturamento> result) {

    }

    @Override
    public void onError(String id, Exception e) {
        mView.showPlaceHolderError();
    }

    /**
     * Releases the task, hides the loading indicator and recomputes the footer total from
     * whichever list is current.
     */
    @Override
    public void onFinish(Asynchronous async) {
        async.finish(mView.getSupportFragmentManager());
        mView.hideLoad();
        calcularTotais();
    }

    @Override
    public void onProgress(String id, Progress value) {

    }

    public void setFiltro(Filtro mFiltro) {
        this.mFiltro = mFiltro;
    }

    /**
     * Creates a filter on first use and changes only the query text and the field it searches,
     * keeping any period and sort; it does not run the filter.
     */
    public void setQuery(String query, Filtro.TipoFiltroQuery type) {
        if (mFiltro == null) {
            mFiltro = new Filtro();
        }

        mFiltro.setQuery(query);
        mFiltro.setTipoFiltroQuery(type);
    }

    @Override
    public void onSuccess(String id, List<Faturamento> data) {
        // When a filter is active, a new fetch is not shown directly; it goes through the filter
        // task, and the list appears when that task reports back.
        if (id.equals(BuscaFaturamentosTask.class.getSimpleName())) {
            mFaturamentos = data;
            mFaturamentosFiltrados = null;
            if (mFiltro != null && !mFiltro.isEmpty()) {
                filtraResultados(mFiltro);
                return;
            }
        } else if (id.equals(FiltraFaturamentosTask.class.getSimpleName())) {
            mFaturamentosFiltrados = data;
        }

        // A null or empty result shows the empty placeholder instead of the list.
        if (data != null && !data.isEmpty()) {
            mView.showFaturamentos(data);
        } else {
            mView.showPlaceHolderEmpty();
        }
    }

    /**
     * Clears the selection and stores the filter even when there is nothing to filter. With no
     * fetched records it shows the empty placeholder and a toast and starts no task.
     */
    public void filtraResultados(Filtro filtro) {

        mView.clearSelected();
        mFiltro = filtro;

        if (mFaturamentos == null || mFaturamentos.isEmpty()) {
            mView.showPlaceHolderEmpty();
            mView.showToast(R.string.sem_faturamento_0);
            return;
        }

        FiltraFaturamentosTask asynchronous =
                AsynchronousProviders.of(FiltraFaturamentosTask.class, mView.getSupportFragmentManager());
        asynchronous.attachListener(this);

        mAsyncConclude.add(asynchronous.execute(
                asynchronous.param(filtro, mFaturamentos)
        ));
    }

    /**
     * Sums getVrTotal over the list it was given and formats the sum with
     * FormatUtil.toDecimalCifrao; for example, values 10.5 and 4.5 give 15.0. A null or empty list
     * still posts 0. The volatile cancelled flag is read on the main thread just before the footer
     * is written, so a calculation that was replaced or detached after summing never reaches the
     * view.
     */
    static class CalculaTotais implements Runnable {

        private final List<Faturamento> faturamentos;
        private final FaturamentoView view;
        private volatile boolean cancelled;

        public CalculaTotais(List<Faturamento> faturamentos, FaturamentoView view) {
            this.faturamentos = faturamentos;
            this.view = view;
        }

        void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {

            double valor = 0;

            if (faturamentos != null && !faturamentos.isEmpty()) {
                for (Faturamento faturamento : faturamentos) {
                    valor += faturamento.getVrTotal();
                }
            }

            if (view != null) {
                final double finalVrTotal = valor;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            return;
                        }
                        view.setFooterVrTotal(FormatUtil.toDecimalCifrao(finalVrTotal));
                    }
                });
            }

            Thread.currentThread().interrupt();
        }
    }
}
