/*
 * Loads the saved product lists with their prices on a background thread and hands the result to
 * the listener held by the base TaskFragment. newInstance stores the price table code, company
 * code, order type and order in the arguments; onCreate starts the task at once, and
 * doInBackground reads those arguments back to pick which ListaRep query to run. Callbacks are
 * sent under TASK_ID: onBegin before the load, then onSuccess with the lists or onError when the
 * query returns null, after which terminate is called.
 */
package br.com.midatec.afv.produto.guaranilista.task;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.persistence.ListaRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class ListaTaskFragment extends TaskFragment {
    /**
     * Identifier sent with every listener callback so the host can tell this task's results apart.
     */
    public static final int TASK_ID = 1;

    public static final String KEY_CODIGOTABELA = "key_codigotabela";
    public static final String KEY_CODIGOEMPRESA = "key_codigoempresa";
    public static final String KEY_TIPOPEDIDO = "key_tipopedido";
    public static final String KEY_PEDIDO = "key_pedido";

    private Task mTask;

    public static ListaTaskFragment newInstance(String codigoTabela, String codigoEmpresa, TipoPedido tipoPedido, Pedido pedido) {
        Bundle arguments = new Bundle();
        ListaTaskFragment fragment = new ListaTaskFragment();
        arguments.putString(KEY_CODIGOTABELA, codigoTabela);
        arguments.putString(KEY_CODIGOEMPRESA, codigoEmpresa);
        arguments.putParcelable(KEY_TIPOPEDIDO, tipoPedido);
        arguments.putParcelable(KEY_PEDIDO, pedido);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Runs the query; the Integer parameters are never read, so execute is called without any.
     */
    public class Task extends AsyncTask<Integer, Progress, List<Lista>> {
        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener) {
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOnTaskListener != null) {
                mOnTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected List<Lista> doInBackground(Integer... integers) {
            String codigoTabela = getArguments().getString(KEY_CODIGOTABELA);
            String codigoEmpresa = getArguments().getString(KEY_CODIGOEMPRESA);
            TipoPedido tipoPedido = getArguments().getParcelable(KEY_TIPOPEDIDO);
            Pedido pedido = getArguments().getParcelable(KEY_PEDIDO);

            // A missing order type, or one that uses a price table, queries by table, company and
            // the order's client code, which is null when there is no order or client; otherwise
            // the order type and order are passed on whole.
            if (tipoPedido == null || tipoPedido.utilizaTabelaPreco()) {
                String codigoCliente = (pedido == null || pedido.getCliente() == null) ? null : pedido.getCliente().getCodigoCliente();
                return ListaRep.getInstance(getContext()).getAllComPreco(codigoTabela, codigoEmpresa, codigoCliente);
            }
            return ListaRep.getInstance(getContext()).getAllComPreco(codigoTabela, codigoEmpresa, tipoPedido, pedido);
        }

        @Override
        protected void onPostExecute(List<Lista> listaList) {
            if (mOnTaskListener != null) {
                if (listaList != null) {
                    mOnTaskListener.onSuccess(TASK_ID, listaList);
                } else {
                    // A null result counts as a failure; mError comes from the base class.
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The task is created and started in onCreate with the listener already held by the base
        // class, so it runs once per fragment creation.
        mTask = new Task(mListener);
        mTask.execute();
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts, so a task that has finished or not yet started reports
        // false and cancel leaves it alone.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }
}
