/*
 * Runs a background lookup of one product's quarterly order history for a given company and
 * client, and reports the result through the listener inherited from TaskFragment. newInstance
 * stores the three codes in the fragment arguments. onCreate starts the AsyncTask, which calls
 * onBegin on the UI thread, queries ItemPedidoRep on a worker thread, then delivers the list with
 * onSuccess and calls terminate. The listener must be attached before the fragment is created,
 * because onPreExecute reads it as soon as the task starts.
 */
package br.com.midatec.afv.produto.historico;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class BuscaHistoricoTaskFragment extends TaskFragment {
    /**
     * Identifier passed to every listener callback, so a listener shared by several tasks can tell
     * this task's results apart.
     */
    public static final int TASK_ID = 2223;
    private static String ARG_CODIGO_PRODUTO = "codigo_produto";
    private static String ARG_CODIGO_EMPRESA = "codigo_empresa";
    private static String ARG_CODIGO_CLIENTE = "codigo_cliente";

    private Task mTask;

    /**
     * The codes go into the arguments bundle rather than fields, so they are still there when the
     * fragment is recreated.
     */
    public static BuscaHistoricoTaskFragment newInstance(String codigoProduto, String codigoEmpresa, String codigoCliente) {
        BuscaHistoricoTaskFragment fragment = new BuscaHistoricoTaskFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CODIGO_PRODUTO, codigoProduto);
        bundle.putString(ARG_CODIGO_EMPRESA, codigoEmpresa);
        bundle.putString(ARG_CODIGO_CLIENTE, codigoCliente);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Because the task starts in onCreate, each creation of the fragment runs one query.
        mTask = new Task();
        mTask.execute();
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    private class Task extends AsyncTask<Void, Void, List<ItemHistoricoMensalProduto>>{
        @Override
        protected void onPreExecute() {
            if (mListener != null){
                mListener.onBegin(TASK_ID);
            }
            super.onPreExecute();
        }

        @Override
        protected List<ItemHistoricoMensalProduto> doInBackground(Void... voids) {
            // Runs on a worker thread and reads the three codes back from the arguments bundle.
            ItemPedidoRep mRepository = ItemPedidoRep.getInstance();
            return mRepository.getHistoricoTrimestre(getArguments().getString(ARG_CODIGO_PRODUTO),
                    getArguments().getString(ARG_CODIGO_EMPRESA), getArguments().getString(ARG_CODIGO_CLIENTE));
        }

        @Override
        protected void onPostExecute(List<ItemHistoricoMensalProduto> itemHistoricoMensalProdutos) {
            super.onPostExecute(itemHistoricoMensalProdutos);
            if (mListener != null){
                mListener.onSuccess(TASK_ID, itemHistoricoMensalProdutos);
            }
            terminate();
        }
    }
}
