/*
 * Runs a product search inside a headless task fragment. newInstance packs the search inputs into
 * the arguments bundle, and onCreate starts an AsyncTask that reads them back on the worker
 * thread. Depending on the filter mode, the task asks ProdutoRep for launch or promotion products,
 * for products by tag, or for a free-text search priced by table or by suggested price. Free-text
 * results are reordered by where the query appears and checked for an exact match. The list and
 * that best match go to the listener as a Result tagged with TASK_ID, and destroying the fragment
 * cancels a running search.
 */
package br.com.midatec.afv.produto;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.task.TaskFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BuscaProdutoTask extends TaskFragment {
    private static final String ARG_QUERY = "arg_query";
    private static final String ARG_FILTRO = "arg_filtro";
    private static final String ARG_EMPRESA = "arg_empresa";
    private static final String ARG_CLIENTE = "arg_cliente";
    private static final String ARG_NUMEROPEDIDOERP = "arg_numero_pedido_erp";
    private static final String ARG_TABELA = "arg_tabela";
    private static final String ARG_TIPOPEDIDO = "arg_tipopedido";
    private static final String ARG_CODIGOCLIENTE = "arg_codigo_cliente";
    private static final String ARG_FIDELIDADE = "arg_fidelidade";
    private static final String ARG_PEDIDO = "arg_pedido";

    /**
     * Filter modes passed to newInstance. Any other value, such as 0, selects the free-text
     * search, which is the only mode that sorts by the query.
     */
    public static final int FILTER_LANCAMENTO = 1;
    public static final int FILTER_PROMOCAO = 2;
    public static final int FILTER_TAG = 3;

    /**
     * Passed with each listener callback so the receiver can tell this search apart from other
     * tasks.
     */
    public static final int TASK_ID = 4576;

    private Task mTask;

    /**
     * Every input travels through the Bundle, so the entity arguments must be Parcelable. Only the
     * tag and free-text modes read query.
     */
    public static BuscaProdutoTask newInstance(Empresa empresa, TabelaPrecos tabela,
                                               TipoPedido tipoPedido, double fidelidade,
                                               String query, int filtro, String numeroPedidoErp, String codigoCliente,
                                               Cliente cliente, BasePedido pedido) {
        BuscaProdutoTask f = new BuscaProdutoTask();

        Bundle args = new Bundle();

        args.putParcelable(ARG_EMPRESA, empresa);
        args.putParcelable(ARG_TABELA, tabela);
        args.putParcelable(ARG_TIPOPEDIDO, tipoPedido);
        args.putDouble(ARG_FIDELIDADE, fidelidade);
        args.putString(ARG_QUERY, query);
        args.putString(ARG_NUMEROPEDIDOERP, numeroPedidoErp);
        args.putInt(ARG_FILTRO, filtro);
        args.putString(ARG_CODIGOCLIENTE, codigoCliente);
        args.putParcelable(ARG_CLIENTE, cliente);
        args.putParcelable(ARG_PEDIDO, pedido);

        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creates and starts the search each time onCreate runs, handing it the listener held by
        // the fragment.
        mTask = new Task(mListener);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling a running AsyncTask makes it skip onPostExecute, so no result is delivered
        // after the fragment is gone.
        cancel();
    }


    @Override
    public void cancel() {
        // Only a RUNNING task is cancelled. A task that is still PENDING or already FINISHED is
        // left alone.
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    private class Task extends TaskListener<String, Void, Result> {

        public Task(OnTaskListener listener) {
            super(listener);
        }

        @Override
        protected void onPreExecute() {
            if (mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected BuscaProdutoTask.Result doInBackground(String... params) {
            // Arguments are read on the worker thread. The two legend modes call
            // empresa.getCodigo(), so empresa must be non-null in those modes.
            Empresa empresa = getArguments().getParcelable(ARG_EMPRESA);
            TabelaPrecos tabela = getArguments().getParcelable(ARG_TABELA);
            TipoPedido tipoPedido = getArguments().getParcelable(ARG_TIPOPEDIDO);
            final double fidelidade = getArguments().getDouble(ARG_FIDELIDADE);
            String numeroPedidoERP = getArguments().getString(ARG_NUMEROPEDIDOERP);

            // Without a price table, the legend and tag queries receive an empty table code.
            String codigoTabela = "";
            if (tabela != null) {
                codigoTabela = tabela.getCodigo();
            }

            int filtro = getArguments().getInt(ARG_FILTRO);
            final String codigoCliente = getArguments().getString(ARG_CODIGOCLIENTE);
            final Cliente cliente = getArguments().getParcelable(ARG_CLIENTE);
            final BasePedido pedido = getArguments().getParcelable(ARG_PEDIDO);

            List<Produto> produtos;
            // Stays null unless the default branch runs, which turns off both the sort and the
            // exact-match test below.
            String query = null;

            switch (filtro) {
                case FILTER_LANCAMENTO:
                    produtos = ProdutoRep.getInstance(getContext())
                            .getAllLegenda(empresa.getCodigo(), codigoTabela, tipoPedido,
                                    fidelidade, Produto.STATUS.LANCAMENTO, numeroPedidoERP, codigoCliente);
                    break;
                case FILTER_PROMOCAO:
                    produtos = ProdutoRep.getInstance(getContext())
                            .getAllLegenda(empresa.getCodigo(), codigoTabela, tipoPedido,
                                    fidelidade, Produto.STATUS.PROMOCAO, numeroPedidoERP, codigoCliente);
                    break;
                case FILTER_TAG:
                    produtos = ProdutoRep.getInstance(getContext())
                            .getAllByTag(empresa, codigoTabela, tipoPedido, fidelidade,
                                    getArguments().getString(ARG_QUERY), numeroPedidoERP, codigoCliente);
                    break;
                default:
                    // A tipoPedido that uses a price table searches with that table. One that does
                    // not prices by suggested price and also needs the client and the order. With
                    // no tipoPedido, the table search runs with a null type.
                    if (tipoPedido != null) {
                        if (tipoPedido.utilizaTabelaPreco()) {
                            produtos = ProdutoRep.getInstance(getContext())
                                    .getAll(empresa, tabela, tipoPedido, fidelidade,
                                            getArguments().getString(ARG_QUERY), numeroPedidoERP, codigoCliente
                                    );
                        } else {
                            produtos = ProdutoRep.getInstance(getContext()).getAllPrecoSugerido(empresa, tipoPedido,
                                    fidelidade, getArguments().getString(ARG_QUERY), numeroPedidoERP,
                                    codigoCliente, cliente, pedido);
                        }
                    } else {
                        produtos = ProdutoRep.getInstance(getContext())
                                .getAll(empresa, tabela, null, fidelidade,
                                        getArguments().getString(ARG_QUERY), numeroPedidoERP, codigoCliente
                                );
                    }
                    query = getArguments().getString(ARG_QUERY);
                    break;
            }

            if (query != null) {
                final String finalArg = query;
                // Sorts by where the query first occurs in a string of fields joined in priority
                // order, earliest first. Example, query "12", priority 2: reference "12A" gives
                // index 0, ahead of reference "AB" with code "12" at index 3. Matching is
                // case-sensitive. A product lacking the query sorts after all
                // matches. The sort is stable, so ties keep repository order.
                Collections.sort(produtos, new Comparator<Produto>() {
                    @Override
                    public int compare(Produto lhs, Produto rhs) {
                        String paramProdBusca1 = "";
                        String paramProdBusca2 = "";
                        // Field order per search priority: 1 puts description first, 2 reference,
                        // 3 EAN-13, and any other value the product code, with the other fields
                        // following as listed. String concatenation writes a null field as the
                        // text "null", which shifts the positions of the fields after it.
                        switch (Param.getParam().getPrioridadeBusca()) {
                            case 1:
                                paramProdBusca1 = lhs.getDescricao() + " " + lhs.getCodigo() + " " + lhs.getReferencia() + " " + lhs.getEan13();
                                paramProdBusca2 = rhs.getDescricao() + " " + rhs.getCodigo() + " " + rhs.getReferencia() + " " + rhs.getEan13();
                                break;
                            case 2:
                                paramProdBusca1 = lhs.getReferencia() + " " + lhs.getCodigo() + " " + lhs.getDescricao() + " " + lhs.getEan13();
                                paramProdBusca2 = rhs.getReferencia() + " " + rhs.getCodigo() + " " + rhs.getDescricao() + " " + rhs.getEan13();
                                break;
                            case 3:
                                paramProdBusca1 = lhs.getEan13() + " " + lhs.getCodigo() + " " + lhs.getDescricao() + " " + lhs.getReferencia();
                                paramProdBusca2 = rhs.getEan13() + " " + rhs.getCodigo() + " " + rhs.getDescricao() + " " + rhs.getReferencia();
                                break;
                            default:
                                paramProdBusca1 = lhs.getCodigo() + " " + lhs.getDescricao() + " " + lhs.getReferencia() + " " + lhs.getEan13();
                                paramProdBusca2 = rhs.getCodigo() + " " + rhs.getDescricao() + " " + rhs.getReferencia() + " " + rhs.getEan13();
                                break;
                        }
                        Integer lIndex = paramProdBusca1.indexOf(finalArg) < 0 ? Integer.MAX_VALUE : paramProdBusca1.indexOf(finalArg);
                        Integer rIndex = paramProdBusca2.indexOf(finalArg) < 0 ? Integer.MAX_VALUE : paramProdBusca2.indexOf(finalArg);

                        return lIndex.compareTo(rIndex);
                    }
                });
            }

            // The top product is the best match only when its field for the search priority equals
            // the query, ignoring case. Example, priority 0: query "123" with first code "123"
            // sets it, while first code "1234" leaves it null. In the filter modes the query is
            // null and equalsIgnoreCase(null) is false, so a best match exists there only when
            // exactly one product is found.
            Produto bestMach = null;

            // A null or empty list leaves bestMach null but still produces a Result.
            if (produtos != null && !produtos.isEmpty()) {
                if (produtos.size() > 1) {
                    switch (Param.getParam().getPrioridadeBusca()) {
                        case 1:
                            if (produtos.get(0).getDescricao() != null && produtos.get(0).getDescricao().equalsIgnoreCase(query)) {
                                bestMach = produtos.get(0);
                            }
                            break;
                        case 2:
                            if (produtos.get(0).getReferencia() != null && produtos.get(0).getReferencia().equalsIgnoreCase(query)) {
                                bestMach = produtos.get(0);
                            }
                            break;
                        case 3:
                            if (produtos.get(0).getEan13() != null && produtos.get(0).getEan13().equalsIgnoreCase(query)) {
                                bestMach = produtos.get(0);
                            }
                            break;
                        default:
                            if (produtos.get(0).getCodigo() != null && produtos.get(0).getCodigo().equalsIgnoreCase(query)) {
                                bestMach = produtos.get(0);
                            }
                            break;
                    }
                } else {
                    //Caso exista apenas um produto na lista, o mesmo merece ser setado como bestMach
                    bestMach = produtos.get(0);
                }
            }


            return new Result(produtos, bestMach);
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result is reported as an error carrying mError. terminate() runs after either
            // outcome, and also when there is no listener.
            if (onTaskListener != null) {
                if (result != null) {
                    onTaskListener.onSuccess(TASK_ID, result);
                } else {
                    onTaskListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }
    }

    /**
     * Carries the ordered product list and the best match, which may be null. The fields are
     * package-private, so code in this package reads them directly.
     */
    public static class Result {
        List<Produto> produtoList;
        Produto bestMach;

        public Result(List<Produto> produtoList, Produto bestMach) {
            this.produtoList = produtoList;
            this.bestMach = bestMach;
        }
    }
}
