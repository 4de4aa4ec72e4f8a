/*
 * Searches for at most five product suggestions for a text in the background, sets each one's
 * stock, and reports the list to the listener. onCreate starts the task with the query argument.
 * cancel(), isRunning() and onDestroy stop it if the fragment goes away while it runs.
 */
package br.com.midatec.afv.pedido.task;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.task.TaskFragment;

import java.util.ArrayList;
import java.util.List;

public class BuscaSugestaoProdutoTask extends TaskFragment {

    public static final int TASK_ID = 1;

    private static final String ARG_QUERY = "arg_query";
    private static final String ARG_PEDIDO = "arg_pedido";

    private Task mTask;

    public static BuscaSugestaoProdutoTask newInstance(String query, BasePedido pedido) {

        BuscaSugestaoProdutoTask task = new BuscaSugestaoProdutoTask();

        Bundle args = new Bundle();
        args.putString(ARG_QUERY, query);
        // The order is stored as given and read back in doInBackground; a missing order yields an
        // empty list.
        args.putParcelable(ARG_PEDIDO, pedido);

        task.setArguments(args);
        return task;
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts, so a pending or finished task reports false.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String query = getArguments().getString(ARG_QUERY);

        // The query is passed through the constructor rather than as execute() parameters.
        mTask = new Task(query);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling here interrupts the lookup when the fragment is destroyed mid-run.
        cancel();
    }

    private class Task extends AsyncTask<String, Void, List<Produto>> {

        private final String mQuery;

        public Task(String query) {
            mQuery = query;
        }

        @Override
        protected List<Produto> doInBackground(String... strings) {

            BasePedido pedido = null;
            if(getArguments() != null &&
                    getArguments().get(ARG_PEDIDO) != null) {
                pedido = getArguments().getParcelable(ARG_PEDIDO);
            }

            List<Produto> produtos = new ArrayList<>();

            if(pedido != null) {

                // Order types without a price table use the dynamic-price query, which takes the
                // whole order; the others search the order's table and pass the client code only
                // when a client is set.
                if(!pedido.getTipoPedido().utilizaTabelaPreco()){
                    produtos = ProdutoRep.getInstance(getContext()).getListProductSuggestPrecoDinamico(pedido.getEmpresa(),
                            pedido,
                            mQuery, 5);
                }else {
                    produtos = ProdutoRep.getInstance(getContext()).getListProductSuggest(pedido.getEmpresa(),
                            pedido.getTabelaPreco(),
                            mQuery, 5, pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null);
                }

                // Stock is fetched for each product with the order's company, type, fidelity and
                // ERP number, one repository call per suggestion.
                for (Produto produto : produtos) {
                    produto.setQtdEstoque(EstoqueRep.getInstance(getContext())
                            .getEstoque(pedido.getEmpresa(),
                                    produto,
                                    pedido.getTipoPedido(),
                                    pedido.getFidelidade(),
                                    pedido.getNumeroPedidoERP()));
                }
            }

            return produtos;
        }

        @Override
        protected void onPostExecute(List<Produto> produtos) {

            if (mListener != null) {
                if (produtos != null) {
                    mListener.onSuccess(TASK_ID, produtos);
                } else {
                    mListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }

    }
}
