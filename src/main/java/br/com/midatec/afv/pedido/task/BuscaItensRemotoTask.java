/*
 * Fetches an order's item list as JSON from a URL, turns each remote line into a priced order item
 * using the locally stored product, packaging and price data, and returns the result through a
 * listener. The fragment carries the URL and a copy of the order in its arguments. Adding it with
 * start() runs onCreate, which launches the background task at once. doInBackground parses the
 * payload, builds items through getItemPedido, merges lines that match an item already built, and
 * stores the list on the parsed object. onPostExecute reports success or the stored error, then
 * calls terminate().
 */
package br.com.midatec.afv.pedido.task;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.pedido.feira.ItemFeira;
import br.com.midatec.afv.pedido.feira.PedidoFeira;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.net.NetWorkUtil;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.MathUtil;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class BuscaItensRemotoTask extends TaskFragment {

    /**
     * Identity hash of the Class object, so it is fixed within one process but may differ between
     * runs; it also serves as the fragment tag in start().
     */
    public static final int TASK_ID = BuscaItensRemotoTask.class.hashCode();

    private static final String ARG_PEDIDO = "arg_pedido";
    private static final String ARG = "arg";

    private String mUrl;

    public static BuscaItensRemotoTask newInstance(String url, Pedido pedido) {

        BuscaItensRemotoTask task = new BuscaItensRemotoTask();

        Bundle args = new Bundle();
        args.putString(ARG, url);
        // The order is stored as returned by cloneSemItens, not as the caller's instance;
        // doInBackground reads this copy.
        args.putParcelable(ARG_PEDIDO, pedido.cloneSemItens());

        task.setArguments(args);
        return task;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUrl = getArguments().getString(ARG);

        // The task starts as soon as the fragment is created, so nothing more is needed after
        // start(); mTask and mListener are inherited from TaskFragment.
        mTask = new Task(mListener);
        mTask.execute();
    }

    /**
     * Adds the fragment without a container, under the TASK_ID tag; committing the transaction
     * leads to onCreate and so to the download.
     */
    public void start(FragmentManager fragmentManager){
        fragmentManager
                .beginTransaction()
                .add(this, TASK_ID + "")
                .commit();
    }

    private class Task extends TaskListener<Object, Object, PedidoFeira>{

        public Task(OnTaskListener listener) {
            super(listener);
        }

        /**
         * Returns null when the line cannot be priced: quantity or value unparseable or not
         * positive, product not found, no sale packaging, or no price for the order's table and
         * the first packaging. Otherwise fills a new item from the product, packaging and price.
         */
        private ItemPedido getItemPedido(ItemFeira itemFeira, Empresa empresa, TipoPedido tipoPedido,
                                         TabelaPrecos tabelaPrecos, double descontoAcumulado, double
                                                     descontoPedido, double fatorFinanceiro){

            double qtde = 0;
            double valor = 0.0;

            // A parse failure leaves the value at 0, so the check below rejects the line instead
            // of throwing.
            try {
                qtde = Double.parseDouble(itemFeira.getQtde());
                valor = Double.parseDouble(itemFeira.getValor());
            }catch (Exception e){}

            if(qtde <= 0 ||
                    valor <= 0){
                return null;
            }

            Produto produto = ProdutoRep.getInstance(getContext())
                    .getProduto(itemFeira.getProduto(), empresa.getCodigo(), tipoPedido.getCodigo(), 100.0);

            if(produto == null){
                return null;
            }

            List<Embalagem> embalagemList = EmbalagemRep.getInstance(getContext())
                    .getAllVenda(produto);

            if(embalagemList.isEmpty()){
                return null;
            }

            // The first packaging returned for sale is used for the price lookup, the packaging
            // fields, volume and weights.
            Embalagem embalagemPadrao = embalagemList.get(0);

            // Prices must be loaded onto the product before getPrecoObjeto can search them.
            produto.setPrecos(PrecoProdutoRep.getInstance(getContext()).getAllPorProduto(produto));

            PrecoProduto precoProduto = produto.getPrecoObjeto(tabelaPrecos.getCodigo(),
                    embalagemPadrao.getCodigo());

            if(precoProduto == null){
                return null;
            }

            double vlBase = precoProduto.getPreco(qtde);

            // Table price for this quantity, scaled by the financial factor and rounded to 2
            // places: 10.00 with a factor of 1.05 gives 10.50.
            double vlOriginal = MathUtil.Arre(vlBase * fatorFinanceiro, 2);

            // Per-unit IPI is taken on the remote sale value, not the table price: 5% of 9.00 is
            // 0.45, multiplied by the quantity at setValorIPI.
            double vlIPIUnit = produto.getIpi() / 100 * valor;

            double valorDesconto = 1 - (descontoPedido / 100);

            // For prices flagged as not changeable, the multiplier becomes (1 -
            // descontoPedido/100) / (1 - descontoAcumulado/100); 10 and 5 give 0.9 / 0.95, about
            // 0.947.
            if (precoProduto.isNaoAlteraPreco()) {
                valorDesconto = 1 - (descontoAcumulado / 100);
                valorDesconto = (1 - (descontoPedido / 100)) / valorDesconto;
            }

            double vlComDesconto = MathUtil.Arre(vlOriginal * valorDesconto, 2);

            // Discount that the remote value represents against the discounted price: 10.50 with a
            // descontoPedido of 10 gives 9.45, and a value of 9.00 then gives 100 - 95.238... =
            // 4.7619047619 after rounding to 10 places, with a valorDesconto of 0.45.
            double resultDesconto = 100 - (valor / vlComDesconto * 100);
            resultDesconto = MathUtil.Arre(resultDesconto, 10);

            ItemPedido itemPedido = new ItemPedido();
            itemPedido.setQuantidadeVendida(qtde);
            itemPedido.setValorVenda(valor);
            itemPedido.setDesconto(resultDesconto);
            itemPedido.setDescricaoEmbalagem(embalagemPadrao.getCodigo());
            itemPedido.setQuantidadeEmbalagem(embalagemPadrao.getQuantidade());
            itemPedido.setEmbalagem(embalagemPadrao);
            itemPedido.setValorOriginal(vlOriginal);
            itemPedido.setTabelaPreco(tabelaPrecos.getCodigo());
            itemPedido.setValorDesconto(vlComDesconto - valor);
            itemPedido.setValorTabela(precoProduto.getValorTabela(qtde));
            itemPedido.setEan13(produto.getEan13());
            itemPedido.setDun14(produto.getDun14());
            itemPedido.setValorBruto(vlOriginal * itemPedido.getQuantidadeVendida());
            itemPedido.setCodigoProduto(produto.getCodigo());
            itemPedido.setCodigoEmpresa(empresa.getCodigo());
            itemPedido.setCondPgtoItem(produto.getCondPgtoItem());
            itemPedido.setDescricaoProduto(produto.getDescricao());
            itemPedido.setReferenciaProduto(produto.getReferencia());
            itemPedido.setAliquotaIPI(produto.getIpi());
            itemPedido.setCustoProduto(produto.getPrecoCusto());
            itemPedido.setValorIPI(vlIPIUnit * qtde);
            itemPedido.setClassificacaoFiscal(produto.getNcm());
            itemPedido.setDesembuteIpi(produto.getDesembuteIpi());
            itemPedido.setMarca(produto.getCodigoMarca());
            itemPedido.setObservacao("");
            // The product's volume is held as text; a parse failure throws out of this method, and
            // doInBackground then drops the whole result and reports the error.
            itemPedido.setVolume((Double.parseDouble(produto.getVolume()) * embalagemPadrao.getQuantidade()) * qtde);
            itemPedido.setPeso((produto.getPesoBruto() * embalagemPadrao.getQuantidade()) * qtde);
            itemPedido.setPesoLiquido((produto.getPesoLiquido() * embalagemPadrao.getQuantidade()) * qtde);
            itemPedido.setFatorVenda(produto.getQtdEmbalagem());
            itemPedido.setCodigoTipoPedido(tipoPedido.getCodigo());
            itemPedido.setCodigoComissao(precoProduto.getCodigoComissao());
            return itemPedido;
        }

        @Override
        protected void onPreExecute() {

            if (mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected PedidoFeira doInBackground(Object... pedidos) {
            // Reads the order copy stored by newInstance; its company, order type, price table,
            // discounts and financial factor apply to every line.
            Pedido pedido = getArguments().getParcelable(ARG_PEDIDO);
            try {
                Empresa empresa = pedido.getEmpresa();
                TipoPedido tipoPedido = pedido.getTipoPedido();
                TabelaPrecos tabelaPrecos = pedido.getTabelaPreco();
                double descontoPedido = pedido.getDesconto();
                double descontoAcumulado = pedido.getDescontoAcumulado();
                double fatorFinanceiro = pedido.retornaFatorFinanceiro();

                // Blocking network call, hence the background thread; any failure here or while
                // parsing ends in the catch below.
                String data = NetWorkUtil.doGet(mUrl);

                PedidoFeira pedidoFeira = new GsonBuilder()
                        .create()
                        .fromJson(data, PedidoFeira.class);

                List<ItemPedido> itemPedidoList = new ArrayList<>();
                for (ItemFeira itemFeira : pedidoFeira.getItem()) {

                    ItemPedido itemPedido = getItemPedido(itemFeira, empresa, tipoPedido, tabelaPrecos,
                            descontoPedido, descontoAcumulado, fatorFinanceiro);

                    if(itemPedido == null){
                        continue;
                    }

                    // Each built item gets one segregation entry carrying the line's composition
                    // code and its quantity.
                    ItemPedidoSegregacao itemPedidoSegregacao = new ItemPedidoSegregacao(
                            pedido.getNumeroPedidoERP(),
                            tipoPedido.getCodigo(),
                            empresa.getCodigo(),
                            itemPedido.getCodigoProduto());

                    itemPedidoSegregacao.setCodigoProduto(itemPedido.getCodigoProduto());
                    itemPedidoSegregacao.setCodigoSegregacao(itemFeira.getComposicao());
                    itemPedidoSegregacao.setQuantidade(itemPedido.getQuantidadeVendida());

                    itemPedido.getSegregacoes().add(itemPedidoSegregacao);

                    // A match adds quantity, weights, volume, IPI value and gross value to the first
                    // occurrence and appends this line's segregation to it. Prices and discount
                    // stay as computed for the first occurrence, and the duplicate is dropped.
                    if (itemPedidoList.contains(itemPedido)) {
                        if (itemPedido.getSegregacoes() != null) {
                            // indexOf finds the first equal item, which is the one kept in the
                            // list; matching uses ItemPedido's equals, so the fields that define a
                            // duplicate are decided there.
                            int index = itemPedidoList.indexOf(itemPedido);
                            ItemPedido itemPedidoAux = itemPedidoList.get(index);

                            itemPedidoAux.setQuantidadeVendida(itemPedidoAux.getQuantidadeVendida()
                                    + itemPedido.getQuantidadeVendida());
                            itemPedidoAux.setPeso(itemPedidoAux.getPeso() + itemPedido.getPeso());
                            itemPedidoAux.setPesoLiquido(itemPedidoAux.getPesoLiquido() + itemPedido
                                    .getPesoLiquido());
                            itemPedidoAux.setVolume(itemPedidoAux.getVolume() + itemPedido.getVolume());
                            itemPedidoAux.setValorBruto(itemPedidoAux.getValorBruto() + itemPedido.getValorBruto());
                            itemPedidoAux.setValorIPI(itemPedidoAux.getValorIPI() + itemPedido.getValorIPI());

                            itemPedidoSegregacao = new ItemPedidoSegregacao(
                                    pedido.getNumeroPedidoERP(),
                                    tipoPedido.getCodigo(),
                                    empresa.getCodigo(),
                                    itemPedido.getCodigoProduto());

                            itemPedidoSegregacao.setCodigoProduto(itemPedido.getCodigoProduto());
                            itemPedidoSegregacao.setCodigoSegregacao(itemFeira.getComposicao());
                            // The line's quantity was already parsed and checked to be positive in
                            // getItemPedido, so this parse succeeds.
                            itemPedidoSegregacao.setQuantidade(Double.parseDouble(itemFeira.getQtde()));

                            itemPedidoAux.getSegregacoes().add(itemPedidoSegregacao);
                        }
                    } else {
                        // Items without a match stay in the order their lines arrived.
                        itemPedidoList.add(itemPedido);
                    }
                }

                // The built items are attached to the parsed payload, so the listener receives
                // both.
                pedidoFeira.itemPedidoList = itemPedidoList;

                return pedidoFeira;
            } catch (Exception e) {
                // The error is kept for onPostExecute, which reports it because the method then
                // returns null.
                mError = e;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(PedidoFeira pedidoFeira) {

            // A null result means the fetch failed, so onError gets the exception stored in
            // doInBackground; terminate() runs in either case.
            if (mListener != null) {
                if (pedidoFeira != null) {
                    mListener.onSuccess(TASK_ID, pedidoFeira);
                } else {
                    mListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }
    }

}
