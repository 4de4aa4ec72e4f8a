/*
 * Loads mix history entries for a single order item in the background and reports progress to the
 * OnTaskListener attached to the fragment. newInstance parcels the ItemPedido into the arguments.
 * onCreate hands the current listener to a new AsyncTask and executes it with that item, and
 * onDestroy cancels the task if it is still running. A null result from the repository is reported
 * through onError and any other result through onSuccess; terminate runs after either.
 */
package br.com.midatec.afv.produto.mixprodutos;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class ItemHistoricoFragmentTask extends TaskFragment {
    private static final String EXTRA_ITEM_PEDIDO = "item_pedido";
    public static final int TASK_ID = 1;
    private Task mTask;

    public static ItemHistoricoFragmentTask newInstance(ItemPedido itemPedido) {
        ItemHistoricoFragmentTask task = new ItemHistoricoFragmentTask();
        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_ITEM_PEDIDO, itemPedido);
        task.setArguments(bundle);

        return task;
    }

    @Override
    public void cancel() {
        // Only a task whose status is RUNNING is cancelled; a pending or finished task is left
        // alone.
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

        // The listener is captured here. It must be attached before the fragment's onCreate runs,
        // because attaching it later never reaches this task.
        mTask = new Task(mListener);
        mTask.execute((ItemPedido) getArguments().getParcelable(EXTRA_ITEM_PEDIDO));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask skips onPostExecute, so no callback reaches the listener after the
        // fragment is destroyed.
        cancel();
    }

    private class Task extends AsyncTask<ItemPedido, Void, List<ItemHistoricoMensalProduto>> {
        private OnTaskListener onTaskListener;


        public Task(OnTaskListener onTaskListener) {
            this.onTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (onTaskListener != null) {
                onTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected List<ItemHistoricoMensalProduto> doInBackground(ItemPedido... itemPedidos) {
            // Only the first argument passed to execute is used, and onCreate always passes
            // exactly one.
            return ItemPedidoRep.getInstance().getItensMixProduto(itemPedidos[0]);
        }

        @Override
        protected void onPostExecute(List<ItemHistoricoMensalProduto> itemHistoricoMensalProdutos) {
            if (onTaskListener != null) {
                if (itemHistoricoMensalProdutos != null) {
                    onTaskListener.onSuccess(TASK_ID, itemHistoricoMensalProdutos);
                } else {
                    onTaskListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }
    }
}
