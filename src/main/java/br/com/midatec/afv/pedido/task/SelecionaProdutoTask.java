/*
 * Loads one product for an order being edited, checks whether it can be sold, and attaches its
 * prices, packages, segregations and stock to the Produto that goes to the listener. The fragment
 * stores the product code and the order in its arguments. onCreate starts the inner AsyncTask
 * immediately, and onDestroy cancels it while it is still running. Every failure, including the
 * ProdutoException validation errors, is caught into mError and reported through onError, while
 * success delivers produtoAtual through onSuccess. The order may be a Pedido or a PedidoMultiloja,
 * and the two differ in the client block check and in the price-table lookup.
 */
package br.com.midatec.afv.pedido.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.ProdutoException;
import br.com.midatec.afv.pedidomultiloja.PedidoMultiloja;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.EstoqueSegregacaoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoClienteBloqRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.ArrayList;
import java.util.List;

public class SelecionaProdutoTask extends TaskFragment {

    /**
     * Passed with each listener callback so that the listener can tell this task's results apart
     * from others.
     */
    public static final int TASK_ID = 998;
    private static final String ARG_PRODUTO = "arg_produto";
    private static final String ARG_PEDIDO  = "arg_pedido";
    private Task mTask;

    /**
     * The product code is looked up within the order's company, and the order is passed as a
     * Parcelable.
     */
    public static SelecionaProdutoTask newInstance(String codigoProdudo, BasePedido pedido) {
        SelecionaProdutoTask fragment = new SelecionaProdutoTask();

        Bundle args = new Bundle();
        args.putString(ARG_PRODUTO, codigoProdudo);
        args.putParcelable(ARG_PEDIDO, pedido);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The activity is captured as the repositories' context and is held for the life of the
        // task.
        mTask = new Task(getActivity(),
                getArguments().getString(ARG_PRODUTO),
                (BasePedido) getArguments().getParcelable(ARG_PEDIDO));

        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // listener gets neither onSuccess nor onError.
        if(isRunning()) {
            mTask.cancel(true);
        }
    }


    private class Task extends AsyncTask<String, Progress, Boolean> {
        /**
         * Filled in step by step during the background work, and delivered as the success payload.
         */
        Produto   produtoAtual;
        private final String codigoProduto;
        private final Context context;
        private final BasePedido pedido;

        List<Embalagem> embalagemList;

        public Task(Context context, String produto, BasePedido pedido) {
            this.pedido = pedido;
            this.codigoProduto = produto;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            mListener.onBegin(TASK_ID);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                // A product missing from the order's company ends as ProdutoNotFound before any
                // other lookup runs.
                produtoAtual =
                        ProdutoRep.getInstance(context).selecionaProduto(pedido.getEmpresa().getCodigo(), codigoProduto);

                if (produtoAtual == null) {
                    throw new ProdutoException.ProdutoNotFound();
                }
                // The exception carries the suspension end date, so the caller can show it.
                if (produtoAtual.isNoPeriodoDeSuspensao()) {
                    throw new ProdutoException.ProdutoEmPeridoDeSuspensao(produtoAtual.getDataSuspensaoFinal());

                }

                // Only a plain Pedido checks whether sales to its client are blocked for this
                // product. A PedidoMultiloja skips this check.
                if (pedido instanceof Pedido) {
                    if (!ProdutoClienteBloqRep.getInstance().isVendaAutorizada(produtoAtual, pedido.getClienteCodigoFormatado())) {
                        throw new ProdutoException.ProdutoNaoAutorizado();
                    }
                }

                // The list stays empty for order types that use no price table, and the price
                // check further down only looks at it for order types that do.
                List<PrecoProduto> precos = new ArrayList<>();

                // Carrega preços conforme o tipo do pedido
                if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                    precos = PrecoProdutoRep.getInstance(context)
                            .getAllPorProduto(produtoAtual, pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null);
                }

                List<Segregacao> segregacoes = SegregacaoRep.getInstance(context).getAllItens(produtoAtual);

                embalagemList = EmbalagemRep.getInstance(context).getAllItens(produtoAtual);

                // The fallback that derives packages from the product's own embalagens applies
                // only to order types without a price table. For price-table orders, an empty
                // result here leads to ProdutoSemEmbalagemException.
                if (!pedido.getTipoPedido().utilizaTabelaPreco() && embalagemList.isEmpty()) {
                    embalagemList = Embalagem.from(produtoAtual.getEmbalagens());
                }

