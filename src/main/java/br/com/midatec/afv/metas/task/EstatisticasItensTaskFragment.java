/*
 * Fragment that starts a background query of financial item statistics for a representative over a
 * number of months as soon as it is created, reporting begin, result or error under TASK_ID. The
 * months travel through execute into params[0], and the representative through the arguments. The
 * result is a single DadosFinanceiro. Destroying the fragment cancels a running query.
 */
package br.com.midatec.afv.metas.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.DadosFinanceiro;
import br.com.midatec.afv.persistence.DadosFinanceiroRep;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

/**
 * TaskFragment para consultar a estatísticas de itens no período.
 */
public class EstatisticasItensTaskFragment extends TaskFragment {

    /**
     * Id 2 is used on every callback, distinct from the client statistics task's id 1.
     */
    public static final int TASK_ID = 2;

    /**
     * Argument keys written in newInstance; ARG_MESES is read in onCreate, ARG_REPRESENTANTE on
     * the worker thread.
     */
    private static final String ARG_MESES = "arg_meses";
    private static final String ARG_REPRESENTANTE = "arg_representante";

    private Task mTask;

    /**
     * Retorna o novo fragment {@link EstatisticasItensTaskFragment} com o
     * períodoo consulta.
     *
     * @param meses período da consulta.
     * @return {@link EstatisticasItensTaskFragment}
     */
    public static EstatisticasItensTaskFragment newInstance(Representante representante, int meses) {
        EstatisticasItensTaskFragment estatisticasClientesTaskFragment;
        estatisticasClientesTaskFragment = new EstatisticasItensTaskFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESES, meses);
        args.putParcelable(ARG_REPRESENTANTE, representante);
        estatisticasClientesTaskFragment.setArguments(args);
        return estatisticasClientesTaskFragment;
    }

    @Override
    public void cancel() {
        // Only a RUNNING task is cancelled; after cancel(true) AsyncTask skips onPostExecute.
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Start calculo das estatisticas
        mTask = new Task(mListener);
        // The month count becomes params[0] in doInBackground; the query runs once per fragment
        // creation.
        mTask.execute(getArguments().getInt(ARG_MESES));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps a late result from reaching the listener.
        cancel();
    }

    public class Task extends AsyncTask<Integer, Progress, DadosFinanceiro> {

        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener) {
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOnTaskListener.onBegin(TASK_ID);
        }

        @Override
        protected DadosFinanceiro doInBackground(Integer... params) {
            // The repository is built from the fragment's context on the worker thread and queried
            // with the stored representative and the month count.
            return DadosFinanceiroRep
                    .getInstance(getContext())
                    .getDadosFinanceiroRaioX(getArguments().getParcelable(ARG_REPRESENTANTE), params[0]);
        }

        @Override
        protected void onPostExecute(DadosFinanceiro dadosFinanceiro) {
            if (mOnTaskListener != null) {
                // A null object means failure and is reported with the error held by TaskFragment.
                if (dadosFinanceiro != null) {
                    mOnTaskListener.onSuccess(TASK_ID, dadosFinanceiro);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }
    }
}
