/*
 * Builds a product catalog PDF on a background thread inside a task fragment and reports the
 * outcome to the fragment's listener under TASK_ID. newInstance packs the products, company, price
 * table, payment condition, discount, file path and options into the fragment arguments. onCreate
 * starts the inner Task, which reads all of them back in doInBackground. For each product the Task
 * derives the shown prices from the surcharge parameter and the payment and discount factors, may
 * attach future stock entries from one of two repositories, and passes the rows to
 * PDFCatalogoProdutos. A returned Intent goes to onSuccess, and a null result goes to onError with
 * the captured exception.
 */
package br.com.midatec.afv.preco;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.privario.model.EstoqueFuturoPdf;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GuaLog;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.produto.CatalogoOpcoes;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class GeraCatalogoPdfTask extends TaskFragment {

    /**
     * Bundle keys shared by newInstance and doInBackground; changing a key on one side only makes
     * the Task read null or 0.0 for that value.
     */
    private static final String ARG_PRODUTOS = "arg_produtos";
    private static final String ARG_EMPRESA = "arg_empresa";
    private static final String ARG_TABELAPRECOS = "arg_tabelaPrecos";
    private static final String ARG_CONDICAOPAGAMENTO = "arg_condicaoPagamento";
    private static final String ARG_DESCONTO = "arg_desconto";
    private static final String ARG_FILEPATH = "arg_filePath";
    private static final String ARG_OPCOES = "arg_opcoes";

    /**
     * Sent with every onBegin, onSuccess and onError call so the listener can tell this task's
     * callbacks apart.
     */
    public final static int TASK_ID = 657;

    /**
     * Stays null until onCreate finds arguments, which isRunning depends on.
     */
    private Task mTask;

    /**
     * Use this factory rather than the constructor, because onCreate starts the Task only when
     * arguments exist. The products list must not be null, since doInBackground iterates it.
     */
    public static GeraCatalogoPdfTask newInstance(ArrayList<Produto> produtos, Empresa empresa, TabelaPrecos tabelaPrecos, CondicaoPagamento condicaoPagamento, double desconto, String filePath, CatalogoOpcoes opcoes) {
        GeraCatalogoPdfTask fragment = new GeraCatalogoPdfTask();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_PRODUTOS, produtos);
        args.putString(ARG_FILEPATH, filePath);
        args.putParcelable(ARG_OPCOES, opcoes);
        args.putParcelable(ARG_EMPRESA, empresa);
        args.putParcelable(ARG_TABELAPRECOS, tabelaPrecos);
        args.putParcelable(ARG_CONDICAOPAGAMENTO, condicaoPagamento);
        args.putDouble(ARG_DESCONTO, desconto);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts, so a task that is still pending or has finished reports
        // false.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // A fragment created without arguments starts no work and fires no callback.
        if (arguments != null) {
            ArrayList<Produto> produtos = arguments.getParcelableArrayList(ARG_PRODUTOS);
            // The list given here is replaced in doInBackground, which reads the same argument key
            // again.
            mTask = new Task(produtos);
            mTask.execute();
        }
    }

    private class Task extends AsyncTask<Void, Void, Intent> {
        /**
         * Set only by the catch in doInBackground and read by onPostExecute to report the failure.
         */
        private Exception mError;
        private ArrayList<Produto> mProdutos;
        private TabelaPrecos mTabelaPrecos;
        private Empresa mEmpresa;
        private CondicaoPagamento mCondicaoPagamento;
        private double mDesconto;

        public Task(ArrayList<Produto> produtos) {
            mProdutos = produtos;
        }

        /**
         * Example: a surcharge parameter of 10 gives 1.10, so a price of 50 becomes 55, which is
         * then multiplied by getFator unless the table is exempt. A null table counts as not
         * exempt. The index reaches getFator, whose result does not use it.
         */
        private double getPrecoCalculado(double preco, int index, TabelaPrecos mTabelaPrecos) {
            double acrescimoPreco = Param.getParam().getAcrescimoTabelaPreco() / 100.0 + 1.0;

            double calc = (preco * acrescimoPreco);

            if (mTabelaPrecos == null || !mTabelaPrecos.isIsenta()) {
                return calc * getFator(index);
            }

            return calc;
        }

        /**
         * Proportional conditions compute their factor and others use the stored one, and the
         * result is multiplied by MathUtil.percentualToFator of mDesconto and the company discount
         * percentage. It reads fields that doInBackground loads first, and a null mEmpresa throws,
         * which ends up in the catch and onError.
         */
        protected double getFator(int position) {
            double fatorFinanceiro = 1.0;

            if (mCondicaoPagamento != null) {
                if (mCondicaoPagamento.isProporcional()) {
                    fatorFinanceiro = mCondicaoPagamento.calculaFatorFincanceiro();
                } else {
                    fatorFinanceiro = mCondicaoPagamento.getFatorFinanceiro();
                }
            }

            // Fator financeiro zero é tratado como 1
            return (fatorFinanceiro == 0.0 ? 1 : fatorFinanceiro) * MathUtil.percentualToFator(mDesconto, mEmpresa.getPercDesconto());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground, so the listener hears of the start
            // before any work begins.
            mListener.onBegin(TASK_ID);
        }

        @Override
        protected Intent doInBackground(Void... params) {
            try {
                // Every input is loaded before the loop because getFator reads mCondicaoPagamento,
                // mDesconto and mEmpresa from these fields.
                mProdutos = getArguments().getParcelableArrayList(ARG_PRODUTOS);
                mTabelaPrecos = getArguments().getParcelable(ARG_TABELAPRECOS);
                mEmpresa = getArguments().getParcelable(ARG_EMPRESA);
                mCondicaoPagamento = getArguments().getParcelable(ARG_CONDICAOPAGAMENTO);
                mDesconto = getArguments().getDouble(ARG_DESCONTO);
                String filePath = getArguments().getString(ARG_FILEPATH);
                CatalogoOpcoes opcoes = getArguments().getParcelable(ARG_OPCOES);

                String horaCompleta = DataUtil.getHoraCompleta();

                ArrayList<ProdutoPdfCatalogo> produtoPdfCatalogos = new ArrayList<>();
                ProdutoPdfCatalogo produtoPdfCatalogo;
                // Each product yields exactly one catalog row, kept in input order.
                for (Produto produto : mProdutos) {
                    produtoPdfCatalogo = new ProdutoPdfCatalogo();
                    produtoPdfCatalogo.setCodigoProduto(produto.getCodigo());
                    produtoPdfCatalogo.setReferenciaSku(produto.getReferencia());
                    produtoPdfCatalogo.setDescricao(produto.getDescricao());
                    produtoPdfCatalogo.setEmbalagem(produto.getEmbalagem());
                    produtoPdfCatalogo.setFichaTecnica(produto.getFichaDeDados());
                    produtoPdfCatalogo.setListaEmbalagens(produto.getListaEmbalagens());
                    produtoPdfCatalogo.setQuantidadeEstoqueUniVenda(produto.getQuantidadeEstoqueUniVenda());

                    // The package price is passed the same table, so an exempt table skips the
                    // factor for it too.
                    double precoCalculado = getPrecoCalculado(produto.getPrecoLista(), mProdutos.indexOf(produto), mTabelaPrecos);
                    // Preço da embalagem; usa o preço de lista quando zero
                    double precoEmbalagem = getPrecoCalculado(produto.getPrecoEmbalagem(), mProdutos.indexOf(produto), mTabelaPrecos);
                    if (precoEmbalagem == 0) {
                        precoEmbalagem = precoCalculado;
                    }
                    produtoPdfCatalogo.setPrecoEmbalagem(precoEmbalagem);
                    produtoPdfCatalogo.setPrecoLista(precoCalculado);
                    // The mix price is copied unchanged, with no surcharge or factor applied.
                    produtoPdfCatalogo.setPrecoMix(produto.getPrecoMix());

                    produtoPdfCatalogo.setProEAN13(produto.getEan13());

                    // When stock is hidden, rows get no entry list at all, whatever the PDF
                    // quantity parameter says.
                    if (!Param.getParam().isEscondeEstoque()) {

                        // Estoque só entra no catálogo se o parâmetro de quantidade de estoque no PDF estiver marcado
                        if (Param.getParam().isGeraCatPdfQtdEstoque()) {

                            List<EstoqueFuturoPdf> estoques = new ArrayList<>();
                            // "Y" takes the company's future stock dated by the stock location's
                            // delivery date. Any other value uses the product's entry records
                            // queried with "P".
                            if (Param.getParam().getPermiteSelecaoEntradaFutura().equals("Y")) {

                                EstoqueFuturoPdf est;
                                for (EstoqueEmpresaFuturo estf : EstoqueEmpresaFuturoRep.getInstance().getEstoques(produto.getCodigoEmpresa(), null, produto.getCodigo())) {
                                    String dataEntrada = DataUtil.getDate(estf.getLocaisEstoque().getDataEntrega());
                                    double quantidadeEstoqueEntrada = estf.getEstoque();

                                    est = new EstoqueFuturoPdf(dataEntrada, quantidadeEstoqueEntrada);
                                    estoques.add(est);
                                }

                            } else {

                                if (EntradaProdutoRep.getInstance(getContext()).hasEntradas(produto.getCodigo())) {
                                    for (EntradaProduto entradaPro : EntradaProdutoRep.getInstance(getContext()).getAllPorProduto(produto.getCodigo(), "P")) {
                                        String dataEntrada = entradaPro.getDtEntrada();
                                        // The quantity is stored as text, so an unparsable value
                                        // throws NumberFormatException and aborts the whole
                                        // catalog through the catch.
                                        double quantidadeEstoqueEntrada = Double.parseDouble(entradaPro.getQtdEstoque());

                                        estoques.add(new EstoqueFuturoPdf(dataEntrada, quantidadeEstoqueEntrada));
                                    }
                                }

                            }

                            // When there are no entries an empty list is set, unlike rows with
                            // stock turned off, which keep no list.
                            produtoPdfCatalogo.setEntradaProdutoList(estoques);

                        }

                    }

                    produtoPdfCatalogos.add(produtoPdfCatalogo);
                }

                // The company is passed along as well, so the PDF receives the same Empresa used
                // for the discount factor.
                PDFCatalogoProdutos pdfCatalogoProdutos = new PDFCatalogoProdutos(produtoPdfCatalogos, opcoes, mEmpresa);

                Intent intent = pdfCatalogoProdutos.create();
                return intent;

            } catch (Exception e) {
                // Any failure while loading, pricing, reading stock or building the PDF ends here.
                // It is logged, stored in mError, and a null result is returned.
                e.printStackTrace();
                GuaLog.getInstance().e(" gerar pdf catalogo", e);
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Intent intent) {
            super.onPostExecute(intent);
            if (mListener != null) {
                // A null Intent is the failure signal, so the stored exception goes to onError.
                if (intent == null) {
                    mListener.onError(TASK_ID, mError);
                } else {
                    mListener.onSuccess(TASK_ID, intent);
                }
            }
            // Runs whether or not a listener is attached, so the fragment is ended after every
            // outcome.
            terminate();
        }
    }
}
