/*
 * Presenter for the item screen of an order placed for several clients at once. It handles one
 * product line, and that line's per-client quantities live in ItemCliente entries inside a single
 * ItemPedidoMultiloja. It builds the price-table list and derives the unit price from the table
 * price through the financial factor, bonus, header discounts and surcharges. It recalculates
 * every client's totals whenever the price, discount, table or packaging changes. adicionarItem
 * validates quantities, multiples, segregations, stock and price, and may route through a
 * quantity-adjustment screen before the item is added to or replaced in the order. The "em massa"
 * fields hold segregation, observation and box-range values applied to all clients at once, and
 * restoreItem sets mIsRestore so the setup steps keep a restored item instead of rebuilding it.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.EdicaoItemException;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.Rascunho;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.produto.DialogRamoAtividadeExclusivo;
import br.com.midatec.afv.produto.segregacao.SegregacaoActivity;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


/**
 * Keeps one editable item for the product on screen. mView is set by attachView and cleared by
 * detachView, so the delayed runnables posted during setup check it for null before use.
 */
public class PedidoMultilojaItemPresenter extends BaseItemPresenter<ItemMultilojaView> {

    /**
     * Order this item belongs to. It supplies the company, order type, client list, price table,
     * freight settings and header discounts used throughout the price and validation logic.
     */
    PedidoMultiloja mPedido;
    /**
     * Item under edit. bindItemPedido creates it for a new product, montaTelaItemEdicao clones it
     * from the order, or restoreItem hands it in. It is put into the order only by the
     * confirmation listener in adicionarItem.
     */
    private ItemPedidoMultiloja mItem;
    /**
     * True only during the second adicionarItem pass that follows an OK from the adjustment
     * screen. In that pass corrected quantities are written straight into the clients instead of
     * being collected for review, and the flag is cleared once the checks reach the adjustment
     * step.
     */
    private boolean mAjustaItens;

    /**
     * Quantity last applied to all clients from the segregation screen or the required-segregation
     * setup; 0 after clearSegregacoes.
     */
    private double mQuantidadeEmMassa;
    private List<ItemPedidoSegregacao> mSegregacoesEmMassa;
    private String mObservacaoEmMassa;
    /**
     * Box range and message shared by all clients; -1 in both range fields means no range has been
     * chosen yet.
     */
    private int mCxSupermercadoQuantidadeDeEmMassa;
    private int mCxSupermercadoQuantidadeAteEmMassa;
    private String mCxSupermercadoMensagemEmMassa;
    /**
     * Bulk quantity handed in by restoreItem; -1 means none. montaTelaItemEdicao shows it instead
     * of disabling bulk mode, then resets it to -1.
     */
    private double mQtdRestoreEmMassa = -1;

    public PedidoMultilojaItemPresenter(){
        // Starts with an empty list and an empty message, so the bulk getters return non-null
        // values before any segregation result arrives.
        mSegregacoesEmMassa = new ArrayList<>();
        mCxSupermercadoMensagemEmMassa = "";
        GuaApp.getInstance().getPedidoMultilojaComponent().inject(this);
    }

    @Override
    public void attachView(ItemMultilojaView view) {
        mView = view;
    }

    @Override
    public void detachView() {
        // The runnables posted in montaTela and montaTelaItemEdicao may run after this, which is
        // why each one returns early on a null view.
        mView = null;
    }

    /**
     * The base presenter's hooks for future stock, segregation, commission, tax, margin, return
     * and representative balance do nothing on this screen.
     */
    @Override
    protected void bindEstoqueFuturo(Produto produto, double quantidade) {

    }

    @Override
    protected void bindSegregacao(Produto produto, double quantidade) {}

    @Override
    protected void bindComissao() {

    }

    @Override
    protected void bindTributacao(Produto produto) {

    }

    /**
     * Freight rates come from the order header and not from the product. adicionarItem uses them
     * only for non-FOB orders whose client has automatic freight.
     */
    @Override
    protected void bindFrete(Produto produto) {
        mPercentualFrete = mPedido.getPercentualFrete();
        mVrMetroCubicoFrete = mPedido.getVrMetroCubicoFrete();
    }

    @Override
    protected void bindMargem(Produto produto) {

    }

    @Override
    protected void bindRetorno(Produto produto) {

    }

    /**
     * When not restoring, builds a fresh item keyed by product, order type and company, then gives
     * it one ItemCliente per order client. A restored item is kept as handed to restoreItem.
     */
    @Override
    protected void bindItemPedido(Produto produto) {
        if (!mIsRestore) {
            mItem = new ItemPedidoMultiloja();
            mItem.setCodigoProduto(produto.getCodigo());
            mItem.setCodigoTipoPedido(mPedido.getTipoPedido().getCodigo());
            mItem.setCodigoEmpresa(mPedido.getEmpresa().getCodigo());

            completaItensClientes();
        }
    }

    @Override
    protected void bindSaldoRepresentante() {

    }

    /**
     * Builds the price-table choices in three steps. It starts from the tables that carry the
     * product for these clients, payment form and condition, then narrows them to the tables
     * permitted for the multi-store order, then drops those whose freight types exclude the
     * order's freight. The view receives the list only when at least one table is left.
     */
    @Override
    protected void preencheLists(Produto produto) {
        super.preencheLists(produto);
        // The first client's delivery route code is passed when it exists, and null otherwise.
        tabelaPrecosList = TabelaPrecoRep.getInstance(getmContext())
                .getTabelasPrecosProduto(
                        produto.getCodigo(),
                        mPedido.getEmpresa().getCodigo(),
                        mPedido.getClientes(),
                        mPedido.getTabelaPreco(),
                        mPedido.getFormaPagto().getCodigo(),
                        mPedido.getCondicaoPagto().getCondicaoVenda(),
                        mPedido.getFidelidade(),
                        mPedido.getCliente().getRoteiroEntrega() == null ? null : mPedido.getCliente().getRoteiroEntrega().getCodigo());
        List<TabelaPrecos> tabelasPermitidas = new ArrayList<>();
        tabelasPermitidas.addAll(TabelaPrecoRep.getInstance(getmContext())
                .getTabelasPrecoPermitidasMultiloja(
                        mPedido.getEmpresa(),
                        mPedido.getClientes(),
                        mPedido.getFormaPagto(),
                        mPedido.getCondicaoPagto(),
                        mPedido.getFidelidade()));
        // An empty permitted list means no narrowing, because retainAll with an empty collection
        // would remove every table.
        if (tabelasPermitidas.size() > 0) {
            tabelaPrecosList.retainAll(tabelasPermitidas);
        }
        if(tabelaPrecosList.size()>0 ){
            // Only the first character of the order's freight code is compared with each table's
            // freight types.
            Character frete = getPedido().getFrete().charAt(0);
            for(int i = 0; i < tabelaPrecosList.size(); i++){
                // A table with a null or empty freight-type string accepts any freight and is
                // kept.
                if(tabelaPrecosList.get(i).getTiposFrete() == null ||tabelaPrecosList.get(i).getTiposFrete().equals("")){
                    continue;
                }
                // remove a tabela quando nenhum dos tipos de frete atende ao frete do pedido
                boolean permiteFrete = false;
                // Each character of the type string is tested, and a match with the order's
                // freight character keeps the table. For example, types "C;F" keep the table for
                // freight 'F' and drop it for 'T'.
                for(char c : tabelaPrecosList.get(i).getTiposFrete().toCharArray()){
                    if((c == ';' && tabelaPrecosList.get(i).getTiposFrete().indexOf(c) == tabelaPrecosList.get(i).getTiposFrete().length()) || c == frete){
                        permiteFrete = true;
                        break;
                    }
                }
                if (!permiteFrete) {
                    // Stepping i back after the removal makes the next pass look at the element
                    // that shifted into this slot, so no table is skipped.
                    tabelaPrecosList.remove(i);
                    i--;
                }
            }
            mView.onChangeTabelaPrecoList(tabelaPrecosList);
        }
    }

    @Override
    protected void procuraPrecoProduto(TabelaPrecos tabela, List<Embalagem> list) {
        // -1 marks that no value was typed by the user.
        procuraPrecoProduto(tabela, list, -1);
    }

