/*
 * Fragment that runs an ABC curve query in the background as soon as it is created and reports
 * begin, result or error to the listener held by TaskFragment. Curve type, representative and
 * month count travel in the arguments built by newInstance and are read back by the inner Task.
 * The type also supplies the task id used on every callback, so results of different curve types
 * can be told apart. Destroying the fragment cancels a running query.
 */
package br.com.midatec.afv.metas.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dashboard.abc.model.ItemAbc;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class CurvaAbcTaskFragment extends TaskFragment {

    /**
     * Argument keys written in newInstance and read in getTipo and doInBackground.
     */
    private static final String ARG_MESES = "arg_meses";
    private static final String ARG_TIPO = "arg_tipo";
    private static final String ARG_REPRESENTANTE = "arg_representante";

    private Task mTask;

    /**
     * Retorna o tipo de curva abc.
     * @return tipo de curva abc.
     */
    private ItemAbc.Tipo getTipo() {
        // The type is stored by its enum name, so valueOf restores the same constant that
        // newInstance received.
        return ItemAbc.Tipo.valueOf(getArguments().getString(ARG_TIPO));
    }

    /**
     * Retorna o {@link CurvaAbcTaskFragment}.
     *
     * @param tipo tipo de curva abc.
     * @param representante representante.
     * @param meses período da consulta.
     * @return {@link CurvaAbcTaskFragment}
     */
    public static  CurvaAbcTaskFragment newInstance(ItemAbc.Tipo tipo, Representante representante, int meses) {
        CurvaAbcTaskFragment consultaCurvaAbcTaskFragment = new CurvaAbcTaskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIPO, tipo.name());
        args.putInt(ARG_MESES, meses);
        args.putParcelable(ARG_REPRESENTANTE, representante);
        consultaCurvaAbcTaskFragment.setArguments(args);
        return consultaCurvaAbcTaskFragment;
    }

    @Override
    public void cancel() {
        // Only a task in RUNNING state is cancelled; cancel(true) may interrupt the worker thread,
        // and a cancelled AsyncTask skips onPostExecute.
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

        //Start consulta curva abc
        mTask = new Task(mListener);
        // The query starts on every creation of the fragment, with the listener TaskFragment holds
        // at this moment.
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onPostExecute, and with it the listener callbacks, from running
        // after the fragment is gone.
        cancel();
    }

    public class Task extends AsyncTask<Void, Void, List<ItemAbc>> {

        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener) {
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOnTaskListener != null) mOnTaskListener.onBegin(getTipo().getTaskId());
        }

        @Override
        protected List<ItemAbc> doInBackground(Void... voids) {

            // Arguments are read on the worker thread; the representative is whatever newInstance
            // stored, null included.
            Representante representante = getArguments().getParcelable(ARG_REPRESENTANTE);
            int meses = getArguments().getInt(ARG_MESES);

            return ItemPedidoRep.getInstance()
                    .getCurvaAbc(getTipo(), representante, meses);
        }

        @Override
        protected void onPostExecute(List<ItemAbc> itens) {

            if (mOnTaskListener != null) {
                // Only a null list counts as failure and is reported with the error kept by
                // TaskFragment; an empty list goes to onSuccess.
                if (itens != null) {
                    mOnTaskListener.onSuccess(getTipo().getTaskId(), itens);
                } else {
                    mOnTaskListener.onError(getTipo().getTaskId(), mError);
                }
            }

            terminate();
        }
    }
}
