/*
 * Drives the product-item screen of an order: it finds a product in the background, then fills the
 * view with that product's price tables, packagings, freight, financial factor, stock and next
 * entries. buscarProduto and selecionaProduto start SelecionaProdutoTask, and onSuccess passes the
 * loaded product to montaTela. montaTela clears old state, runs the bind hooks, loads the lists
 * and then takes either the new-item path or the edit path. Order-specific work is left to
 * abstract hooks such as getPedido, procuraPrecoProduto, bindSegregacao and montaTelaItemEdicao.
 * The hooks and the helpers here share the protected fields mProduto, embalagemList,
 * tabelaPrecosList, precoProdutoAtual and mCasasDecimais.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.EdicaoItemException;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.ProdutoException;
import br.com.midatec.afv.pedido.TipoPedidoEstoquePerm;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.pedido.task.BuscaSugestaoProdutoTask;
import br.com.midatec.afv.pedido.task.SelecionaProdutoTask;
import br.com.midatec.afv.pedido.view.dialog.DialogEntradasProdutos;
import br.com.midatec.afv.pedido.view.dialog.DialogLimites;
import br.com.midatec.afv.pedido.view.dialog.DialogPrecosItem;
import br.com.midatec.afv.persistence.EmbalagemRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.ItemListaRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SegregacaoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.GuaDialog;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Optional;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.Utils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Generic over the item view it drives. It is its own task listener, so the product-selection task
 * reports back to onBegin, onSuccess, onError and onFinish here.
 */