    @Override
    protected void procuraPrecoProduto(TabelaPrecos tabela, List<Embalagem> list, double valorInformadopeloUsuario) {
        // Only the first packaging in list order that has a price in this table is used, and the
        // loop breaks after it. If no packaging has a price, neither the item nor
        // precoProdutoAtual changes.
        for (Embalagem embalagem : list) {
            PrecoProduto precoProduto = mProduto.getPrecoObjeto(tabela.getCodigo(), embalagem.getCodigo());

            if (precoProduto == null) {
                continue;
            }

            // precoProdutoAtual is rebuilt from the table price; its price is overwritten with the
            // computed box value further down.
            precoProdutoAtual = new PrecoProduto(precoProduto);
            // Box value: the table price passed through the financial factor and the per-packaging
            // cubic-metre freight, rounded to mCasasDecimais.
            double valorCaixa = MathUtil.Arre(FatorFinanceiro.calculaValorOriginal(mFatorFinanceiro,
                    mPedido.isFreteEmbute(),
                    0,
                    precoProdutoAtual.getPreco(),
                    getVrMetroCubicoUnit(embalagem),
                    mPedido.getTipoPedido()), mCasasDecimais);
            // With this parameter, the order's bonus percent inflates the box value. For example,
            // a 10% bonus turns 90 into 90 / 0.9 = 100. A zero bonus leaves the value unchanged
            // and avoids dividing by 1.
            if (Param.getParam().isConsPercBoniCabFatorFormPreco()){
                double percentualBonificacaoPedido = mPedido.getPercentualBonificacao();
                if (percentualBonificacaoPedido != 0){
                    percentualBonificacaoPedido = (100 - percentualBonificacaoPedido)/100;
                    valorCaixa = valorCaixa / percentualBonificacaoPedido;
                }
            }
            double acrescimoTabela = Param.getParam().getAcrescimoTabelaPreco();

            // Factor from the order's accumulated discount; 5% gives 0.95.
            double fator = (100 - mPedido.getDescontoAcumulado()) / 100;
            double valorUnitario = 0;
            // For a fixed-price entry, the header discount is divided back out of the factor and
            // the result is not rounded. With an accumulated discount of 10 and a header discount
            // of 10, the factor is 0.9 / 0.9 = 1, so the unit price equals the box value.
            if(precoProdutoAtual.isNaoAlteraPreco()){
                fator =  fator / (1 - (mPedido.getDesconto()/100));
                valorUnitario = fator * valorCaixa;
            }else{
                valorUnitario = MathUtil.Arre(fator * valorCaixa, mCasasDecimais);
            }

            // A client that does not apply its table percent gets it added as a surcharge here;
            // 100 with 5% becomes 105.
            if(!mPedido.getCliente().aplicaPercentualTabela())
                valorUnitario +=  valorUnitario * (mPedido.getCliente().getPercentualTabela() / 100);

            // The global table surcharge is added unless the parameter allows it to be applied on
            // the original price instead.
            valorUnitario = !Param.getParam().isPermiteAcrescTabPrecoOriginal()
                    ? valorUnitario + (valorUnitario * (acrescimoTabela / 100))
                    : valorUnitario;

            // From here on precoProdutoAtual holds the box value rather than the raw table price,
            // and adicionarItem stores it as the item's original value.
            precoProdutoAtual.setPreco(valorCaixa);

            mItem.setEmbalagem(embalagem);
            mItem.setValorOriginal(valorCaixa);
            // Only the view's field gets the unit price; the item's sale value is written later by
            // adicionarItem or getItem.
            mView.setValorUnitario(toDecimal(valorUnitario));
            mItem.setTabela(tabela);

            // Every client's totals are recomputed, because they depend on the table and packaging
            // just stored on the item.
            for (ItemCliente itemCliente : mItem.getItensList()) {
                atualizaTotais(itemCliente);
            }

            if (bloqueiaAlterarPreco(tabela)) {
                enableAlteracaoPrecoProduto(false);
            }

            break;
        }
    }

    @Override
    protected void clearData() {
        clearSegregacoes();
        mVrMetroCubicoFrete = 0d;
        mPercentualFrete = 0d;
    }

    @Override
    protected void clearSegregacoes() {
        // During a restore the bulk values passed to restoreItem are kept; otherwise they return
        // to their empty state, with -1 as "no range" for the box fields.
        if (!mIsRestore) {
            if (mSegregacoesEmMassa != null && mSegregacoesEmMassa.size() > 0) {
                mSegregacoesEmMassa.clear();
            }
            mQuantidadeEmMassa = 0;
            mObservacaoEmMassa = "";
            mCxSupermercadoQuantidadeDeEmMassa = -1;
            mCxSupermercadoQuantidadeAteEmMassa = -1;
            mCxSupermercadoMensagemEmMassa = "";
        }
    }

    @Override
    protected boolean isDigitado(Produto produto) {
        // A product counts as typed when the order already holds an item with its code; null gives
        // false.
        return (produto == null) ? false : mPedido.contains(produto.getCodigo());
    }

    @Override
    protected void restoreTabelaPreco() {
        if (mItem != null)
            mView.setTabelaPreco(mItem.getTabela());
    }

    @Override
    protected void restoreEmbalagem() {
        if (mItem != null)
            mView.setEmbalagem(mItem.getEmbalagem());
    }

    @Override
    protected boolean hasTabelaValida(TabelaPrecos tabela) {
        // Requires mItem to exist; the table counts as valid only if it equals the item's stored
        // table.
        return mItem.getTabela() != null && (mItem.getTabela().equals(tabela));
    }

    @Override
    protected boolean hasEmbalagemValida(Embalagem embalagem) {
        return mItem.getEmbalagem() != null && (mItem.getEmbalagem().equals(embalagem));
    }

    @Override
    protected void setEmbalagem(Embalagem embalagem) {
        mItem.setEmbalagem(embalagem);
    }

    @Override
    protected Embalagem getEmbalagem() {
        return mItem.getEmbalagem();
    }

    @Override
    protected BasePedido getPedido() {
        return mPedido;
    }

    /**
     * Turns a typed unit price into a discount percent through the base calculaDesconto, read as
     * the fraction of the price kept: a return of 0.9 shows 10. It does nothing until a price has
     * been found, and client totals then pick the new discount up from the view.
     */
    public void updateValorUnitario(double valor) {
        if (precoProdutoAtual != null) {
            double valorUnitario = valor;

            double desconto = calculaDesconto(valorUnitario);
            desconto = 100 - (desconto * 100);

            mView.setPercentualDesconto(toDecimal(desconto));

            for (ItemCliente itemCliente : mItem.getItensList()) {
                atualizaTotais(itemCliente);
            }
        }
    }

    public void updateDesconto(double percDesconto) {
        // Inverse of updateValorUnitario: the base class derives the unit price from the percent,
        // and the view and client totals follow.
        double valorUnitario = calculaValorUnitario(percDesconto);

        mView.setValorUnitario(toDecimal(valorUnitario));

        for (ItemCliente itemCliente : mItem.getItensList()) {
            atualizaTotais(itemCliente);
        }

    }