                // Stays null when the order type uses no price table, and also for any other
                // BasePedido subclass. The check further down treats null as "not checked" rather
                // than as empty.
                List<TabelaPrecos> tabelasPrecos = null;
                if (pedido instanceof Pedido) {
                    if (pedido.getTipoPedido().utilizaTabelaPreco()) {

                        tabelasPrecos = TabelaPrecoRep.getInstance(context).getTabelasPrecosProduto(
                                produtoAtual.getCodigo(),
                                pedido.getEmpresa().getCodigo(),
                                pedido.getCliente(),
                                pedido.getTabelaPreco(),
                                pedido.getFormaPagto().getCodigo(),
                                pedido.getCondicaoPagto().getCondicaoVenda(),
                                pedido.getFidelidade());
                    }
                }else if(pedido instanceof PedidoMultiloja){
                    // A multi-store order passes all of its clients and also the payment condition
                    // code to the price-table lookup.
                    if (pedido.getTipoPedido().utilizaTabelaPreco()) {
                        PedidoMultiloja pedidoMultiloja = (PedidoMultiloja) pedido;
                        tabelasPrecos = TabelaPrecoRep.getInstance(context).getTabelasPrecosProduto(
                                produtoAtual.getCodigo(),
                                pedidoMultiloja.getEmpresa().getCodigo(),
                                pedidoMultiloja.getClientes(),
                                pedidoMultiloja.getTabelaPreco(),
                                pedidoMultiloja.getFormaPagto().getCodigo(),
                                pedidoMultiloja.getCondicaoPagto().getCondicaoVenda(),
                                pedidoMultiloja.getFidelidade(),
                                pedidoMultiloja.getCondicaoPagto().getCodigo());
                    }
                }

                // Set before the validations run, so this lookup happens even when the product is
                // rejected later.
                produtoAtual.setHasEstoqueFuturo(EstoqueEmpresaFuturoRep.getInstance().hasEstoques(pedido.getEmpresa().getCodigo(), codigoProduto));

                Double estoque = EstoqueRep.getInstance(context)
                        .getEstoque(pedido.getEmpresa(), produtoAtual, pedido.getTipoPedido(), pedido.getFidelidade(), pedido.getNumeroPedidoERP());
                // The order of these checks decides which exception wins: price first, then
                // packages, then segregation. For example, a price-table order with prices but an
                // empty tabelasPrecos list fails with ProdutoSemPrecoException even if it also has
                // no packages.
                if (pedido.getTipoPedido().utilizaTabelaPreco() &&
                        (precos.isEmpty() || (tabelasPrecos != null && tabelasPrecos.isEmpty()))) {
                    throw new ProdutoException.ProdutoSemPrecoException();
                } else if (embalagemList.isEmpty()) {
                    throw new ProdutoException.ProdutoSemEmbalagemException();
                } else if (segregacoes.isEmpty() && produtoAtual.isObrigaSegregacao()) {
                    throw new ProdutoException.ProdutoSemSegregacaoException();
                }

                // Stock per segregation is read only when the parameter is enabled, keyed by the
                // order's company, product, order type, praça, ERP number and segregation code.
                if (Param.getParam().hasEstoquePorSegregacao())
                {
                    for (Segregacao segregacao : segregacoes) {
                        segregacao.setEstoque(
                                EstoqueSegregacaoRep.getInstance()
                                        .getEstoque(
                                                pedido.getEmpresa().getCodigo(),
                                                produtoAtual.getCodigo(),
                                                pedido.getTipoPedido().getCodigo(),
                                                Fidelidade.getPraca(pedido.getFidelidade()),
                                                    pedido.getNumeroPedidoERP(),
                                                    segregacao.getCodigo()
                                        )
                        );
                    }
                }

                // The loaded data is copied onto the product only after every validation has
                // passed.
                produtoAtual.setPrecos(precos);
                produtoAtual.setHasSegregacao(ProdutoRep.getInstance(context).produtoHasSegregacao(codigoProduto));
                produtoAtual.setSegregacoes(segregacoes);
                produtoAtual.setQtdEstoque(estoque);

                return true;

            } catch (Exception ex) {
                // Any exception, whether a validation error or a repository failure, becomes a
                // false result that onPostExecute turns into onError.
                mError = ex;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When no listener is attached, the method returns before terminate is called.
            if(mListener == null) {
                return;
            }

            if(result) {
                mListener.onSuccess(TASK_ID, produtoAtual);
            } else {
                mListener.onError(TASK_ID, mError);
            }

            terminate();
        }
    }
}