public abstract class BaseItemPresenter<T extends BaseItemView> implements IBaseItemPresenter<T>, TaskFragment
        .OnTaskListener {



    /**
     * Fragment tag for the suggestion task; startTask uses it to find and replace an earlier
     * suggestion task before adding a new one.
     */
    protected static final String TAG_BUSCA_SUGESTAO_TASK = "tag_busca_sugestao_tak";

    /**
     * Precision used for decimal quantities in the view and for rounding segregation totals.
     */
    protected final int QUATRO_CASAS_DECIMAIS = 4;

    public static final int REQUEST_SCAN = 12;
    public static final int REQUEST_SEGREGACAO = 320;

    public static final int RESULT_DELETE_OK = 1;

    protected static final String TAG_SELECIONA_TASK = "SELECIONA_produto";

    /**
     * Set by buscaFatorFinanceiro; it stays 1 when the order type does not use a price table.
     */
    protected double mFatorFinanceiro;

    protected T mView;

    /**
     * Loaded by preencheLists only when the order type uses a price table; montaTela checks it
     * before showing prices.
     */
    protected List<PrecoProduto> precoList;
    protected List<TabelaPrecos> tabelaPrecosList;
    protected List<Embalagem> embalagemList;
    protected List<Segregacao> mSegregacaoList;
    /**
     * Lists whose item quantities for the current product are summed by getQuantidadeGuaraniList
     * to suggest a starting quantity.
     */
    protected ArrayList<Lista> listasGuarani;

    /**
     * Filled by bindFrete; a negative value from the product freight lookup is replaced by the
     * order-level value.
     */
    protected Double mPercentualFrete, mVrMetroCubicoFrete;

    public Produto mProduto;
    /**
     * When true, montaTela takes the edit path even for a new product, and changeTypeKeyboard
     * skips unless forced; montaTela sets it back to false at its end.
     */
    protected boolean mIsRestore;

    /**
     * Defaults to 2 and is replaced by the company's decimals at the start of montaTela, before
     * any price is computed.
     */
    protected int mCasasDecimais = 2;
    /**
     * Read by calculaValorUnitarioComDesconto and passed to DialogLimites; montaTela reports
     * onErrorTabelaEmbalagem if it is still null after the price lookup.
     */
    protected PrecoProduto precoProdutoAtual;
    protected boolean isAplicaValorOriginal;
    protected EntradaProduto mEntradaSelecionada;
    /**
     * Guard against overlapping product selections: false while SelecionaProdutoTask runs, true
     * again in onSuccess or onError for that task.
     */
    private boolean isItemLoaded = true;

    public BaseItemPresenter() {
    }

    @Override
    public void buscarProduto(String codigoOuDescricao) {
        // Follows the same loading guard, so a call made while a selection is still loading is
        // dropped.
        selecionaProduto(codigoOuDescricao);
    }

    @Override
    public void onAcvitvityResult(int requestCode, Bundle mBundle) {
    }

    @Override
    public void onUpdate(Progress progress, Progress complete) {
    }

    public abstract void onActivityResultCancel(int requestCode, Bundle mBundle);

    public abstract void onActivityResultOK(int requestCode, Bundle bundle);

    public abstract void onActivityResultFail(int requestCode, Bundle bundle);

    /**
     * Takes the first character of the order's freight code, with a single space as the orElse
     * fallback. Together with the company code it picks the client's freight, which is then
     * narrowed to this product.
     */
    protected void bindFrete(Produto produto) {
        char cd = Optional.of(getPedido().getFrete()).orElse(" ").charAt(0);
        String codEmp = getPedido().getEmpresa() != null ? getPedido().getEmpresa().getCodigo() : null;

        Frete frete = ProdutoFreteRep.getInstance().getProdutoFrete(produto,
                getPedido().getCliente(),
                getPedido().getCliente().getFrete(cd, codEmp));

        // Negative results mean the product has no own freight value. For example, a percentual of
        // -1 is replaced by the order's percentual, while 0 is kept as it is.
        mPercentualFrete = frete.getPercentualFrete();
        mVrMetroCubicoFrete = frete.getValorMetroCubico();

        if (mPercentualFrete < 0) {
            mPercentualFrete = getPedido().getPercentualFrete();
        }

        if (mVrMetroCubicoFrete < 0) {
            mVrMetroCubicoFrete = getPedido().getVrMetroCubicoFrete();
        }
    }

    /**
     * Java binds && tighter than ||, so any one of four conditions blocks price edits: value bands
     * are on and the client is not VIP; value bands are off, the order uses tables and the table
     * has a fixed price; the order uses tables and the table has a fixed price with header
     * discount; or the order type's policy blocks.
     */
    public boolean bloqueiaAlterarPreco(TabelaPrecos tabelaPreco) {
        return Param.getParam().isFaixaValor() && !getPedido().getCliente().isVip() ||
                (!Param.getParam().isFaixaValor() && getPedido().getTipoPedido().utilizaTabelaPreco() &&
                        tabelaPreco.isPrecoFixo()) ||
                (getPedido().getTipoPedido().utilizaTabelaPreco() &&
                        tabelaPreco.isPrecoFixoDescontoCab()) ||

                getPedido().getTipoPedido().isPoliticaBloqueia();

    }

    /**
     * The factor is reset to 1 first, so orders without a price table always get a neutral factor.
     * The average term comes from the order when the term is open, and from the payment condition
     * otherwise.
     */
    public void buscaFatorFinanceiro(CondicaoPagamento condicao, Double percentualFrete) {
        mFatorFinanceiro = 1;
        if (getPedido().getTipoPedido().utilizaTabelaPreco())
            mFatorFinanceiro = FatorFinanceiro.getFator(getPedido().getCliente(),
                    condicao,
                    getPedido().getTabelaPreco(),
                    Param.getParam().isPrazoAberto() ? getPedido().getPrazoMedio() : condicao.getPrazoMedio(),
                    getPedido().isFreteEmbute(),
                    percentualFrete,
                    getPedido().getEmpresa(),
                    getPedido().getTipoPedido());
    }

    /**
     * Ratio of the given price to the discounted table value; for example, a price of 9.00 against
     * a base of 10.00 gives 0.9.
     */
    protected double calculaDesconto(double preco) {
        return preco / calculaValorUnitarioComDesconto(getPedido().getCliente());
    }

    /**
     * The reverse of calculaDesconto: the discounted table value is scaled by the discount turned
     * into a factor.
     */
    protected double calculaValorUnitario(double desconto) {
        return calculaValorUnitarioComDesconto(getPedido().getCliente()) * MathUtil.percentualToFator(desconto);
    }

    /**
     * Worked case: client percentual 10 without aplicaPercentualTabela gives 1.10; a table price
     * of 10.00 with accumulated discount 5 gives factor 0.95 and 9.50; then 9.50 × 1.10 = 10.45,
     * rounded with Arre. The result depends on precoProdutoAtual being set.
     */
    protected double calculaValorUnitarioComDesconto(Cliente cliente) {
        double percentralTabela;
        // When aplicaPercentualTabela returns true the multiplier stays 1.0; only the else branch
        // applies the client's table percentual.
        if (cliente.aplicaPercentualTabela()) {
            percentralTabela = 1.0;
        } else {
            percentralTabela = 1.0 + cliente.getPercentualTabela() / 100.0;
        }

        // The general table markup from the parameters is multiplied in only when markup on the
        // original table price is not allowed.
        if (!Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
            percentralTabela *= 1 + Param.getParam().getAcrescimoTabelaPreco() / 100;
        }


        MathUtil.toPercentual(percentralTabela);
        double tabelaValor = precoProdutoAtual.getPreco();
        double fator = 1.0;
        fator -= getPedido().getDescontoAcumulado() / 100.00;
        // Dividing by (1 - order discount) takes the header discount back out of the accumulated
        // factor. For example, accumulated 5 and header 5 give 0.95 / 0.95 = 1, so the unaltered
        // table price is kept.
        if (isAplicaValorOriginal || precoProdutoAtual.isNaoAlteraPreco()) {
            fator = (fator / (1 - (getPedido().getDesconto() / 100.0)));
        }
        tabelaValor *= fator;
        // Rounds once after the discount factor, so the percentual multiplier works on a value
        // already at company precision.
        tabelaValor = MathUtil.Arre(tabelaValor, mCasasDecimais);
        tabelaValor *= percentralTabela;

        // With no multiplier in effect the value is rounded with ArreUp; any other multiplier uses
        // ordinary Arre rounding.
        if (percentralTabela != 1)
            tabelaValor = MathUtil.Arre(tabelaValor, mCasasDecimais);
        else
            tabelaValor = MathUtil.ArreUp(tabelaValor, mCasasDecimais);
        return tabelaValor;
    }

    /**
     * Non-forced variant, so it has no effect while a restore is in progress.
     */
    protected void changeTypeKeyboard() {
        changeTypeKeyboard(false);
    }

    public void enableAlteracaoPrecoProduto(boolean enabled) {
        mView.enablePercentualDesconto(enabled);
        mView.enableValorUnitario(enabled);
    }

    /**
     * Skipped for segregated products and when future-stock selection is off. The location
     * permissions decide the source: blocked shows zeros, permit-all sums all future stock, a
     * permitted list sums only those locations, and an empty list leaves 0.
     */
    protected void exibeEstoqueFuturo() {
        if (mProduto.hasSegregacao() || !Param.getParam().isPermiteSelecaoEstoqueFuturo()) {
            return;
        }

        TipoPedidoEstoquePerm tipoPedidoEstoquePerm = EstoqueRep.getInstance(getContext()).getLocaisEstoquePermitidos
                (getPedido());

        if (tipoPedidoEstoquePerm.isBloquear()) {
            String qtdFutura = String.format("Estoque futuro: %s", 0);
            mView.setQuantidadeProximasEntradas(qtdFutura);
            String saldo = "Saldo: " + 0;
            mView.setSaldoEstoque(saldo);
            return;
        }

        double estoqueFuturo = 0;
        if (tipoPedidoEstoquePerm.isPermiteTodos()) {
            estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance().getTotalEstoque(mProduto.getCodigoEmpresa(),
                    getPedido().getNumeroPedidoERP(), mProduto.getCodigo());
        } else if (tipoPedidoEstoquePerm.isVerificarLista()) {
            if (!tipoPedidoEstoquePerm.getTipoPedidoEstoques().isEmpty())
                estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance().getTotalEstoqueByPermitidos
                        (mProduto.getCodigoEmpresa(),
                                getPedido().getNumeroPedidoERP(), mProduto.getCodigo(), tipoPedidoEstoquePerm
                                        .getTipoPedidoEstoques());
        }

        // Current stock converted to the item's packaging, added to the future amount for the
        // balance shown below.
        double quantidadeEstoque = mProduto.getQuantidadeEstoqueEmbalagem(embalagemList, getEmbalagemItem(), 0);
        double embalagemQuantidade = getEmbalagemItem().getQuantidade();

        // Future stock converts to packs by dividing when the packaging holds more than one unit;
        // for example, 24 units with a packaging of 12 give 2. Otherwise it multiplies by the
        // packaging quantity.
        if (embalagemQuantidade > 1)
            estoqueFuturo = estoqueFuturo / embalagemQuantidade;
        else
            estoqueFuturo *= embalagemQuantidade;


        String qtdFutura = String.format("Estoque futuro: %s", FormatUtil.toDecimal(estoqueFuturo));
        mView.setQuantidadeProximasEntradas(qtdFutura);

        String saldo = "Saldo: " + FormatUtil.toDecimal(quantidadeEstoque + estoqueFuturo);
        mView.setSaldoEstoque(saldo);

        // Only this method opens the future-stock screen; the same figures in
        // exibeQuantidadeEstoque do not.
        mView.showEstoqueFuturoActivity(true);
    }

    /**
     * Shows current stock. If there are pending entries of type "P" and stock is not hidden, it
     * shows next entries and the balance. Otherwise, for non-segregated products, it falls back to
     * future stock.
     */
    protected void exibeQuantidadeEstoque() {
        double quantidade = mProduto.getQuantidadeEstoqueEmbalagem(embalagemList, getEmbalagem(), 0);
        double qtdInt = (int) quantidade;
        // Two decimals only when the quantity has a fractional part: 3.5 shows 3.50, while 3.0
        // shows 3.
        int casasDecimais = Math.abs(quantidade - qtdInt) > 0 ? 2 : 0;
        List<EntradaProduto> mEntradaProdutoList = EntradaProdutoRep.getInstance(getContext())
                .getAllPorProduto(mProduto.getCodigo(), "P");

        boolean hasNextProdutos = false;
        if (!mEntradaProdutoList.isEmpty() && !Param.getParam().isEscondeEstoque()) {
            double totalProximasEntradas;
            // Same pack conversion as for future stock; for example, 36 entry units with a 12-unit
            // packaging show 3.
            if (getEmbalagemItem().getQuantidade() > 1)
                totalProximasEntradas = getQuantidadeTotalProximasEntradas(embalagemList, mEntradaProdutoList) / getEmbalagemItem().getQuantidade();
            else
                totalProximasEntradas = getQuantidadeTotalProximasEntradas(embalagemList, mEntradaProdutoList) * getEmbalagemItem().getQuantidade();

            // A positive next-entry total stops the future-stock block below, so the two values
            // never overwrite each other.
            hasNextProdutos = totalProximasEntradas > 0;

            String entradas = "Próximas entradas: " + FormatUtil.toDecimal(totalProximasEntradas, casasDecimais);
            mView.setQuantidadeProximasEntradas(entradas);

            String saldo = "Saldo: " + FormatUtil.toDecimal(quantidade + totalProximasEntradas, casasDecimais);
            mView.setSaldoEstoque(saldo);
        }

        mView.setQuantidadeEstoque(FormatUtil.toDecimal(quantidade, casasDecimais));

        //Estoque futuro se nao houver proximas entradas
        if (mProduto.hasSegregacao() || hasNextProdutos || Param.getParam().isEscondeEstoque())
            return;


        // Same permission-based future-stock lookup as exibeEstoqueFuturo, but it does not open
        // the future-stock screen.
        TipoPedidoEstoquePerm tipoPedidoEstoquePerm = EstoqueRep.getInstance(getContext()).getLocaisEstoquePermitidos
                (getPedido());

        if (tipoPedidoEstoquePerm.isBloquear()) {
            String qtdFutura = String.format("Estoque futuro: %s", 0);
            mView.setQuantidadeProximasEntradas(qtdFutura);
            String saldo = "Saldo: " + 0;
            mView.setSaldoEstoque(saldo);
            return;
        }

        double estoqueFuturo = 0;
        if (tipoPedidoEstoquePerm.isPermiteTodos()) {
            estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance().getTotalEstoque(mProduto.getCodigoEmpresa(),
                    getPedido().getNumeroPedidoERP(), mProduto.getCodigo());
        } else if (tipoPedidoEstoquePerm.isVerificarLista()) {
            if (!tipoPedidoEstoquePerm.getTipoPedidoEstoques().isEmpty())
                estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance().getTotalEstoqueByPermitidos
                        (mProduto.getCodigoEmpresa(),
                                getPedido().getNumeroPedidoERP(), mProduto.getCodigo(), tipoPedidoEstoquePerm
                                        .getTipoPedidoEstoques());
        }

        double estoque = mProduto.getQuantidadeEstoqueEmbalagem(embalagemList, getEmbalagemItem(), 0);
        double embalagemQuantidade = getEmbalagemItem().getQuantidade();

        if (embalagemQuantidade > 1)
            estoqueFuturo = estoqueFuturo / embalagemQuantidade;
        else
            estoqueFuturo *= embalagemQuantidade;


        String qtdFutura = String.format("Estoque futuro: %s", FormatUtil.toDecimal(estoqueFuturo));
        mView.setQuantidadeProximasEntradas(qtdFutura);

        String saldo = "Saldo: " + FormatUtil.toDecimal(estoque + estoqueFuturo);
        mView.setSaldoEstoque(saldo);
    }

    /**
     * Falls back to the application instance when no view is attached, so repositories can still
     * be reached.
     */
    public Context getContext() {
        return mView != null ? mView.getContext() : GuaApp.getInstance();
    }

    /**
     * Without a selected packaging it returns the first entry of embalagemList, which throws on an
     * empty list. Otherwise it matches the selection by code and returns null when no code
     * matches.
     */
    protected Embalagem getEmbalagemItem() {

        List<Embalagem> mEmbalagens = new ArrayList<>(embalagemList);

        if (getEmbalagem() == null) {
            if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
                Collections.reverse(mEmbalagens);
            }

            return embalagemList.get(0);
        }

        for (Embalagem embalagem : mEmbalagens)
            if (getEmbalagem().getCodigo().equals(embalagem.getCodigo()))
                return
                        (embalagem);

        return null;
    }

    /**
     * Returns the date formatted by Utils.enviaData, the raw date string when formatting yields
     * empty, and "" for a null entry.
     */
    protected String getProximaEntrada(EntradaProduto entradaProduto) {
        if (entradaProduto != null) {
            String formatProximaEntrada = Utils.enviaData(entradaProduto.getDtEntrada());
            if (StringUtils.isNullOrEmpty(formatProximaEntrada)) {
                return entradaProduto.getDtEntrada();
            }

            return formatProximaEntrada;
        }

        return "";
    }

    /**
     * Stock plus entries, divided by qtdEmbalagem only when the packaging equals the second of at
     * least two packagings. For example, 10 + 14 = 24 with qtdEmbalagem 12 gives 2.
     */
    public double getQuantidadeEmbProximasEntradas(List<Embalagem> mEmbalagens, double qtdEstoque,
                                                   Embalagem embalagem, double totalProximasEntradas,
                                                   double
                                                           qtdEmbalagem) {
        double qtdTotal = qtdEstoque + totalProximasEntradas;
        if (mEmbalagens != null && embalagem != null && mEmbalagens.size() > 1 && embalagem.equals(mEmbalagens.get(1
        )))
            qtdTotal = qtdTotal / qtdEmbalagem;

        return qtdTotal;
    }

    /**
     * Returns 1 when no lists are set. Otherwise it returns the sum of this product's quantities
     * across all lists, which is 0 when none contain it. It uses mView.getContext, so a view must
     * be attached.
     */
    protected double getQuantidadeGuaraniList(Produto mProduto) {
        int quantidadeMultipla = 1;
        if (listasGuarani != null && !listasGuarani.isEmpty()) {
            quantidadeMultipla = 0;
            for (Lista lista : listasGuarani) {
                List<ItemLista> itemListaList = ItemListaRep.getInstance(mView.getContext()).getAllItens(lista);
                for (ItemLista itemLista : itemListaList) {
                    if (itemLista.getCodigoProduto().equals(mProduto.getCodigo()))
                        quantidadeMultipla += itemLista.getQuantidade();
                }
            }
        }

        return quantidadeMultipla;
    }

    /**
     * Keeps only digits and dots of the packaging text as a multiplier. For example, "CX12" with
     * stock "3" adds 36, and text without digits counts as 1. A non-numeric stock string, or
     * leftovers such as "1.2.3", make parseDouble throw.
     */
    public double getQuantidadeTotalProximasEntradas(List<EntradaProduto> mEntradaProdutoList) {
        double totalProximaEntrada = 0;
        for (EntradaProduto entradaProduto : mEntradaProdutoList) {

            String embalagem = entradaProduto.getEmbalagem();
            String qtdeEmbEntrada = embalagem.replaceAll("[^0-9.]", "");
            double qtdeEmb = 1;

            if (!qtdeEmbEntrada.isEmpty())
                qtdeEmb = Double.parseDouble(qtdeEmbEntrada);

            String qtdEstoque = entradaProduto.getQtdEstoque();
            totalProximaEntrada += Double.parseDouble(qtdEstoque) * qtdeEmb;

        }

        return totalProximaEntrada;
    }

    /**
     * Product volume times value per cubic metre times units per packaging, with 1 unit for a null
     * packaging; for example, 0.02 × 150 × 6 = 18. It needs bindFrete to have run and the volume
     * to parse as a number.
     */
    protected double getVrMetroCubicoUnit(Embalagem embalagem) {
        return Double.parseDouble(mProduto.getVolume()) * mVrMetroCubicoFrete * (embalagem != null ? embalagem
                .getQuantidade() : 1);
    }

    /**
     * Unlike getContext there is no fallback here, so it requires an attached view.
     */
    @Override
    public Context getmContext() {
        return mView.getContext();
    }

    public boolean isItemEdicao() {
        return isDigitado(mProduto);
    }

    protected abstract boolean isDigitado(Produto mProduto);

    public boolean isItemLoaded() {
        return isItemLoaded;
    }

    /**
     * Order matters: clearData runs first so a null product still wipes the previous screen.
     * mCasasDecimais and freight are set before the financial factor, which reads
     * mPercentualFrete. preencheLists must run before the table and packaging filtering below.
     */
    public void montaTela(final Produto produtoFilter) {

        clearData();

        if (produtoFilter == null)
            return;

        mCasasDecimais = getPedido().getEmpresa().getEmpresaDecimais();

        bindFrete(produtoFilter);
        bindTributacao(produtoFilter);
        bindItemPedido(produtoFilter);
        bindSaldoRepresentante();
        buscaFatorFinanceiro(getPedido().getCondicaoPagto(), mPercentualFrete);

        mProduto = produtoFilter;
        preencheLists(produtoFilter);

        // Exchange orders stop here for products barred from exchange, before any price or
        // packaging reaches the view.
        if (getPedido().getTipoPedido().isTroca() && produtoFilter.isTrocaProibida()) {
            mView.onErrorTroca();
            return;
        }

        char cd;
        List<TabelaPrecos> mPosiblesTabelaPreco = new ArrayList<TabelaPrecos>();
        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            // Keeps tables with no freight types, and tables whose freight types include the
            // order's freight character. For example, with order freight 'C', a table "C;F" is
            // kept and a table "F" is dropped.
            if (tabelaPrecosList != null && tabelaPrecosList.size() > 0) {
                cd =
                        getPedido().getFrete().charAt(0);
                Boolean prodxfrete = true;
                for (int i = 0; i < tabelaPrecosList.size(); i++) {
                    prodxfrete = true;
                    if (tabelaPrecosList.get(i).getTiposFrete() != null && !tabelaPrecosList.get(i).getTiposFrete()
                            .equals("")) {
                        for (Character tpfrete : tabelaPrecosList.get(i).getTiposFrete().toCharArray()) {
                            if ((tpfrete.equals(';') && tabelaPrecosList.get(i).getTiposFrete().indexOf(tpfrete)
                                    == tabelaPrecosList.get(i).getTiposFrete().length()) || (tpfrete.equals(cd))) {
                                prodxfrete = false;
                                break;
                            }
                        }

                        // tabela sem o tipo de frete do pedido fica de fora
                        if (prodxfrete)
                            continue;
                    }
                    mPosiblesTabelaPreco.add(tabelaPrecosList.get(i));
                }

                // If no table survives the freight filter, the full list is kept rather than
                // emptied.
                if (!mPosiblesTabelaPreco.isEmpty()) {
                    tabelaPrecosList.retainAll(mPosiblesTabelaPreco);
                }
                mView.onChangeTabelaPrecoList(tabelaPrecosList);
            }

        }

        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            // Inside table-using orders, a loaded price list with no prices, no packagings or no
            // tables ends setup with the no-price error.
            if (precoList != null && (precoList.isEmpty() || embalagemList.isEmpty() || (tabelaPrecosList.isEmpty()
                    && getPedido()
                    .getTipoPedido().utilizaTabelaPreco()))) {
                mView.onErrorSemPreco();
                return;
            }
        }

        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            mView.onChangeTabelaPrecoList(tabelaPrecosList);
        }
        mView.onChangeEmbalagemList(embalagemList);

        // Orders without price tables continue with an empty TabelaPrecos, which serves only as
        // the final reference for the lambda and the delayed post.
        TabelaPrecos tabelaPrecos = new TabelaPrecos();
        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            // Uses the order's table when it is found past the first position; otherwise it uses
            // the first table, which also covers "not found" (-1).
            int index = tabelaPrecosList.indexOf(getPedido().getTabelaPreco());
            tabelaPrecos = index > 0 ? tabelaPrecosList.get(index) : tabelaPrecosList.get(0);
        }

        final TabelaPrecos finalTabelaPreco = tabelaPrecos;

        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            // Keeps only packagings that have a price in the chosen table. The Guava filtered view
            // is copied into a new ArrayList, so the reversal below works on a plain list.
            embalagemList = new ArrayList<>(Collections2.filter(embalagemList, new Predicate<Embalagem>() {
                @Override
                public boolean apply(Embalagem embalagem) {
                    return produtoFilter.hasPreco(finalTabelaPreco.getCodigo(), embalagem.getCodigo());
                }
            }));
        }
        if (getPedido().getTipoPedido().utilizaTabelaPreco() && embalagemList.isEmpty()) {
            mView.onErrorSemPreco();
            return;
        }
        mView.onChangeEmbalagemList(embalagemList);

        // Reversed when the first packaging is not the default, so index 0 used below and in
        // getEmbalagemItem refers to the other end of the list.
        if (!GuaSharedRep.getInstance().isPrimeiraEmbalagemPadrao()) {
            Collections.reverse(embalagemList);
        }

        // Reloads the product for this order type and fidelity for the checks below; mProduto
        // still holds the product the task delivered.
        Produto produto = ProdutoRep.getInstance(getmContext()).getProduto(produtoFilter.getCodigo(),
                produtoFilter.getCodigoEmpresa(),
                getPedido().getTipoPedido().getCodigo(), getPedido().getFidelidade());

        Boolean isAllowed = produto.validaPrazoPermitido(getPedido().getCondicaoPagto().getCodigo());


        if (!isAllowed) {
            mView.onErrorPrazoNaoPermitido();
            return;
        }

        if (Param.getParam().isEscondeEstoque()) {
            mView.setEstoqueVisibility(false);
        }

        if (Param.getParam().isMultiploEmbalagem() && !mProduto.isObrigaSegregacao()) {
            mView.setMultiploEmbalagemVisibility(true);
        }


        bindComissao();
        if (Param.getParam().isOcultaValorOriginal()) {
            mView.setValorOriginalVisibility(false);
        }

        mView.enableSegregacao(produto.isSegregacao() || ProdutoRep.getInstance(getmContext())
                .produtoHasSegregacao(produto.getCodigo()
                ));

        mView.visibleExcluir(false);
        if (Param.getParam().getOcultaLimites().equals("S")) {
            mView.visibleLimites(false);
        }

        // The new-item path starts from quantity 1. Packagings are rebuilt from the product if
        // filtering left none, and the first packaging decides the input type, the starting
        // quantity and the price lookup.
        double quantidadeInicial = 1;
        if (!isDigitado(produto) && !mIsRestore) {

            if (embalagemList.isEmpty())
                embalagemList = Embalagem.from(produto.getEmbalagens());

            Embalagem mEmbalagem = embalagemList.get(0);

            if (embalagemList.get(0).isDecimal()) {
                mView.changeInputQuantidade(BaseItemView.InputType.INPUT_DECIMAL);
            } else
                mView.changeInputQuantidade(BaseItemView.InputType.INPUT_NUMBER);

            quantidadeInicial = procuraQuantidadeInicial(mEmbalagem);

            if (mEmbalagem.isDecimal()) {
                mView.setQuantidade(FormatUtil.toDecimal(quantidadeInicial, QUATRO_CASAS_DECIMAIS));
            } else
                mView.setQuantidade(FormatUtil.toDecimal(quantidadeInicial, 0));

            procuraPrecoProduto(finalTabelaPreco, embalagemList, quantidadeInicial);
        } else {
            // Edit or restore path: the subclass fills the screen from the existing item, and each
            // EdicaoItemException type is mapped to a view error.
            mView.visibleExcluir(isDigitado(produto));

            if (Param.getParam().getOcultaLimites().equals("S")) {
                mView.visibleLimites(false);
            }

            try {
                montaTelaItemEdicao(produto);

            } catch (EdicaoItemException e) {
                switch (e.type) {
                    case EMBALAGEM_SEM_CADASTRO:
                        mView.onErrorEmbalagemSemCadastro();
                        break;
                    case SEM_EMBALAGEM:
                        mView.onErrorEmbalagem();
                        break;

                    case SEM_PRECO:
                        mView.OnErrorPreco();
                        break;
                }
            }
        }

        // On the edit path quantidadeInicial is still 1 when passed here.
        bindSegregacao(produto, quantidadeInicial);
        // Quantity already sold for this product code in the order, or 0 when the order has no
        // such item.
        double qtdItem = 0.0;
        if (produto.getCodigo() != null && getPedido().getItem(produto.getCodigo()) != null) {
            qtdItem = getPedido().getItem(produto.getCodigo()).getQuantidadeVendida();
        }
        bindEstoqueFuturo(produto, qtdItem);
        bindMargem(produto);
        bindRetorno(produto);
        exibeQuantidadeEstoque();
        // Multi-instance items are shown only when future-stock selection is off.
        if (!Param.getParam().isPermiteSelecaoEstoqueFuturo())
            exibeMultiItens(produto);

        if (precoProdutoAtual == null) {
            mView.onErrorTabelaEmbalagem();
        }

        if (!isDigitado(produto)) {
            // Posted 100 ms later through a Handler on the calling thread's looper. The view may
            // be gone by then, hence the null check before table, packaging and focus are set.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mView != null) {

                        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
                            mView.setTabelaPreco(finalTabelaPreco);
                        }
                        mView.setEmbalagem(getEmbalagemItem());

                        mView.requestFocusQuantidade();

                        mView.addFocusChangeSearchView();
                    }
                }
            }, 100);
        }


        mView.setEditorActionListener();
        mView.setProdutoDescricao(produto.getCodigo(), produto.getDescricao());

        // Repeats the next-entries figures with the final packaging list, using default decimal
        // formatting.
        List<EntradaProduto> entradaProdutoList = EntradaProdutoRep.getInstance(getContext())
                .getAllPorProduto(produto.getCodigo(), "P");
        if (!entradaProdutoList.isEmpty() && !Param.getParam().isEscondeEstoque()) {

            double qtdEstoque = mProduto.getQuantidadeEstoqueEmbalagem(embalagemList, getEmbalagemItem(), 0);

            double totalProximasEntradas;

            if (getEmbalagemItem().getQuantidade() >
                    1)
                totalProximasEntradas = getQuantidadeTotalProximasEntradas
                        (embalagemList, entradaProdutoList) / getEmbalagemItem().getQuantidade();
            else
                totalProximasEntradas = getQuantidadeTotalProximasEntradas(embalagemList, entradaProdutoList) *
                        getEmbalagemItem().getQuantidade();


            String entradas = "Próximas entradas: " + FormatUtil.toDecimal(totalProximasEntradas);
            mView.setQuantidadeProximasEntradas(entradas);
            String saldo = "Saldo: " + FormatUtil.toDecimal(qtdEstoque + totalProximasEntradas);
            mView.setSaldoEstoque(saldo);
        }

        mView.setRecyclerViewEtiquetas(produto);
        mView.setProdutoMarca(produto.getCodigoMarca());
        changeTypeKeyboard();
        mIsRestore = false;
    }

    protected abstract boolean montaTelaItemEdicao(Produto produto) throws EdicaoItemException;

    @Override
    public void onBegin(int id) {
        mView.showLoad();
    }

    public void onClearEntrada(EntradaProduto mEntradaProduto) {
        mEntradaSelecionada = null;
        mView.showToast(R.string.produto_proxima_entrada_deselecionada);
    }

    public void onEntradaSelecionada(EntradaProduto mEntradaProduto) {
        mEntradaSelecionada = mEntradaProduto;
        mView.showToast(R.string.produto_proxima_entrada_selecionada);
    }

    /**
     * Always hides loading. The selection guard is reopened only for SelecionaProdutoTask, and
     * each known ProdutoException subtype maps to its own view reaction.
     */
    @Override
    public void onError(int id, Exception e) {
        mView.hideLoad();
        if (id == SelecionaProdutoTask.TASK_ID) {
            isItemLoaded = true;
        }
        if (e instanceof ProdutoException.ProdutoSemEmbalagemException) {
            mView.onErrorEmbalagemSemCadastro();
        }

        if (e instanceof ProdutoException.ProdutoSemPrecoException) {
            mView.onErrorSemPreco();
        }

        if (e instanceof ProdutoException.ProdutoEmPeridoDeSuspensao) {
            mView.onErrorProdutoSuspenso(((ProdutoException.ProdutoEmPeridoDeSuspensao) e).getDataFinal());
        }

        if (e instanceof ProdutoException.ProdutoSemSegregacaoException) {
            mView.OnErrorSemSegregacao();
        }

        if (e instanceof ProdutoException.ProdutoNotFound) {
            mView.requestFocusSearch();
        }

        if (e instanceof ProdutoException.ProdutoNaoAutorizado) {
            mView.onErrorProdutoNaoAutorizado();
        }
    }

    /**
     * Loading is hidden here only for task id 998; every finished task fragment is released
     * through the fragment manager.
     */
    @Override
    public void onFinish(TaskFragment taskFragment) {
        if (taskFragment.getId() == 998) {
            mView.hideLoad();
        }

        taskFragment.finish(mView.getSupportFragmentManager());
    }

    /**
     * A null table on a table-using order restores the previous table. A null packaging, or
     * hasTabelaValida returning true, leaves prices untouched.
     */
    public void onSelectTabelaPreco(TabelaPrecos tabelaPrecos, Embalagem mEmbalagem) {
        if (getPedido().getTipoPedido().utilizaTabelaPreco() && tabelaPrecos == null) {
            restoreTabelaPreco();
            return;
        }

        if (mEmbalagem == null || (getPedido().getTipoPedido().utilizaTabelaPreco() && hasTabelaValida(tabelaPrecos)
        ))
            return;

        procuraPrecoProduto(tabelaPrecos, Collections.singletonList(mEmbalagem));
    }

    protected abstract boolean hasTabelaValida(TabelaPrecos tabelaPrecos);

    public void onSelectUnidade(Embalagem mEmbalagem, TabelaPrecos tabelaPrecos) {
        // Reference comparison: picking the same packaging object again does nothing, and a null
        // packaging restores the previous one.
        if (mEmbalagem == getEmbalagem())
            return;

        if (mEmbalagem == null) {
            restoreEmbalagem();
            return;
        }

        if (getPedido().getTipoPedido().utilizaTabelaPreco() && tabelaPrecos == null || hasEmbalagemValida(mEmbalagem
        )) {
            return;
        }

        // Segregations are cleared before the packaging changes, because their quantities belong
        // to the old packaging.
        clearSegregacoes();

        double qtdGuaraniList = getQuantidadeGuaraniList(mProduto);
        procuraPrecoProduto(tabelaPrecos, Collections.singletonList(mEmbalagem), qtdGuaraniList);

        setEmbalagem(mEmbalagem);
        // When the client requires multiples and the product's packaging quantity differs from the
        // chosen one, the product's packaging quantity is used. This does not apply when the lists
        // already give more than 1.
        if (getPedido().getCliente().isObrigarMultploEmb()) {
            if (mProduto.getQtdEmbalagem() != mEmbalagem.getQuantidade() && !(qtdGuaraniList > 1)
                    )
                qtdGuaraniList = mProduto.getQtdEmbalagem();
        }

        if (mEmbalagem.isDecimal()) {
            mView.changeInputQuantidade(BaseItemView.InputType.INPUT_DECIMAL);
            mView.setQuantidade(FormatUtil.toDecimal(mEmbalagem.retornaQtdMultipla(qtdGuaraniList,
                    mCasasDecimais), QUATRO_CASAS_DECIMAIS));
        } else {
            mView.changeInputQuantidade(BaseItemView.InputType.INPUT_NUMBER);
            // Non-decimal packagings truncate the multiple to an int before it is formatted.
            mView.setQuantidade(FormatUtil.toInteger((int) mEmbalagem.retornaQtdMultipla(qtdGuaraniList,
                    mCasasDecimais)));
        }

        exibeQuantidadeEstoque();
        exibeEstoqueFuturo();
    }

    protected abstract boolean hasEmbalagemValida(Embalagem mEmbalagem);

    /**
     * Only the selection task's result is handled; the screen is built before loading is hidden
     * and the guard reopens.
     */
    @Override
    public void onSuccess(int id, Object result) {
        if (id == SelecionaProdutoTask.TASK_ID) {
            Produto produto = (Produto) result;
            montaTela(produto);
            mView.hideLoad();
            isItemLoaded = true;
        }
    }

    /**
     * Prices are loaded only for table-using orders. Packagings fall back to those embedded in the
     * product when the repository has none.
     */
    protected void preencheLists(Produto mProduto) {
        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            PrecoProdutoRep instance = PrecoProdutoRep.getInstance(getmContext());
            precoList = instance.getAllPorProduto(mProduto, getPedido().getCliente().getCodigoCliente());
        }
        EmbalagemRep instanceE = EmbalagemRep.getInstance(getmContext());

        embalagemList = instanceE.getAllItens(mProduto);
        if (embalagemList.isEmpty()) {
            embalagemList = Embalagem.from(mProduto.getEmbalagens());
        }

        mSegregacaoList = SegregacaoRep.getInstance(getmContext()).getAllItens(mProduto);
    }

    protected abstract void procuraPrecoProduto(TabelaPrecos tabelaPrecos, List<Embalagem> embalagem);

    protected abstract void procuraPrecoProduto(TabelaPrecos tabelaPrecos, List<Embalagem> embalagem,
                                                double quantidadeInicial);

    protected abstract void restoreEmbalagem();

    protected abstract void restoreTabelaPreco();

    protected abstract Embalagem getEmbalagem();

    protected abstract void setEmbalagem(Embalagem mEmbalagem);

    protected double procuraQuantidadeInicial() {
        return procuraQuantidadeInicial(getEmbalagem());
    }

    /**
     * Returns 1 for a null packaging. When the client requires multiples, a packaging whose
     * quantity differs from the product's packaging quantity gives its own multiple. A matching
     * one gives the list quantity, which is 1 when no lists are set.
     */
    protected double procuraQuantidadeInicial(Embalagem mEmbalagem) {
        double quantidadeInicial = 1;

        if (mEmbalagem != null) {
            double qtdGuaraniList = getQuantidadeGuaraniList(mProduto);
            if (getPedido().getCliente().isObrigarMultploEmb())
                return mProduto.getQtdEmbalagem() != mEmbalagem.getQuantidade() ? mEmbalagem.getQuantidadeMultiplo() :
                        qtdGuaraniList;
            else
                return mEmbalagem.getQuantidadeMultiplo();

        }

        return quantidadeInicial;
    }

    protected abstract BasePedido getPedido();

    protected abstract void bindSaldoRepresentante();

    protected abstract void clearData();

    /**
     * Only code, company and description are copied; every other field keeps the Produto default.
     */
    protected Produto produtoCopy(Produto produto) {
        Produto produtoN = new Produto();
        produtoN.setCodigo(produto.getCodigo());
        produtoN.setCodigoEmpresa(produto.getCodigoEmpresa());
        produtoN.setDescricao(produto.getDescricao());
        return produtoN;
    }

    protected abstract void bindTributacao(Produto mProduto);

    protected abstract void bindItemPedido(Produto mProduto);

    protected abstract void bindSegregacao(Produto mProduto, double quantidadeInicial);

    protected abstract void bindMargem(Produto mProduto);

    protected abstract void bindRetorno(Produto mProduto);

    protected abstract void bindComissao();

    protected abstract void bindEstoqueFuturo(Produto mProduto, double qtd);

    protected abstract void clearSegregacoes();

    /**
     * Rounded to four places, so floating sums such as 0.1 + 0.2 compare as 0.3.
     */
    protected double quantidadeTotalSegregacao(List<ItemPedidoSegregacao> segregacaoList) {
        double qtdTotal = 0;
        for (ItemPedidoSegregacao itemPedidoSegregacao : segregacaoList)
            qtdTotal += itemPedidoSegregacao.getQuantidade();

        return MathUtil.Arre(qtdTotal, QUATRO_CASAS_DECIMAIS);
    }

    /**
     * Ignored while a previous selection is loading. isItemLoaded turns true again in onSuccess
     * or onError.
     */
    public void selecionaProduto(String codigoOuDescricao) {

        if (isItemLoaded) {
            isItemLoaded = false;
            mView.showLoad();
            // The task receives the current order, so the search is filtered in that order's
            // context.
            TaskFragment task = SelecionaProdutoTask.newInstance(codigoOuDescricao, getPedido());
            task.attachListener(this);
            startTask(task, TAG_SELECIONA_TASK);
        }
    }

    public void setListasGuarani(ArrayList<Lista> listasGuarani) {
        this.listasGuarani = listasGuarani;
    }

    /**
     * Clamped to at least 1, then scaled by the product's packaging quantity. Because the product
     * is a double, 0 with packaging 12 shows "12.0".
     */
    public void setQuantidadeMultipla(int qtd) {
        double qtdEmb = mProduto != null ? mProduto.getQtdEmbalagem() : 1;
        qtd = Math.max(qtd, 1);
        mView.setQuantidade(String.valueOf(qtd * qtdEmb));
    }

    public void showInfoProduto() {
        mView.goToDetalhesActivity(mProduto);
    }

    @Override
    public void showLimites(final String limite, final double percentual) {
        // With limits hidden, only a generic refusal is shown instead of the limits dialog.
        if (Param.getParam().getOcultaLimites().equals("S")) {
            GuaDialog.showAlertaOk(getContext(),
                    "Preço não permitido",
                    "Preço não autorizado para este produto");
        } else {
            DialogLimites dialogLimites = DialogLimites.newInstance(limite,
                    getPedido().getEmpresa().getCodigo(),
                    mProduto.getCodigo(),
                    precoProdutoAtual,
                    99.99,
                    mProduto.getContribuicaoMinima(),
                    percentual);

            dialogLimites.showDialog(mView.getSupportFragmentManager());
        }
    }

    /**
     * Any exception while the dialog is built or shown, including a volume that fails to parse in
     * getVrMetroCubicoUnit, ends as the table/packaging error.
     */
    @Override
    public void showPrecos(Embalagem mEmbalagem, TabelaPrecos tabelaPrecos, double qtd) {
        try {

            DialogPrecosItem dialogPreco = DialogPrecosItem.newInstance();

            dialogPreco.showDialog(mView.getSupportFragmentManager(),
                    mProduto,
                    getPedido().getTipoPedido(),
                    getPedido().getFormaPagto(),
                    getPedido().getCliente(),
                    getPedido().isFreteEmbute(),
                    tabelaPrecos,
                    getPedido().getDescontoAcumulado(),
                    mEmbalagem,
                    getPedido().getCondicaoPagto(),
                    qtd,
                    mCasasDecimais,
                    getPedido().getPrazoMedio(),
                    getPedido().getPagadorFrete(),
                    getPedido().getPercentualFrete(),
                    getPedido().getFidelidade(),
                    getPedido().getEmpresa(),
                    0.0,
                    getVrMetroCubicoUnit(mEmbalagem)
            );
        } catch (Exception ex) {
            mView.onErrorTabelaEmbalagem();
        }
    }

    @Override
    public void showUltimasEntradas() {
        List<EntradaProduto> mEntradaProdutoList = EntradaProdutoRep.getInstance(getContext())
                .getAllPorProduto(mProduto.getCodigo(), "P");

        if (mEntradaProdutoList.size() > 0) {
            DialogEntradasProdutos dialogEntradasProdutos = DialogEntradasProdutos
                    .newInstance(mEntradaProdutoList, Param.getParam().isPermiteSelecaoEntradaFutura() ?
                            mEntradaSelecionada : null);

            // The host context is cast to the entries listener only when selecting future entries
            // is allowed; a host that does not implement it throws ClassCastException.
            dialogEntradasProdutos.setOnEntradasProdutosListener(Param.getParam().isPermiteSelecaoEntradaFutura() ?
                    ((DialogEntradasProdutos.OnEntradasProdutosListener) getContext()) : null);
            dialogEntradasProdutos.showDialog(mView.getSupportFragmentManager());
        } else {
            mView.onAvisoSemEntradaProduto();
        }
    }

    /**
     * Quantity entry is disabled whenever the order item already has multi-instance items, which
     * are listed instead.
     */
    private void exibeMultiItens(Produto mProduto) {
        BaseItemPedido item = getPedido().getItem(mProduto.getCodigo());
        boolean existsItens = item != null && item.getItensMultiInstancia() != null && !item
                .getItensMultiInstancia().isEmpty();
        mView.enableQuantity(!existsItens);
        mView.showMultiItens(existsItens ? item.getItensMultiInstancia() : new ArrayList<>()
        );

    }

    /**
     * Replaces any fragment under the same tag. Its arguments are cleared, it is removed, and the
     * back-stack entry for the tag is popped inclusively (flag 1). Then the new task is added in a
     * separate asynchronous commit.
     */
    protected void startTask(TaskFragment task, String tag) {

        FragmentManager fragmentManager = mView.getSupportFragmentManager();
        FragmentTransaction fm = fragmentManager.beginTransaction();

        TaskFragment lastTask = (TaskFragment) fragmentManager.findFragmentByTag(tag);

        // Remove a referência se o fragmento existir
        if (lastTask != null) {
            if (lastTask.getArguments() != null) {
                lastTask.getArguments().clear();
            }
            fm.remove(lastTask).commit();
            fragmentManager.popBackStack(tag, 1);
        }
        fragmentManager.beginTransaction().add(task, tag).commit();
    }


    /**
     * Formats with the company decimals; when automatic decimals are on, it uses the plain-string
     * formatter instead.
     */
    public String toDecimal(Double valor) {
        return Param.getParam().isDecimaisAuto() ? FormatUtil.formatToPlainStringWithCasasDecimais(valor, mCasasDecimais)
                : FormatUtil.toDecimal(valor, mCasasDecimais);
    }

    /**
     * The parameter shadows the field, so the caller's precision is used.
     */
    public String toDecimal(Double valor, int mCasasDecimais) {
        return Param.getParam().isDecimaisAuto() ? FormatUtil.formatToPlainStringWithCasasDecimais(valor, mCasasDecimais)
                : FormatUtil.toDecimal(valor, mCasasDecimais);
    }

    /**
     * Uses its own listener, so suggestion results never reach montaTela and errors are ignored.
     * Sharing the tag lets each new call replace the pending suggestion task.
     */
    public void updateSearchSuggestion(String filter){
        TaskFragment task = BuscaSugestaoProdutoTask.newInstance(filter, getPedido());
        task.attachListener(new TaskFragment.OnTaskListener() {
            @Override
            public Context getmContext() {
                return BaseItemPresenter.this.getContext();
            }

            @Override
            public void onBegin(int id) {
                mView.showLoadSugestaoProduto();
            }

            @Override
            public void onUpdate(Progress progress, Progress complete) {
            }

            @Override
            public void onFinish(TaskFragment task) {
                task.finish(mView.getSupportFragmentManager());
            }

            @Override
            public void onError(int id, Exception error) {

            }

            @Override
            public void onSuccess(int id, Object result) {
                mView.onChangeSugestaoProdutoList((List<Produto>) result);
            }
        });
        startTask(task,TAG_BUSCA_SUGESTAO_TASK);
    }

    /**
     * forcar bypasses the restore check; tipo teclado "A" selects alphanumeric input, and any
     * other value selects numeric input.
     */
    protected void changeTypeKeyboard(boolean forcar) {
        if (mIsRestore && !forcar)
            return;

        if ("A".equals(Param.getParam().getTipoTeclado())) {
            mView.changeInputExpressa(BaseItemView.InputType.INPUT_ALPHANUMERIC);
        } else {
            mView.changeInputExpressa(BaseItemView.InputType.INPUT_NUMBER);
        }
    }

    /**
     * Uses the quantity of the packaging whose code equals the entry's packaging; the last match
     * wins, and a missing code or an empty list counts as 1. For example, entry "CX" with CX
     * holding 12 and stock "5" adds 60.
     */
    public double getQuantidadeTotalProximasEntradas(List<Embalagem> mEmbalagens, List<EntradaProduto>
            entradaProdutoList) {
        double totalProximaEntrada = 0;

        for (EntradaProduto entradaProduto : entradaProdutoList) {

           String strEmbalagem = entradaProduto.getEmbalagem() != null && !entradaProduto.getEmbalagem().isEmpty()
                    ? entradaProduto.getEmbalagem() : "";

           if(strEmbalagem.isEmpty() || mEmbalagens == null || mEmbalagens.isEmpty() ){
               strEmbalagem = "";
           }

           double qtdeEmb = 1;

           if (!strEmbalagem.isEmpty()){
               for(Embalagem emb : mEmbalagens){
                   if(emb.getCodigo() == null)
                       continue;

                   if(strEmbalagem.equals(emb.getCodigo())){
                       qtdeEmb = emb.getQuantidade();
                   }
               }
           }

            String qtdEstoque = entradaProduto.getQtdEstoque();
            totalProximaEntrada += Double.parseDouble(qtdEstoque) * qtdeEmb;

        }

        return totalProximaEntrada;

    }
}
