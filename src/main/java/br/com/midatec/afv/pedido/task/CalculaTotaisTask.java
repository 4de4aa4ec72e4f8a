/*
 * Recalculates an order's totals in a background AsyncTask by passing the Pedido held by this
 * fragment and an ST-recalculation flag to PedidoService.calculaTotais, which changes the order in
 * place. Both values come from the two-argument constructor, and the task is started in onCreate.
 * The listener gets onBegin before the work and onSuccess with a null payload after it, then
 * terminate() runs. The background result is always null, so callers read the new totals from the
 * Pedido they passed in.
 */
package br.com.midatec.afv.pedido.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.service.PedidoService;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class CalculaTotaisTask extends TaskFragment {

    /**
     * Taken from the class object's identity hash, so it stays fixed within one process run but
     * can differ between runs.
     */
    public static final int TASK_ID = CalculaTotaisTask.class.hashCode();

    private class Task extends AsyncTask<String, Progress, Double> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected Double doInBackground(String... strings) {
            // Without a listener there is no Context for PedidoService, so the calculation is
            // skipped, but onPostExecute and terminate() still run.
            if (mListener == null) {
                return null;
            }
            if (mPedido == null) {
                return null;
            }
            // Logging the order value before and after the call makes the in-place change visible
            // in logcat.
            Log.i("PedidoServiceTotais","Valor anterior:" + mPedido.getValorPedido());
            Log.i("PedidoServiceTotais","Valor desconto:"+mPedido.getValorDesconto());
            PedidoService.getInstance(mListener.getmContext()).calculaTotais(mPedido, recalculaST);
            Log.i("PedidoServiceTotais","Valor posterior:"+mPedido.getValorPedido());
            return null;
        }

        private boolean hasDescPromocoes(List<ItemPedido> itens) {
            for (ItemPedido itemPedido : itens) {
                if (itemPedido.getDesconto() <= 0)
                    return false;
            }
            return true;
        }


        @Override
        protected void onPostExecute(Double valor) {
            super.onPostExecute(valor);
            // The null payload is sent even when the calculation was skipped, and terminate() runs
            // whether or not a listener exists.
            if (mListener != null)
                mListener.onSuccess(TASK_ID, null);
            terminate();
        }
    }

    private Pedido mPedido;
    private boolean recalculaST;
    private Task mTask;

    /**
     * This constructor leaves mPedido null, so a fragment built through it, including one the
     * framework recreates, performs no calculation.
     */
    public CalculaTotaisTask() {

    }

    public CalculaTotaisTask(Pedido pedido, boolean recSt) {
        mPedido = pedido;
        recalculaST = recSt;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        mTask = new Task();
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRunning())
            mTask.cancel(true);
    }

    @Override
    public boolean isRunning() {
        return (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING);
    }
}
