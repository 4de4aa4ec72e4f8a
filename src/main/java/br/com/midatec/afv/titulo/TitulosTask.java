/*
 * Loads a client's titles on a background thread as soon as the fragment is created, filtered by
 * overdue, upcoming and due-today flags and a grace-day count taken from the fragment arguments.
 * newInstance packs those values into the arguments, onCreate starts the inner task, and the task
 * reads them in doInBackground. It reports begin, success or error to the inherited mListener
 * under TASK_ID. onDestroy cancels a task that is still running.
 */
package br.com.midatec.afv.titulo;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Titulo;
import br.com.midatec.afv.persistence.TituloRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class TitulosTask extends TaskFragment {

    private static final String ARG_CODIGOCLIENTE = "arg_codigocliente";
    private static final String ARG_VENCIDOS = "arg_vencidos";
    private static final String ARG_VENCER = "arg_vencer";
    private static final String ARG_HOJE = "arg_hoje";
    private static final String ARG_DIAS_CARENCIA = "arg_dias_carencia";

    private Task mTask;

    /**
     * Passed to every listener callback so that a shared listener can tell this task's results
     * apart.
     */
    public static final int TASK_ID = 1;

    public TitulosTask() {
    }

    /**
     * The values go into the arguments Bundle rather than into fields, so Android can restore them
     * when it recreates the fragment.
     */
    public static TitulosTask newInstance(String codigoCliente, boolean vencidos, boolean vencer, boolean hoje, int dias_carencia) {
        TitulosTask fragment = new TitulosTask();
        Bundle args = new Bundle();
        args.putString(ARG_CODIGOCLIENTE, codigoCliente);
        args.putInt(ARG_DIAS_CARENCIA, dias_carencia);
        args.putBoolean(ARG_VENCIDOS, vencidos);
        args.putBoolean(ARG_VENCER, vencer);
        args.putBoolean(ARG_HOJE, hoje);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancel() {
        if(isRunning()){
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // A task that is still pending or already finished counts as not running, so cancel() does
        // nothing in those states.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTask = new Task(mListener);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With true, a running query is interrupted, and AsyncTask then skips onPostExecute, so
        // neither the listener nor terminate() is called.
        cancel();
    }

    private class Task extends AsyncTask<String, Void, List<Titulo> > {

        private OnTaskListener onTaskListener;

        public Task(OnTaskListener onTaskListener) {
            this.onTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(onTaskListener != null){
                onTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected List<Titulo> doInBackground(String... strings) {

            // The varargs are unused: every input comes from the arguments, and grace days default
            // to 0.
            return TituloRep.getInstance(getContext()).getTitulosPorCliente(getArguments().getString(ARG_CODIGOCLIENTE),
                    getArguments().getBoolean(ARG_VENCIDOS),
                    getArguments().getBoolean(ARG_VENCER),
                    getArguments().getBoolean(ARG_HOJE),
                    getArguments().getInt(ARG_DIAS_CARENCIA, 0));
        }

        @Override
        protected void onPostExecute(List<Titulo> result) {
            if(onTaskListener != null){
                // A null list is treated as failure and reported with the inherited mError.
                if(result != null){
                    onTaskListener.onSuccess(TASK_ID, result);
                }else onTaskListener.onError(TASK_ID, mError);
            }
            terminate();
        }
    }
}
