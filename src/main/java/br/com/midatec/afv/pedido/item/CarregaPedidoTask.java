/*
 * Loads one order in the background from a fragment with no UI. newInstance stores the order in
 * the arguments, start adds the fragment under a tag made from TASK_ID, and onCreate at once runs
 * an AsyncTask that reads the stored order and its items. The inherited listener gets onBegin
 * before the work and onSuccess or onError after it, each tagged with TASK_ID, and then terminate
 * is called.
 */
package br.com.midatec.afv.pedido.item;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class CarregaPedidoTask extends TaskFragment {

    /**
     * Comes from the class hash, so every instance shares it; it serves both as the fragment tag
     * in start and as the id passed to the listener.
     */
    public static final int TASK_ID = CarregaPedidoTask.class.hashCode();
    private static final String ARG_PEDIDO = "arg_pedido";

    private Task mTask;

    public static CarregaPedidoTask newInstance(Pedido pedido) {
        CarregaPedidoTask carregaPedidoTask = new CarregaPedidoTask();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PEDIDO, pedido);
        carregaPedidoTask.setArguments(args);
        return carregaPedidoTask;
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Precondition: the fragment must be built by newInstance, otherwise getArguments() is
        // null and this line throws.
        mTask = new Task((Pedido) getArguments().getParcelable(ARG_PEDIDO));
        mTask.execute();
    }

    public void start(FragmentManager fragmentManager) {
        fragmentManager.beginTransaction().add(this, TASK_ID + "").commit();
    }

    private class Task extends AsyncTask<String, Progress, Pedido> {

        private final Pedido pedido;

        public Task(Pedido pedido) {
            this.pedido = pedido;
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected Pedido doInBackground(String... params) {
            try {
                // The lookup key is the ERP number plus the codes of the order type and company,
                // so the argument order needs all three set. The items are read with the argument
                // order, not with the loaded one.
                Pedido pedidoResult = PedidoRep.getInstance()
                        .getPedido(pedido.getNumeroPedidoERP(), pedido.getTipoPedido().getCodigo(), pedido.getEmpresa().getCodigo());
                List<ItemPedido> itens = ItemPedidoRep.getInstance()
                        .getAllPorPedido(pedido);
                pedidoResult.setItens(itens);
                return pedidoResult;
            } catch (Exception e) {
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Pedido pedido) {
            if (mListener != null) {
                if (pedido != null) {
                    mListener.onSuccess(TASK_ID, pedido);
                } else {
                    mListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }
    }
}
