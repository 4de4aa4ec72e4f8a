/*
 * Runs the query for clients with cut items in the background and reports the outcome through the
 * fragment's listener under TASK_ID. newInstance stores the Filtro in the arguments, and onCreate
 * starts an AsyncTask that reads it back and queries ClienteRep off the UI thread. The fragment
 * keeps that AsyncTask in mTask. onDestroy cancels the task if it is still running, and the task
 * calls terminate on the fragment after it reports.
 */
package br.com.midatec.afv.cortes;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.cortes.filtro.Filtro;
import br.com.midatec.afv.dados.AdapterClienteCorte;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class CorteTask extends TaskFragment {

    /**
     * Passed to every listener callback, so a receiver that handles several tasks can tell this
     * one apart.
     */
    public static final int TASK_ID = 1;
    private static final String ARG_FILTRO = "ARG_FILTRO";
    private Task mTask;

    public static CorteTask newInstance(Filtro filtro) {
        Bundle args = new Bundle();
        CorteTask fragment = new CorteTask();
        args.putParcelable(ARG_FILTRO, filtro);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // Only RUNNING counts; a task that was never created, is PENDING or is FINISHED is treated
        // as idle, so cancel then does nothing.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task starts as soon as the fragment is created, and the arguments bundle built by
        // newInstance carries the Filtro to the worker thread.
        mTask = new Task(getArguments(), mListener);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    private class Task extends TaskFragment.TaskListener<String, Void, List<AdapterClienteCorte>> {

        private final Bundle arguments;

        public Task(Bundle arguments, TaskFragment.OnTaskListener<List<AdapterClienteCorte>> onTaskListener) {
            super(onTaskListener);
            this.arguments = arguments;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onTaskListener.onBegin(TASK_ID);
        }

        @Override
        protected List<AdapterClienteCorte> doInBackground(String... params) {
            Filtro filtro = arguments.getParcelable(ARG_FILTRO);
            // Runs on a worker thread, so the repository query does not block the UI.
            return ClienteRep.getInstance(onTaskListener.getmContext()).getClientesItensCortados(filtro);
        }

        @Override
        protected void onPostExecute(List<AdapterClienteCorte> clienteCorteList) {
            // A null result is reported as an error with an empty Exception; an empty list still
            // counts as success.
            if (clienteCorteList != null) {
                onTaskListener.onSuccess(TASK_ID, clienteCorteList);
            } else {
                onTaskListener.onError(TASK_ID, new Exception());
            }
            // Reached after either outcome. A cancelled AsyncTask skips onPostExecute, so in that
            // case neither the listener nor terminate is called.
            CorteTask.this.terminate();
        }
    }
}
