/*
 * Runs the order-total calculation off the main thread inside a task fragment and reports through
 * the base class's listener. onCreate starts the task at once. onPreExecute calls onBegin,
 * doInBackground runs PedidoService.calculaTotais on the order from the arguments, and
 * onPostExecute passes the order to onSuccess and then calls terminate. onDestroy cancels a task
 * that is still running.
 */
package br.com.midatec.afv.promocao;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.task.TaskFragment;

public class PromoAsyncTask extends TaskFragment {

    /**
     * The class's hash code is sent with every listener callback this task makes.
     */
    public static final int TASK_ID = PromoAsyncTask.class.hashCode();

    private static final String ARG_PEDIDO = "arg_pedido";
    private PromoTask mTask;

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public PromoAsyncTask newInstance(Pedido pedido) {
        PromoAsyncTask task = new PromoAsyncTask();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PEDIDO, pedido);
        task.setArguments(args);
        return task;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTask = new PromoTask();
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
            mTask.cancel(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared on detach, the callbacks of a task still in progress find it
        // null and do nothing.
        mListener = null;
    }

    public class PromoTask extends AsyncTask<Void, Void, Pedido> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected Pedido doInBackground(Void... params) {

            // The arguments are read on the worker thread, and the order is returned after
            // calculaTotais has run on it.
            Pedido pedido = getArguments().getParcelable(ARG_PEDIDO);

            try {
                PedidoService.getInstance(getContext()).calculaTotais(pedido, true);
                return pedido;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Pedido pedido) {
            super.onPostExecute(pedido);

            // Without a listener the method returns before terminate(). With one, terminate() runs
            // whether or not an order came back, but onSuccess is called only for a non-null
            // order.
            if (mListener == null) {
                return;
            }

            if (pedido != null) {
                mListener.onSuccess(TASK_ID, pedido);
            }
            terminate();
        }
    }
}