    /**
     * Validates and saves the item in early-returning stages. A per-client pass checks limits,
     * multiples and segregation and fills weights, volume and IPI. Order-level checks follow for
     * exchange history, total quantity, price, minimum price, fixed-price table, packaging
     * minimum, pending adjustments and stock. Each failure reports to the view and returns before
     * the item reaches the order.
     */
    public void adicionarItem(Embalagem embalagem, TabelaPrecos tabela, double precoUnitario, double desconto, double quantidadePadrao, boolean isQuantidadeEmMassa) {
        // After an adjustment round trip, the view's bulk quantity mode is switched off.
        if (mAjustaItens && isQuantidadeEmMassa) {
            mView.disableQtdEmMassa();
        }

        double fidelidade = mPedido.getFidelidade();
        List<ItemAjustarQuantidade> listaAjusteQuantidade = new ArrayList<>();
        List<String> codigosSemTroca = new ArrayList<>();
        // A zero limit means no limit, since both checks below require the limit to be greater
        // than 0.
        double qtMaxima = precoProdutoAtual != null ? precoProdutoAtual.getQtdeMaxima() : 0;
        double qtMinima = precoProdutoAtual != null ? precoProdutoAtual.getQtdeMinima() : 0;

        // Read once so the per-client IPI branch below does not repeat the lookup.
        boolean ipiDaTabela = TributacaoIpiRep.getInstance(getContext()).isIPIdaTabela();

        //inicializa o item pedido
        this.mItem.setEmbalagem(embalagem);
        this.mItem.setTabelaPreco(tabela.getCodigo());
        this.mItem.setTabela(tabela);
        this.mItem.setQuantidadeEmbalagem(embalagem.getQuantidade());
        this.mItem.setDescricaoEmbalagem(embalagem.getCodigo());
        this.mItem.setValorVenda(precoUnitario);
        this.mItem.setDesconto(desconto);
        // The original value is the box value left in precoProdutoAtual by procuraPrecoProduto.
        this.mItem.setValorOriginal((precoProdutoAtual != null ? precoProdutoAtual.getPreco() : 0));
        this.mItem.setEstoqueDebitar(getProximaEntrada(mEntradaSelecionada));
        this.mItem.setDescricaoProduto(mProduto.getDescricao());
        this.mItem.setFatorVenda(mProduto.getQtdEmbalagem());
        this.mItem.setEan13(mProduto.getEan13());
        this.mItem.setDun14(mProduto.getDun14());
        this.mItem.setValorTabela(precoProdutoAtual.getValorTabela());
        this.mItem.setReferenciaProduto(mProduto.getReferencia());
        this.mItem.setCustoProduto(mProduto.getPrecoCusto());
        this.mItem.setClassificacaoFiscal(mProduto.getNcm());
        this.mItem.setDesembuteIpi(mProduto.getDesembuteIpi());
        this.mItem.setMarca(mProduto.getCodigoMarca());
        this.mItem.setCodigoComissao(precoProdutoAtual.getCodigoComissao());
        // The promotion's discount percent is stored as a multiplying factor.
        this.mItem.setFatorDescontoPromocional(MathUtil.percentualToFator(precoProdutoAtual.getDescontoPromocao()));

        List<String> listaClientesSemQuantidade = new ArrayList<>();

        // Freight rates apply only to non-FOB orders whose client has automatic freight. A freight
        // payer of 2 zeroes them again.
        double percentualFrete = 0;
        double metroCuboFrete = 0;
        if (!mPedido.isFreteFob() && mPedido.getCliente().isFreteAutomatico()) {
            percentualFrete = mPercentualFrete;
            metroCuboFrete  = mVrMetroCubicoFrete;
            if (mPedido.getPagadorFrete() == 2) {
                percentualFrete = 0;
                metroCuboFrete = 0;
            }
        }
        // Weights start at zero because the client loop adds each client's weight into the item.
        this.mItem.setPeso(0);
        this.mItem.setPesoLiquido(0);

        //PRIMEIRO REALIZA TODAS AS VALIDAÇÕES
        //quantidade, quantidade por cliente, segregacao, etc...

        //menor quantidade informada entre os clientes
        double qtdPrimeiroCliente = mItem.getItensList().get(0).getQuantidadeVendida();

        // Total quantity per segregation code across all clients, used for the stock check after
        // the loop. If client A orders 3 of code X and client B orders 2, X maps to 5.
        Map<String, Double> maproducListas = new HashMap<>();
        double qtdTotal = 0;
        for (ItemCliente itemCliente : mItem.getItensList()) {
            // Clients with a quantity but no history of this product in past orders are collected
            // here; the error is raised only after the loop, so it lists all of them.
            if(Param.getParam().isTrocaHistorico() && mPedido.getTipoPedido().isTroca()){
                List<?> lista = ProdutoRep.getInstance(getContext()).getProdutosHisPedItens(mItem.getCodigoProduto(),itemCliente.getCodigoCliente());
                if (lista.size() <=0 &&itemCliente.getQuantidadeVendida() > 0) codigosSemTroca.add(itemCliente.getCodigoCliente());

            }
            // Zero-quantity clients skip every check and total, and the confirmation listener
            // removes them from the item.
            if(itemCliente.getQuantidadeVendida() == 0){
                listaClientesSemQuantidade.add(itemCliente.getCodigoCliente());
                continue;
            }
            // qtdPrimeiroCliente ends as the smallest positive quantity. It starts with the first
            // client's value, is replaced if that value is 0, and is lowered by any smaller
            // positive value. Quantities 0, 6 and 4 give 4, which is later checked against the
            // packaging minimum.
            if(qtdPrimeiroCliente == 0){
                qtdPrimeiroCliente = itemCliente.getQuantidadeVendida();
            }

            if (itemCliente.getQuantidadeVendida() > 0 && itemCliente.getQuantidadeVendida() < qtdPrimeiroCliente){
                qtdPrimeiroCliente = itemCliente.getQuantidadeVendida();
            }
            double quantidadeVendida = itemCliente.getQuantidadeVendida();

            // The first client below the table minimum or above the table maximum stops the save.
            if((quantidadeVendida > 0 && qtMinima > 0) &&  qtMinima > itemCliente.getQuantidadeVendida()){
                mView.onErrorQuantidadeTabelaMinimo(qtMinima);
                return;
            }

            if((itemCliente.getQuantidadeVendida()> 0 && qtMaxima > 0) && qtMaxima < itemCliente.getQuantidadeVendida()){
                mView.onErrorQuantidadeTabelaMaximo(qtMaxima);
                return;
            }

            // Multiple rules run only when the order type does not accept unit sales.
            if(!mPedido.getTipoPedido().permiteUnidade()) {
                quantidadeVendida = itemCliente.getQuantidadeVendida();
                if (mProduto.isSegregacao()) {
                    // A single-segregation product must use the multiple given by
                    // retornaQtdMultipla. On a mismatch the view's quantity field gets the
                    // corrected value and the save stops, so the user can review the change before
                    // saving again.
                    if (Param.getParam().isUtilizaSegTabPreco()
                            && precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO
                            && mProduto.getSegregacoes() != null) {
                        if (mProduto.getSegregacoes().size() == 1) {
                            Segregacao segregacao = mProduto.getSegregacoes().get(0);
                            double multiplo = segregacao.retornaQtdMultipla(quantidadeVendida, 4);
                            if (multiplo != quantidadeVendida) {
                                mView.setQuantidade(FormatUtil.toDecimal(multiplo, getEmbalagem().isDecimal()?4:0));
                                return;
                            }
                        }
                    } else if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO && mProduto.getSegregacoes() != null) {
                        if (mProduto.getSegregacoes().size() == 1) {
                            Segregacao segregacao = mProduto.getSegregacoes().get(0);
                            double multiplo = segregacao.retornaQtdMultipla(quantidadeVendida, 4);
                            if (multiplo != quantidadeVendida) {
                                mView.setQuantidade(FormatUtil.toDecimal(multiplo, getEmbalagem().isDecimal()?4:0));
                                return;
                            }
                        }
                    }
                } else {
                    // The client requires whole product packages. When the remainder, rounded to 4
                    // places, is not zero and the selected packaging's quantity differs from the
                    // product's, the quantity rises to the next multiple, or falls to the previous
                    // one when that would pass the maximum. With a package of 12, 30 becomes 36;
                    // with a maximum of 32 it becomes 24.
                    if (mPedido.getCliente().isObrigarMultploEmb()) {
                        if (MathUtil.Arre(quantidadeVendida % mProduto.getQtdEmbalagem(), 4) != 0 && mProduto.getQtdEmbalagem() != embalagem.getQuantidade()) {
                            double qtd = MathUtil.nextMultiple(quantidadeVendida, mProduto.getQtdEmbalagem());
                            String mensagem = "Qtd. corrigida automaticamente";
                            if (qtMaxima > 0 && qtd > qtMaxima) {
                                qtd = MathUtil.previousMultiple(quantidadeVendida, mProduto.getQtdEmbalagem());
                                mensagem = "Qtd. máx atingida";
                            }

                            // In the adjustment pass the corrected value is written straight into
                            // the client; otherwise it is collected for the adjustment screen, and
                            // the original quantity stays in place.
                            if (mAjustaItens) {
                                itemCliente.setQuantidadeVendida(qtd);
                            } else {
                                ItemAjustarQuantidade item = new ItemAjustarQuantidade(itemCliente.getCodigoCliente(), itemCliente.getNomeCliente(), quantidadeVendida, qtd, mensagem);
                                listaAjusteQuantidade.add(item);
                            }
                        }
                    } else {
                        // Packaging with a multiple above 1 is rounded by retornaQtdMultipla; if
                        // the result passes the maximum, retornaQtdMultiplaMaxima is used instead.
                        if (embalagem.getQuantidadeMultiplo() > 1) {
                            double qtd = embalagem.retornaQtdMultipla(quantidadeVendida, mCasasDecimais);
                            if (qtd != quantidadeVendida) {
                                String mensagem = "Qtd. corrigida automaticamente";
                                if (qtMaxima > 0 && qtd > qtMaxima) {
                                    qtd  = embalagem.retornaQtdMultiplaMaxima(quantidadeVendida, mCasasDecimais);
                                    mensagem = "Qtd. máx atingida";
                                }
                                if (mAjustaItens) {
                                    itemCliente.setQuantidadeVendida(qtd);
                                } else {
                                    ItemAjustarQuantidade item = new ItemAjustarQuantidade(itemCliente.getCodigoCliente(), itemCliente.getNomeCliente(), quantidadeVendida, qtd, mensagem);
                                    listaAjusteQuantidade.add(item);
                                }
                            }
                        }
                    }
                }
            }

            // The part of the client's quantity beyond current stock counts as future entries.
            // With stock 10, a quantity of 15 gives 5; 8 gives 0, and 10 also gives 0 through the
            // else branch.
            if (Param.getParam().isPermiteSelecaoEntradaFutura()) {
                if (mProduto.getQtdEstoque() > itemCliente.getQuantidadeVendida()) {
                    itemCliente.setQtdeProximasEntradas(0);
                } else {
                    itemCliente.setQtdeProximasEntradas(itemCliente.getQuantidadeVendida() - mProduto.getQtdEstoque());
                }
            }

            // This runs once per client, but the value depends only on the product or on the
            // selected entry, so each pass writes the same value.
            if(Param.getParam().isSelecionaProximasEntradas()){
                mItem.setEstoqueDebitar(EntradaProdutoRep.getInstance(getContext()).getPrimeiraDataEntradas(mItem.getCodigoProduto()));
            }else {
                mItem.setEstoqueDebitar(getProximaEntrada(mEntradaSelecionada));
            }

            // The total uses the quantity as it stands after any correction written during the
            // adjustment pass.
            qtdTotal += itemCliente.getQuantidadeVendida();

            if (itemCliente.getQuantidadeVendida() != 0) {
                if (mProduto.isSegregacao()) {
                    // The segregation rule comes from the price entry when the price-table
                    // segregation parameter is on, and from the product otherwise.
                    if (Param.getParam().isUtilizaSegTabPreco()) {
                        if (precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO) {
                            // Required segregation: a list must exist and its quantities must add
                            // up exactly to the client's quantity.
                            if (itemCliente.getSegregacoes() == null || (quantidadeTotalSegregacao(itemCliente.getSegregacoes()) != (itemCliente.getQuantidadeVendida()))) {
                                mView.onErrorSegregacaoCliente(itemCliente.getNomeCliente(), precoProdutoAtual.getTipoSegregacao());
                                return;
                            }
                        } else if (precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_POSSUI_SEGREGACAO) {
                            // Optional segregation: an empty list passes, but a filled one must
                            // still match the client's quantity.
                            if (itemCliente.getSegregacoes() != null && !itemCliente.getSegregacoes().isEmpty()) {
                                if (quantidadeTotalSegregacao(itemCliente.getSegregacoes()) != (itemCliente.getQuantidadeVendida())) {
                                    mView.onErrorSegregacaoQuantidadeCliente(itemCliente.getNomeCliente(), MathUtil.Arre(itemCliente.getQuantidadeVendida(), 2), MathUtil.Arre(quantidadeTotalSegregacao(itemCliente.getSegregacoes()), 0));
                                    return;
                                }
                            }
                        } else if (precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_OBSERVACAO) {
                            if (itemCliente.getObservacao().isEmpty()) {
                                mView.onErrorSegregacaoCliente(itemCliente.getNomeCliente(), precoProdutoAtual.getTipoSegregacao());
                                return;
                            }
                        } else if (precoProdutoAtual.isSegregacaoCaixaSupermercado()) {
                            // Supermarket box segregation needs a range where the start is below
                            // the end, plus a non-empty message.
                            if (itemCliente.getDe() >= itemCliente.getAte() || StringUtils.isNullOrEmpty(itemCliente.getMensagem())) {
                                mView.onErrorSegregacaoCliente(itemCliente.getNomeCliente(), precoProdutoAtual.getTipoSegregacao());
                                return;
                            }
                        }
                    } else {
                        if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO) {
                            if (itemCliente.getSegregacoes() == null || (quantidadeTotalSegregacao(itemCliente.getSegregacoes()) != (itemCliente.getQuantidadeVendida()))) {
                                mView.onErrorSegregacaoCliente(itemCliente.getNomeCliente(), mProduto.getTipoSegregacao());
                                return;
                            }
                        } else if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_POSSUI_SEGREGACAO) {
                            if (itemCliente.getSegregacoes() != null && !itemCliente.getSegregacoes().isEmpty()) {
                                if (quantidadeTotalSegregacao(itemCliente.getSegregacoes()) != (itemCliente.getQuantidadeVendida())) {
                                    mView.onErrorSegregacaoQuantidadeCliente(itemCliente.getNomeCliente(), MathUtil.Arre(itemCliente.getQuantidadeVendida(), 2), MathUtil.Arre(quantidadeTotalSegregacao(itemCliente.getSegregacoes()), 0));
                                    return;
                                }
                            }
                        } else if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_OBSERVACAO) {
                            if (itemCliente.getObservacao().isEmpty()) {
                                mView.onErrorSegregacaoCliente(itemCliente.getNomeCliente(), mProduto.getTipoSegregacao());
                                return;
                            }
                        } else if (mProduto.isSegregacaoCaixaSupermercado()) {
                            if (itemCliente.getDe() >= itemCliente.getAte() || StringUtils.isNullOrEmpty(itemCliente.getMensagem())) {
                                mView.onErrorSegregacaoCliente(itemCliente.getNomeCliente(), mProduto.getTipoSegregacao());
                                return;
                            }
                        }
                    }
                }

                // Quantities are aggregated per segregation code only when segregation is required
                // and stock is tracked per segregation.
                if (Param.getParam().isUtilizaSegTabPreco()
                        ? (precoProdutoAtual.isObrigaSegregacao())
                        : (mProduto.isObrigaSegregacao())) {
                    if (Param.getParam().hasEstoquePorSegregacao()) {
                        if (itemCliente.getSegregacoes() != null && !itemCliente.getSegregacoes().isEmpty()) {
                            for (ItemPedidoSegregacao itemPedidoSegregacao : itemCliente.getSegregacoes()) {
                                // Lines with zero or negative quantity are left out of the
                                // aggregate.
                                if (itemPedidoSegregacao.getQuantidade() <= 0) {
                                    continue;
                                }
                                double quantidadeSegregacao = itemPedidoSegregacao.getQuantidade();
                                if (maproducListas.containsKey(itemPedidoSegregacao.getCodigoSegregacao())) {
                                    double aux = maproducListas.get(itemPedidoSegregacao.getCodigoSegregacao());
                                    quantidadeSegregacao = quantidadeSegregacao + aux;
                                }

                                maproducListas.put(itemPedidoSegregacao.getCodigoSegregacao(), quantidadeSegregacao);
                            }
                        }
                    }
                }
            }

            atualizaTotais(itemCliente);

            // getVolume should hold a numeric string; an empty or non-numeric value counts as zero
            // volume. For example, volume 0.002 times packaging 12 times quantity 5 gives
            // 0.12.
            String volumeStr = mProduto.getVolume();
            double volumeValue = 0;
            try {
                volumeValue = Double.parseDouble(volumeStr);
            } catch (NumberFormatException e) {
                Log.w("PedidoMultilojaItemPresenter", "Invalid volume for " + mProduto.getCodigo() + ": " + volumeStr);
            }
            double volumeCalc = volumeValue * embalagem.getQuantidade() * itemCliente.getQuantidadeVendida();
            Log.i("PedidoMultilojaItemPresenter", "Volume calc for " + mProduto.getCodigo() +
                ": volume=" + volumeStr + " * emb=" + embalagem.getQuantidade() + " * qtd=" + itemCliente.getQuantidadeVendida() + " = " + volumeCalc);
            itemCliente.setVolume(volumeCalc);
            // Gross and net weights are weight times packaging quantity times client quantity, so
            // 0.5 × 12 × 5 gives 30. Both are added into the item's totals.
            itemCliente.setPeso(mProduto.getPesoBruto() * embalagem.getQuantidade() * itemCliente.getQuantidadeVendida());
            itemCliente.setPesoLiquido(mProduto.getPesoLiquido() * embalagem.getQuantidade() * itemCliente.getQuantidadeVendida());
            mItem.setPeso(mItem.getPeso() + itemCliente.getPeso());
            mItem.setPesoLiquido(mItem.getPesoLiquido() + itemCliente.getPesoLiquido());

            // When IPI comes from the table and the lookup returns 0 or more, that rate is used. A
            // negative lookup, or IPI not taken from the table, falls back to the product IPI
            // scaled by fidelidade / 100: with fidelidade 50 and product IPI 10, the rate is 5.
            double ipi = 0;
            if (ipiDaTabela){
                if (TributacaoIpiRep.getInstance(getContext()).getAliquotaIPI(mPedido.getEmpresa(), mPedido.getTipoPedido().getCodigo(), mPedido.getCliente(itemCliente.getCodigoCliente()), mItem, fidelidade) >= 0) {
                    ipi = TributacaoIpiRep.getInstance(getContext()).getAliquotaIPI(mPedido.getEmpresa(), mPedido.getTipoPedido().getCodigo(), mPedido.getCliente(itemCliente.getCodigoCliente()), mItem, fidelidade);
                } else {
                    ipi = (fidelidade / 100) * mProduto.getIpi();
                }
            } else {
                ipi = (fidelidade / 100) * mProduto.getIpi();
            }


            // IPI value is rate percent times the unit price times the client's quantity: 5% × 20
            // × 10 gives 10.
            itemCliente.setValorIPI((((ipi / 100) * precoUnitario) * itemCliente.getQuantidadeVendida()));
            itemCliente.setAliquotaIPI(ipi);

        }

        // Checked after the loop so the error lists every client that has no exchange history.
        if (Param.getParam().isTrocaHistorico() && mPedido.getTipoPedido().isTroca() && !codigosSemTroca.isEmpty()){

            mView.onErrorTrocaHistorico(codigosSemTroca);
            return;
        }

        // Every client at zero leaves no quantity to save.
        if (qtdTotal <= 0) {
            mView.onErrorQuantidadeInvalida();
            return;
        }

        // The item's quantity is the sum over all clients.
        this.mItem.setQuantidadeVendida(qtdTotal);

        // Freight is the percent of the sale value, or volume times the cubic-metre rate when a
        // cubic-metre rate exists. Calculation mode "0" takes the larger of the two and any other
        // mode takes the smaller. For example, 2% × 10 × 50 = 10 against 0.5 m³ × 30 = 15 gives 15
        // in mode "0" and 10 otherwise.
        double freteItem = (percentualFrete / 100) * mItem.getQuantidadeVendida() * mItem.getValorVenda();
        double freteM3 = mItem.getVolume() * metroCuboFrete;
        if (Param.getParam().getCalculoFrete().equals("0")) {
            mItem.setFrete(metroCuboFrete > 0 ? (freteM3 > freteItem ? freteM3 : freteItem) : freteItem);
        } else {
            mItem.setFrete(metroCuboFrete > 0 ? (freteM3 < freteItem ? freteM3 : freteItem) : freteItem);
        }

        if (precoUnitario <= 0) {
            mView.onErrorValorUnitarioInvalido();
            return;
        }

        // The minimum price is enforced after rounding both sides. It is skipped for order types
        // whose policy has no rules, and for bonus or exchange orders when non-sale limits are
        // ignored.
        if (mProduto != null && mProduto.getPrecoMinimo()  > 0){

            boolean isSemRegras = (mPedido.getTipoPedido() != null && mPedido.getTipoPedido().isPoliticaSemRegras());
            boolean isPermiteMenorTabelaPreco = (Param.getParam().isIgnoraLimitesNaoVenda() && mPedido.getTipoPedido() != null && (mPedido.getTipoPedido().isBonificacao() || mPedido.getTipoPedido().isTroca()));

            if (!isSemRegras && !isPermiteMenorTabelaPreco && MathUtil.Arre(precoUnitario, mCasasDecimais) < MathUtil.Arre(mProduto.getPrecoMinimo(), mCasasDecimais)) {
                mView.onErrorPrecoMinimo(mProduto.getPrecoMinimo());
                return;
            }
        }

        // A fixed-price table cannot be combined with a header discount or a header factor.
        if (tabela.isPrecoFixo()) {
            if (mPedido.getDescontoCab() != 0.0 || mPedido.getFatorCab() != 0.0){
                mView.onErrorTabelaFator();
                return;
            }
        }

        // The smallest positive client quantity must reach the packaging minimum.
        if (qtdPrimeiroCliente < embalagem.getQuantidadeMinima()) {
            mView.onErrorQtdeMinimaEmbalagem(MathUtil.Arre(embalagem.getQuantidadeMinima(), 2));
            return;
        }

        // clientes tiveram suas qtds ajustadas
        if(!mPedido.getTipoPedido().permiteUnidade()){
            // In the adjustment pass, the flag is cleared and saving continues. Otherwise any
            // pending corrections are shown on the adjustment screen and the save stops. Its OK
            // result re-enters adicionarItem through onActivityResultOK.
            if (mAjustaItens) {
                mAjustaItens = false;
            } else if (!listaAjusteQuantidade.isEmpty()) {
                mView.onAjustaQuantidades(listaAjusteQuantidade);
                return;
            }
        }

        // Stock comes from the selected entry. When upcoming entries are selected automatically,
        // it is replaced by their total and the first of them becomes the selected entry.
        double estoque = 0d;
        if (mEntradaSelecionada != null) {
            estoque = FormatUtil.toDouble(mEntradaSelecionada.getQtdEstoque());
        }

        if(Param.getParam().isSelecionaProximasEntradas()){
            List<EntradaProduto> listEntradas = EntradaProdutoRep.getInstance(getContext()).getAllPorProduto(mProduto.getCodigo(),"P");
            estoque = (getQuantidadeTotalProximasEntradas(embalagemList, listEntradas));
            if(!listEntradas.isEmpty()){
                mEntradaSelecionada = listEntradas.get(0);
            }
        }
        try {
            // Stock is validated against the total over all clients, not client by client.
            mProduto.validaQuantidadeEstoque(qtdTotal, embalagemList, embalagem, fidelidade, estoque, false, false);
        } catch (ItemPedidoException e) {
            mView.onErrorSemEstoque(e.getMessage());
            return;
        }

        // Each segregation with an aggregated quantity is checked against its own stock; codes no
        // client ordered are skipped.
        if (mProduto.isObrigaSegregacao()) {
            if (Param.getParam().hasEstoquePorSegregacao()) {
                for (Segregacao segregacao : mProduto.getSegregacoes()) {
                    if(!maproducListas.containsKey(segregacao.getCodigo())){
                        continue;
                    }
                    Double qtd = maproducListas.get(segregacao.getCodigo());
                    if (qtd == null) {
                        continue;
                    }
                    if (!segregacao.validaEstoque(mProduto, qtd, embalagem)) {
                        mView.onErrorSemEstoqueSegregacao(
                                segregacao.getCodigo(),
                                segregacao.getQuantidadeEstoqueEmbalagem(
                                        mProduto.getQtdEmbalagem(),
                                        mProduto.getListaEmbalagens(),
                                        embalagem),
                                qtd);
                        return;
                    }
                }
            }
        }

        // Runs when the view confirms the activity check. It drops the zero-quantity clients, then
        // adds the item if the order lacks the product or replaces the existing one. The boolean
        // passed to the view tells whether the item is new.
        DialogRamoAtividadeExclusivo.OnPositiveButtonListener listener = (confirmado) -> {
            if (confirmado) {

                for (String codCliente : listaClientesSemQuantidade) {
                    mItem.removeItemCliente(codCliente);
                }

                if (!mPedido.contains(mProduto.getCodigo())) {
                    mPedido.addItem(mItem);
                    mView.onSuccessSaveOrUpdate(produtoCopy(mProduto), true);
                } else {
                    mPedido.alteraItem(mItem);
                    mView.onSuccessSaveOrUpdate(produtoCopy(mProduto), false);
                }
            }
        };

        mView.validaRamoAtividade(listener, listaClientesSemQuantidade);
        // The draft save follows the validaRamoAtividade call directly and sits outside the
        // listener.
        Rascunho.salvaRascunho(mPedido);

    }

    /**
     * Removes the product from every client of the order, saves the draft and closes the item
     * screen with RESULT_FIRST_USER, the code the catalog reads as "item removed".
     */
    @Override
    public void excluirItem() {
        mPedido.removeItem(mProduto.getCodigo());
        Rascunho.salvaRascunho(mPedido);
        mView.onSuccessDelete(mProduto);
        mView.finishResult(produtoCopy(mProduto), android.app.Activity.RESULT_FIRST_USER);
    }

    /**
     * Copies the view's current price, discount, table and packaging into mItem and returns that
     * same object. precoProdutoAtual must already be set.
     */
    public ItemPedidoMultiloja getItem() {
        mItem.setValorVenda(mView.provideValorUnitario());
        mItem.setDesconto(mView.providePercDesconto());
        mItem.setTabelaPreco(mView.provideTabelaPreco().getCodigo());
        mItem.setTabela(mView.provideTabelaPreco());
        mItem.setDescricaoEmbalagem(mView.provideEmbalagem().getCodigo());
        mItem.setEmbalagem(mView.provideEmbalagem());
        mItem.setValorOriginal(precoProdutoAtual.getPreco());
        return mItem;
    }

    public List<Cliente> getClientes() {
        // Without an order, an empty list is returned.
        return mPedido != null ? mPedido.getClientes() : new ArrayList<>();
    }

    @Override
    public void montaTela(Produto produto) {
        // Only a product not yet in the order gets the delayed setup below. It is posted with a
        // 100 ms delay on the Looper of the thread that calls montaTela.
        super.montaTela(produto);
        if (!isDigitado(produto)) {
            Runnable runnable = () -> {
                // The view may have been detached during the delay.
                if (mView == null) {
                    return;
                }

                // Tells the view to use decimal input when the item's packaging is decimal.
                boolean isChangeInput =
                        mItem != null &&
                        mItem.getEmbalagem() != null &&
                        mItem.getEmbalagem().isDecimal();
                // For required segregation, one line is built per product segregation and the
                // whole typed quantity goes on the first. With segregations A, B and C and a
                // quantity of 10, A gets 10 and the others keep their default. Each client gets
                // its own list, but the line objects in those lists are shared.
                if(mProduto.getSegregacoes().size() >= 1 && mProduto.isObrigaSegregacao()){

                    double quantidadeProduto = mView.provideQuantidade();

                    List<ItemPedidoSegregacao> segregacoes = new ArrayList<>();

                    for(Segregacao segregacao : mProduto.getSegregacoes()){
                        ItemPedidoSegregacao itemSegregacao = new ItemPedidoSegregacao(null, mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo(), mProduto.getCodigo());
                        itemSegregacao.setCodigoSegregacao(segregacao.getCodigo());
                        itemSegregacao.setDescricao(segregacao.getDescricao());
                        itemSegregacao.setQtdeCortada(0);
                        segregacoes.add(itemSegregacao);
                    }
                    segregacoes.get(0).setQuantidade(quantidadeProduto);
                    for(ItemCliente itemCliente : mItem.getItensList()){
                        itemCliente.setSegregacoes(new ArrayList<>(segregacoes));
                    }
                    mSegregacoesEmMassa.clear();
                    mSegregacoesEmMassa.addAll(segregacoes);
                    mQuantidadeEmMassa = quantidadeProduto;
                }
                mView.setQuantidades(mItem, isChangeInput, mProduto.getTipoSegregacao(), precoProdutoAtual, mProduto.getCodigo(), mCasasDecimais);
            };
            final Handler handle = new Handler();
            handle.postDelayed(runnable, 100);
        }
    }

    @Override
    public void onActivityResultOK(int requestCode, Bundle data) {
        // REQUEST_SEGREGACAO brings back the segregation screen's result. In bulk mode, it is
        // applied to every client and mirrored in the bulk fields; otherwise the view applies it
        // to the selected client only. A negative quantity leaves the clients' quantities and the
        // quantity field unchanged. The range fields default to -1 when absent.
        switch (requestCode) {
            case REQUEST_SEGREGACAO: {
                if (data != null) {
                    double quantidade = data.getDouble("result_quantidade");
                    String observacao = data.getString("result_obs");
                    String mensagem = data.getString("result_mensagem");
                    int de = data.getInt("result_de", -1);
                    int ate = data.getInt("result_ate", -1);

                    ArrayList<ItemPedidoSegregacao> segregacoes = data.getParcelableArrayList("result_itens");
                    if (segregacoes == null) segregacoes = new ArrayList<>();

                    if (mView.provideIsQtdEmMassa()) {

                        if (quantidade >= 0) {
                            mView.setQuantidade(FormatUtil.toDecimal(quantidade, getEmbalagem().isDecimal()?4:0));
                        }

                        for (ItemCliente itemCliente : mItem.getItensList()) {
                            if (quantidade >= 0) {
                                itemCliente.setQuantidadeVendida(quantidade);
                            }
                            // Every client is given the same list instance.
                            itemCliente.setSegregacoes(segregacoes);
                            itemCliente.setObservacao(observacao);
                            itemCliente.setDe(de);
                            itemCliente.setAte(ate);
                            itemCliente.setMensagem(mensagem);
                        }
                        mObservacaoEmMassa = observacao;
                        // The bulk list is a separate copy of the returned list.
                        mSegregacoesEmMassa = new ArrayList<>(segregacoes);
                        mQuantidadeEmMassa = quantidade;
                        mCxSupermercadoQuantidadeDeEmMassa = de;
                        mCxSupermercadoQuantidadeAteEmMassa = ate;
                        mCxSupermercadoMensagemEmMassa = mensagem;
                        mView.updateAllItens();
                    } else {
                        mView.updateItemSelecionado(quantidade, segregacoes, observacao, de, ate, mensagem);
                    }
                }
                break;
            }
            case AjusteQuantidadesActivity.REQUEST_CODE: {
                // The adjustment screen's OK re-runs adicionarItem with the current view values.
                // With the flag set, corrections are written instead of collected.
                mAjustaItens = true;
                mView.notifyChanges();

                adicionarItem(mView.provideEmbalagem(),
                        mView.provideTabelaPreco(),
                        mView.provideValorUnitario(),
                        mView.providePercDesconto(),
                        mView.provideQuantidade(),
                        mView.provideIsQtdEmMassa());
                break;
            }
        }
    }

    @Override
    public void onActivityResultCancel(int requestCode, Bundle data) {
        // Cancelling the adjustment screen ends the adjustment pass and reports the quantities as
        // invalid.
        if (requestCode == AjusteQuantidadesActivity.REQUEST_CODE) {
            mAjustaItens = false;
            mView.onErrorQuantidadesInvalidas();
        }
    }

    @Override
    public void onActivityResultFail(int requestCode, Bundle data) {
        // A failure result also ends the adjustment pass.
        if (requestCode == AjusteQuantidadesActivity.REQUEST_CODE) {
            mAjustaItens = false;
            mView.onErrorAjustarQuantidades();
        }
    }

    @Override
    protected boolean montaTelaItemEdicao(Produto produto) throws EdicaoItemException {
        if (!mIsRestore) {
            mItem = mPedido.getItem(produto.getCodigo()).clone();

            completaItensClientes();
        }

        // Discount and sale value are read before procuraPrecoProduto writes the table's unit
        // price to the view, and they are written back afterwards.
        double desconto = mItem.getDesconto();
        desconto = MathUtil.Arre(desconto, mCasasDecimais);
        double valorUnitario = mItem.getValorVenda();

        clearSegregacoes();

        double quantidade = 0;
        for (Map.Entry<String, ItemCliente> entry : mItem.getItens().entrySet()) {
            if (Param.getParam().isMultiploEmbalagem()) {
                if (quantidade == 0 && entry.getValue().getQuantidadeVendida() > 0) {
                    quantidade = entry.getValue().getQuantidadeVendida() / mProduto.getQtdEmbalagem();
                }
            }
        }

        // If the item's table is no longer registered, the order's table is used instead.
        TabelaPrecos tabelaPreco = TabelaPrecoRep.getInstance(getContext()).getById(mItem.getTabelaPreco(), mItem.getCodigoEmpresa());
        if (tabelaPreco == null) {
            tabelaPreco = mPedido.getTabelaPreco();
        }

        if (mItem.getEmbalagem() == null || embalagemList == null) {
            throw new EdicaoItemException(EdicaoItemException.TYPE.SEM_EMBALAGEM);
        }

        // Packaging is matched by code; if several match, the last one wins.
        Embalagem embalagem = null;
        for (Embalagem emb : embalagemList) {
            if (mItem.getEmbalagem().getCodigo().equals(emb.getCodigo())) {
                embalagem = emb;
            }
        }

        if (embalagem == null) {
            throw new EdicaoItemException(EdicaoItemException.TYPE.EMBALAGEM_SEM_CADASTRO);
        }

        mView.setEmbalagem(embalagem);
        TabelaPrecos tabelaToSet = null;
        // The item's table is selected when it is in the filtered list; otherwise the view picks
        // the first table.
        if (tabelaPrecosList.indexOf(tabelaPreco) >= 0) {
            tabelaToSet = tabelaPrecosList.get(tabelaPrecosList.indexOf(tabelaPreco));
        }
        if (tabelaToSet != null) {
            mView.setTabelaPreco(tabelaPreco);
        } else {
            mView.selectTabelaFirst();
        }

        // An item-level payment condition reloads the financial factor before the price lookup, so
        // the box value reflects that condition.
        if (mItem.getCondPgtoItem() != null) {
            mProduto.setCondPgtoItem(mItem.getCondPgtoItem());
            buscaFatorFinanceiro(CondicaoPagamentoRep.getInstance(getContext()).getById(mItem.getCondPgtoItem().getCodigo()), mPercentualFrete);
            mView.setCondicaoVisibility(true);
            mView.setCondicaoPagamento(mItem.getCondPgtoItem().getDescricao());
        }

        // Only the item's own packaging is searched, so the price is found for that packaging or
        // not at all.
        procuraPrecoProduto(tabelaPreco, Collections.singletonList(embalagem));

        if (precoProdutoAtual == null) {
            throw new EdicaoItemException(EdicaoItemException.TYPE.SEM_PRECO);
        }

        if (embalagem.isDecimal()) {
            mView.changeInputQuantidade(BaseItemView.InputType.INPUT_DECIMAL);
        }

        mView.setQuantidades(mItem, embalagem.isDecimal(), produto.getTipoSegregacao(),
                precoProdutoAtual, mProduto.getCodigo(), mCasasDecimais);
        mView.setPercentualDesconto(toDecimal(desconto));
        mView.setValorUnitario(toDecimal(valorUnitario));
        // procuraPrecoProduto put a freshly computed box value here. Resetting it to the saved
        // original means a later save keeps the value the item was priced with.
        precoProdutoAtual.setPreco(mItem.getValorOriginal());

        // The stock entry chosen at sale time is reloaded from the item's stored entry code.
        if(mItem !=null && !StringUtils.isNullOrEmpty(mItem.getEstoqueDebitar())){
            mEntradaSelecionada = EntradaProdutoRep.getInstance(getContext()).getEntrada(mItem.getCodigoProduto(),mItem.getEstoqueDebitar());
        }

        // A restored bulk quantity is shown again. Otherwise bulk mode is turned off and, for
        // products with segregations, each client without a segregation list is set to zero so it
        // must be segregated again.
        if (mQtdRestoreEmMassa >= 0) {
            mView.setQuantidade(FormatUtil.toDecimal(mQtdRestoreEmMassa, embalagem.isDecimal()?4:0));
        } else {
            mView.disableQtdEmMassa();

            //zera a quantidade dos clientes que ainda não possuem segregação
            if(mProduto.getSegregacoes().size() >= 1){
                boolean notify = false;
                for(ItemCliente itemCliente : mItem.getItens().values()){
                    if(itemCliente.getSegregacoes() != null && !itemCliente.getSegregacoes().isEmpty()){
                        continue;
                    }
                    itemCliente.setQuantidadeVendida(0);
                    atualizaTotais(itemCliente);
                    notify = true;
                }
                if(notify){
                    mView.updateAllItens();
                }
            }
        }
        // Table, packaging and focus are applied again after the 100 ms delay.
        Runnable runnable = () -> {
            if (mView == null) {
                return;
            }
            mView.setTabelaPreco(mItem.getTabela());
            mView.setEmbalagem(mItem.getEmbalagem());
            mView.requestFocusQuantidade();
        };
        final Handler handle = new Handler();
        handle.postDelayed(runnable, 100);
        changeTypeKeyboard();
        // Cleared so a later edit does not reuse the restored quantity.
        mQtdRestoreEmMassa = -1;
        return true;
    }

    /**
     * Puts back the item and bulk values kept across a screen restore. The parameters share the
     * fields' names, hence the this prefixes. Setting mIsRestore keeps bindItemPedido,
     * clearSegregacoes and montaTelaItemEdicao from replacing this state. A negative quantity is
     * ignored.
     */
    public void restoreItem(
            ItemPedidoMultiloja item,
            boolean isQuantidadeRestaurada,
            double qtdRestaurada,
            List<ItemPedidoSegregacao> segregacoesEmMassa,
            String mObservacaoEmMassa,
            int mCxSupermercadoQuantidadeDeEmMassa,
            int mCxSupermercadoQuantidadeAteEmMassa,
            String mCxSupermercadoMensagemEmMassa
            ) {
        this.mObservacaoEmMassa = mObservacaoEmMassa;
        this.mSegregacoesEmMassa = segregacoesEmMassa;
        this.mCxSupermercadoQuantidadeDeEmMassa = mCxSupermercadoQuantidadeDeEmMassa;
        this.mCxSupermercadoQuantidadeAteEmMassa = mCxSupermercadoQuantidadeAteEmMassa;
        this.mCxSupermercadoMensagemEmMassa = mCxSupermercadoMensagemEmMassa;
        mItem = item;
        mIsRestore = true;
        if (isQuantidadeRestaurada && qtdRestaurada >= 0) {
            mQtdRestoreEmMassa = qtdRestaurada;
        }
    }

    @Override
    public void onEntradaSelecionada(EntradaProduto entrada) {
        super.onEntradaSelecionada(entrada);
        // The stock to debit follows the entry chosen in the base class; clearing the entry below
        // passes null instead.
        mItem.setEstoqueDebitar(getProximaEntrada(entrada));
    }

    @Override
    public void onClearEntrada(EntradaProduto entrada) {
        super.onClearEntrada(entrada);
        mItem.setEstoqueDebitar(getProximaEntrada(null));
    }

    /**
     * Inclui no item os clientes do pedido que ainda não possuem item de cliente.
     */
    private void completaItensClientes() {
        // Runs only when the number of item clients differs from the order's clients. Guava's
        // filter gives a lazy view whose predicate skips null clients and clients that already
        // have an entry.
        if (mItem.getItens().size() != mPedido.getClientes().size()) {
            Collection<Cliente> itensSemCliente = Collections2.filter(
                    mPedido.getClientes(),
                    new Predicate<Cliente>() {
                        @Override
                        public boolean apply(Cliente input) {
                            return input != null && !mItem.getItens().containsKey(input.getCodigoCliente());
                        }
                    }
            );

            for (Cliente c : itensSemCliente) {
                mItem.addItemCliente(ItemCliente.of(c));
            }
        }
    }

    public String getObservacaoEmMassa() {
        return mObservacaoEmMassa;
    }

    public List<ItemPedidoSegregacao> getSegregacoesEmMassa() {
        return mSegregacoesEmMassa;
    }

    @Override
    public Context getmContext() {
        // Needs an attached view.
        return mView.getContext();
    }

    public boolean hasItensValidos() {
        // Only a negative quantity fails; zero counts as valid.
        for (ItemCliente item : mItem.getItensList()) {
            if (item.getQuantidadeVendida() < 0) return false;
        }
        return true;
    }

    /**
     * Opens the segregation screen with stock validation off and the current values for one client
     * or for the bulk set. Its answer returns through onActivityResultOK under REQUEST_SEGREGACAO.
     * The list must be an ArrayList at runtime because of the cast below.
     */
    public void showSegregacao(String observacao, List<ItemPedidoSegregacao> segregacoes, double quantidade, int de, int ate, String mensagem) {
        Intent iSegregacao = new Intent(getContext(), SegregacaoActivity.class);
        iSegregacao.putExtra("arg_produto", mProduto);
        iSegregacao.putExtra("arg_quantidade", quantidade);
        iSegregacao.putExtra("arg_tipoPedido", mPedido.getTipoPedido());
        iSegregacao.putExtra("arg_embalagem", mItem.getEmbalagem());
        iSegregacao.putExtra("arg_valida_estoque", false);
        iSegregacao.putExtra("args_decimais", mCasasDecimais);
        iSegregacao.putExtra("arg_cod_empresa", mPedido.getEmpresa().getCodigo());
        iSegregacao.putExtra("args_segregacao_item", (ArrayList<ItemPedidoSegregacao>) segregacoes);
        iSegregacao.putExtra("arg_observacao", observacao);
        iSegregacao.putExtra("arg_de", de);
        iSegregacao.putExtra("arg_ate", ate);
        iSegregacao.putExtra("arg_mensagem", mensagem);
        iSegregacao.putExtra("arg_preco_produto", precoProdutoAtual);
        mView.startForResult(iSegregacao, REQUEST_SEGREGACAO);
    }

    public void showSegregacao() {
        // The bulk quantity is refreshed from the typed value before the screen opens.
        mQuantidadeEmMassa = mView.provideQuantidade();
        showSegregacao(
                mObservacaoEmMassa,
                mSegregacoesEmMassa,
                mQuantidadeEmMassa,
                mCxSupermercadoQuantidadeDeEmMassa,
                mCxSupermercadoQuantidadeAteEmMassa,
                mCxSupermercadoMensagemEmMassa
        );
    }

    public double getValorOriginal() {
        return mItem.getValorOriginal();
    }

    /**
     * Returns {box value, unit price} for one client, using the same steps as procuraPrecoProduto
     * plus the item discount and a final rounding. If client, table or packaging is missing, it
     * returns the item's original value and the view's unit price instead. For example, a box
     * value of 100 with a 10% item discount gives a factor of 0.9 and 90, and a 5% client
     * surcharge then makes it 94.5.
     */
    public double[] calculaPrecoCliente(Cliente cliente, TabelaPrecos tabela, Embalagem embalagem, double descontoPreco) {
        double[] valores = new double[2];
        if (cliente == null || tabela == null || embalagem == null) {
            valores[0] = mItem.getValorOriginal();
            valores[1] = mView != null ? mView.provideValorUnitario() : 0;
        } else {
            PrecoProduto precoProduto = PrecoProdutoRep.getInstance(getContext()).getPrecoItem(
                    mProduto.getCodigo(),
                    tabela.getCodigo(),
                    embalagem.getCodigo(),
                    mPedido.getEmpresa().getCodigo(),
                    cliente.getCodigoCliente()
            );
            // The client's own price is used when one exists, then the screen's current price,
            // then 0.
            double preco = precoProduto != null ? precoProduto.getPreco() : (precoProdutoAtual != null ? precoProdutoAtual.getPreco() : 0);
            double valorCaixa = MathUtil.Arre(FatorFinanceiro.calculaValorOriginal(mFatorFinanceiro,
                    mPedido.isFreteEmbute(),
                    0,
                    preco,
                    getVrMetroCubicoUnit(embalagem),
                    mPedido.getTipoPedido()), mCasasDecimais);

            if (Param.getParam().isConsPercBoniCabFatorFormPreco()){
                double percentualBonificacaoPedido = mPedido.getPercentualBonificacao();
                if (percentualBonificacaoPedido != 0){
                    percentualBonificacaoPedido = (100 - percentualBonificacaoPedido)/100;
                    valorCaixa = valorCaixa / percentualBonificacaoPedido;
                }
            }

            double fator = (100 - mPedido.getDescontoAcumulado()) / 100;

            // Only a positive item discount changes the factor.
            if(descontoPreco > 0){
                double alteraDesconto = descontoPreco;
                alteraDesconto = (100 - alteraDesconto) / 100;
                fator *= alteraDesconto;
            }

            // The fixed-price flag follows the same source as the price: the client's entry when
            // found, otherwise the screen's.
            boolean naoAlteraPreco = precoProduto != null
                    ? precoProduto.isNaoAlteraPreco()
                    : (precoProdutoAtual != null && precoProdutoAtual.isNaoAlteraPreco());

            double valorUnitario = 0;
            if(naoAlteraPreco){
                // In this branch the header discount is divided out after the item discount has
                // been multiplied in.
                fator =  fator / (1 - (mPedido.getDesconto()/100));
                valorUnitario = fator * valorCaixa;
            }else{
                valorUnitario = MathUtil.Arre(fator * valorCaixa, mCasasDecimais);
            }

            if(!cliente.aplicaPercentualTabela())
                valorUnitario +=  valorUnitario * (cliente.getPercentualTabela() / 100);

            double acrescimoTabela = Param.getParam().getAcrescimoTabelaPreco();
            valorUnitario = !Param.getParam().isPermiteAcrescTabPrecoOriginal()
                    ? valorUnitario + (valorUnitario * (acrescimoTabela / 100))
                    : valorUnitario;

            // The final rounding also covers the unrounded fixed-price branch and both surcharges.
            valorUnitario = MathUtil.Arre(valorUnitario, mCasasDecimais);

            valores[0] = valorCaixa;
            valores[1] = valorUnitario;
        }

        return valores;
    }

    public int getCxSupermercadoDeEmMassa() {
        return mCxSupermercadoQuantidadeDeEmMassa;
    }

    public int getCxSupermercadoAteEmMassa() {
        return mCxSupermercadoQuantidadeAteEmMassa;
    }

    public String getCxSupermercadoMensagemEmMassa() {
        return mCxSupermercadoMensagemEmMassa;
    }

    @Override
    public void setQuantidadeMultipla(int multiplo) {
        // Acts only in bulk mode. A multiple below 1 counts as 1, so a package of 12 with multiple
        // 3 writes "36.0" and with multiple 0 writes "12.0". Without a product the package is 1.
        if (mView.provideIsQtdEmMassa()) {
            double qtdEmbalagem = mProduto != null ? mProduto.getQtdEmbalagem() : 1d;
            mView.setQuantidade(String.valueOf(qtdEmbalagem * Math.max(multiplo, 1)));
        }
    }

    /**
     * Recomputes one client's totals. The table and packaging come from the item, or from the view
     * when the item has none yet. If the client, table or packaging is missing, the item's
     * original value and the view's unit price are passed as they are. Otherwise
     * calculaPrecoCliente prices the client with the discount percent taken from the view.
     */
    private void atualizaTotais(ItemCliente cliente) {
        Cliente clientePedido = mPedido.getCliente(cliente.getCodigoCliente());
        TabelaPrecos tabela = mItem.getTabela() != null ? mItem.getTabela() : (mView != null ? mView.provideTabelaPreco() : null);
        Embalagem embalagem = mItem.getEmbalagem() != null ? mItem.getEmbalagem() : (mView != null ? mView.provideEmbalagem() : null);
        double desconto = 0;
        if (clientePedido == null || tabela == null || embalagem == null) {
            desconto = mItem.getValorOriginal();
            cliente.atualizaTotais(desconto, mView != null ? mView.provideValorUnitario() : 0);
        } else {
            desconto = mView != null ? mView.providePercDesconto() : 0;
            double[] values = calculaPrecoCliente(clientePedido, tabela, embalagem, desconto);
            cliente.atualizaTotais(values[0], values[1]);
        }
    }
}
