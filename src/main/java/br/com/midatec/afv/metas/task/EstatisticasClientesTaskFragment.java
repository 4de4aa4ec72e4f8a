/*
 * Fragment that starts a background query of client statistics for a representative over a number
 * of months when it is created, and reports begin, result or error under TASK_ID. The month count
 * reaches the task through execute, while the representative is read from the arguments inside
 * doInBackground. Destroying the fragment cancels a running query.
 */
package br.com.midatec.afv.metas.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.persistence.RaioXPersonalizadoRep;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.HashMap;

/**
 * TaskFragment para consultar a estatísticas de clientes no período.
 */
public class EstatisticasClientesTaskFragment extends TaskFragment {

    //TaskId
    public static final int TASK_ID = 1;

    /**
     * Argument keys written in newInstance; ARG_MESES is read in onCreate, ARG_REPRESENTANTE on
     * the worker thread.
     */
    private static final String ARG_MESES = "arg_meses";
    private static final String ARG_REPRESENTANTE = "arg_representante";

    private Task mTask;

    /**
     * Retorna o novo fragment {@link EstatisticasClientesTaskFragment} com o
     * períodoo consulta.
     *
     * @param meses período da consulta.
     * @return {@link EstatisticasClientesTaskFragment}
     */
    public static EstatisticasClientesTaskFragment newInstance(Representante representante, int meses) {
        EstatisticasClientesTaskFragment estatisticasClientesTaskFragment;
        estatisticasClientesTaskFragment = new EstatisticasClientesTaskFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MESES, meses);
        args.putParcelable(ARG_REPRESENTANTE, representante);
        estatisticasClientesTaskFragment.setArguments(args);
        return estatisticasClientesTaskFragment;
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            // Only a RUNNING task is cancelled; after cancel(true) AsyncTask does not call
            // onPostExecute.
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
        // The month count becomes params[0] in doInBackground; a new query starts on every
        // creation of the fragment.
        mTask.execute(getArguments().getInt(ARG_MESES));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops the result from reaching the listener after the fragment is
        // gone.
        cancel();
    }

    public class Task extends AsyncTask<Integer, Progress, HashMap<String, Integer>> {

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
        protected HashMap<String, Integer> doInBackground(Integer... params) {
            // The repository is built from the fragment's context on the worker thread and returns
            // counts keyed by string.
            return RaioXPersonalizadoRep
                    .getInstance(getContext())
                    .consultaRaioXMetasEstatisticaClientes(getArguments().getParcelable(ARG_REPRESENTANTE), params[0]);
        }

        @Override
        protected void onPostExecute(HashMap<String, Integer> result) {
            if (mOnTaskListener != null) {
                // Only a null map is a failure; an empty map goes to onSuccess with id 1, which
                // differs from the item statistics task's id 2, so one listener can separate them.
                if (result != null) {
                    mOnTaskListener.onSuccess(TASK_ID, result);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }
    }
}
