/*
 * Runs the single-item entry screen of an order. It turns the chosen product, package, price
 * table, quantity and unit price into an ItemPedido, checks it against commission, price-limit,
 * quantity-multiple, stock, segregation and verba rules, and writes it into the injected Pedido.
 * procuraPrecoProduto fills precoProdutoAtual and the view's unit price; setQuantidade,
 * setValorUnitario and setDesconto recompute the total, start the tax task and recompute the
 * margin; adicionarItem validates everything, then adds or replaces the item and saves a draft.
 * History queries run on RxJava io threads, while tax and promotion work runs in TaskFragments
 * that report to onSuccess. attachView must precede montaTela, restoreItem must precede it when
 * rebuilding a saved screen, and detachView disposes subscriptions and drops the view.
 */
package br.com.midatec.afv.pedido;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentManager;

import br.com.privario.model.ItemProdutoCarrinho;
import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.app.ShoppingCart;
import br.com.midatec.afv.bens.ScannerActivity;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.DescontoProgressivo;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.FaixaPedido;
import br.com.midatec.afv.dados.Fidelidade;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.ItemPedidoSegregacao;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;
import br.com.midatec.afv.dados.Segregacao;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.estoque.DialogEstoque;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.afv.pedido.historico.HistoricoGrupoClienteService;
import br.com.midatec.afv.pedido.historico.ItemHistoricoGrupo;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;
import br.com.midatec.afv.pedido.task.CalculaImpostosTask;
import br.com.midatec.afv.pedido.task.VerificaPromocaoTask;
import br.com.midatec.afv.pedido.view.dialog.DialogAlteraPosicaoItem;
import br.com.midatec.afv.pedido.view.dialog.DialogGenius;
import br.com.midatec.afv.pedido.view.dialog.DialogHistoricoPedido;
import br.com.midatec.afv.pedido.view.dialog.DialogPrecosItem;
import br.com.midatec.afv.pedido.view.dialog.DialogVerba;
import br.com.midatec.afv.pedido.view.dialog.DialogVerbaBonificada;
import br.com.midatec.afv.pedidomultiloja.BaseItemPresenter;
import br.com.midatec.afv.pedidomultiloja.BaseItemView;
import br.com.midatec.afv.persistence.ClienteProdutoDescontoRep;
import br.com.midatec.afv.persistence.ClienteRep;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.CondicaoPagamentoRep;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.FaixaPedidoRep;
import br.com.midatec.afv.persistence.ItemPedidoRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.SaldoVerbaBonificacaoRep;
import br.com.midatec.afv.persistence.TabelaPrecoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.afv.persistence.TributacaoRep;
import br.com.midatec.afv.produto.UltrapassaLimitesException;
import br.com.midatec.afv.produto.descontoprogressivo.DescontoProgressivoActivity;
import br.com.midatec.afv.produto.segregacao.SegregacaoActivity;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.task.TaskFragment;
import br.com.midatec.util.ArrayUtil;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Dlog;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.Objects;
import br.com.midatec.util.StringUtils;

import com.google.common.collect.Collections2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import lombok.SneakyThrows;

/**
 * Implements TaskFragment.OnTaskListener so that CalculaImpostosTask and VerificaPromocaoTask
 * deliver their results to onSuccess, where they are told apart by their TASK_ID. The fields below
 * hold the state shared between the price lookup, the quantity and price callbacks from the view,
 * and the final save in adicionarItem.
 */
public class ItemPresenter extends BaseItemPresenter<ItemView> implements IitemPresenter, TaskFragment.OnTaskListener {

    // Motivos gravados no item quando ele exige proposta web
    private static final String MOTIVO_PROPOSTA_DESC_MAX = "descontoMax";
    /**
     * Set by adicionarItem when the discount passes the order's FaixaPedido maximum. The DESC_MAX
     * motive is set in validaLimites, and MARGEM_MIN in calculaMargem and again in adicionarItem
     * when the margin status is red.
     */
    private static final String MOTIVO_PROPOSTA_FAIXA_PEDIDO = "valorFaixaMax";
    private static final String MOTIVO_PROPOSTA_MARGEM_MIN = "margemMin";

    private static final String TAG_BUSCA_HISTORICO = "tag_busca_historico";
    /**
     * Tags passed to startTask, so each background task fragment is registered under its own name.
     */
    private static final String TAG_VERIFICA_PROMO_TASK = "tag_verifica_promo_task";
    private static final String TAG_CALCULA_IMPOSTO = "tag_calcula_imposto";

    /**
     * Set to true only by permiteSalvarComLimiteUltrapassado and reset to false by montaTela.
     * While it is true, adicionarItem skips validaLimites entirely. The value is also stored on
     * the item through setDigitouSenha, so the saved item records that the limit check was
     * bypassed.
     */
    private boolean mDigitouSenha;

    /**
     * Segregation input returned by SegregacaoActivity in onActivityResultOK and sent back to it
     * in showSegregacao. adicionarItem requires a non-empty observation when the segregation type
     * is SEGREGACAO_OBRIGA_OBSERVACAO, and copies the message onto the item.
     */
    private  String mObservacaoSegregacao ="";
    private  String mCxSupermercadoMensagem = "";
    /**
     * Retorno options loaded in exibeRetorno for the current table and product. An empty list
     * hides the retorno fields.
     */
    private List<Double> retornoLista;

    /**
     * Box range for the supermarket-box segregation type. clearData sets both ends to -1, and
     * adicionarItem rejects the item while the first value is not below the second, so the cleared
     * pair (-1, -1) fails until the segregation screen returns a real range.
     */
    private int mCxSupermercadoQuantidadeDe;
    private int mCxSupermercadoQuantidadeAte;

    /**
     * Web proposal state built up while the item is edited and copied onto mItem in adicionarItem.
     * Once mItemPropBloqueado is "S" it stays "S": every path that would write "N" checks for "S"
     * first, and a null value becomes "N" just before saving.
     */
    private double mLimite;
    private String mItemPropBloqueado;
    private String mMotivoProposta;
    private double mProposto;

    /**
     * Segregation lines for the item being edited. onActivityResultOK replaces the list with the
     * one returned in the activity result, which Bundle.getParcelableArrayList can give as null.
     * That is why adicionarItem and clearSegregacoes check it for null.
     */
    private ArrayList<ItemPedidoSegregacao> mItemSegregacoes = new ArrayList<>();

    /**
     * Progressive discount band that matches the current quantity. procuraPrecoProduto sets it. A
     * positive multiple in it overrides the segregation and package multiples in adicionarItem,
     * and setQuantidade looks the price up again when a new quantity falls outside its band.
     */
    private DescontoProgressivo mDescontoProgressivoAtual;

    /**
     * Client/product contract discount factor from ClienteProdutoDescontoRep. It is read in
     * montaTela and montaTelaItemEdicao, and used by getFatorGeral and by
     * FatorFinanceiro.calculaValorOriginal during price lookup.
     */
    private double mFatorProdCliente;

    /**
     * The seller's verba balance, loaded in bindSaldoRepresentante. When it is null, adicionarItem
     * refuses items whose commission is of verba type.
     */
    private SaldoVerba mSaldoRepresentante;

    /**
     * Commission for the current price. procuraPrecoProduto sets it from the price or the product
     * code, and calculaMargem may replace it for orders without a price table. bindMargem uses its
     * type to decide whether the margin fields are shown.
     */
    private Comissao comissaoItemAtual;

    /**
     * Working copy of the item. bindItemPedido creates it for a new product, montaTelaItemEdicao
     * clones it from the order, and restoreItem hands it in. It reaches the order only through
     * adicionarItem, so leaving the screen discards edits.
     */
    private ItemPedido mItem;

    @Inject
    SaldoRep mSaldoRep;

    @Inject
    ShoppingCart mCart;

    @Inject
    Pedido mPedido;

    @Inject
    TributacaoIpiRep mTributacaoIpiRep;
    /**
     * Taxation rule chosen in bindTributacao, by price-table or non-table lookup. It is passed to
     * MargemService in both the margin and the ideal-value calculations.
     */
    private Tributacao tributacaoMargem;

    /**
     * Read once in the constructor. When it is true, getAliquotaIpi asks TributacaoIpiRep for the
     * rate before falling back to the product IPI.
     */
    boolean isIPIdaTabela;

    private AsyncConclude mAscynConclude;

    /**
     * Holds the group-history subscription so that detachView can dispose it and no late result
     * reaches a released view.
     */
    private CompositeDisposable mCompositeDisposable;

    /**
     * Injection only happens when the order component exists. Without it, the injected fields stay
     * null, and the null check below keeps the constructor from failing on mTributacaoIpiRep.
     */
    public ItemPresenter() {
        if (GuaApp.getInstance().getPedidoComponent() != null) {
            GuaApp.getInstance().getPedidoComponent().inject(this);
        }

        if (mTributacaoIpiRep != null) {
            isIPIdaTabela = mTributacaoIpiRep.isIPIdaTabela();
        }

        mAscynConclude = new AsyncConclude();
        mCompositeDisposable = new CompositeDisposable();
    }

    /**
     * Derives the discount percentage from a typed unit value against the list price after the
     * accumulated header discount. Example: price 100 and desconto acumulado 10 give a base of 90,
     * so a unit value of 81 gives 100 - 81*100/90 = 10%.
     */
    @Deprecated
    private void adapterCalculaVrUnit(Embalagem embalagem, double vrUnitario) {
        double valorProd = vrUnitario;
        double valort = 100 - valorProd * 100 / MathUtil.Arre(precoProdutoAtual.getPreco() * (1 - mPedido.getDescontoAcumulado() / 100), mCasasDecimais);
        valort = MathUtil.Arre(valort, mCasasDecimais);
        mView.setPercentualDesconto(toDecimal(valort));
    }

    /**
     * Loads the last sale of this product to this client on an io thread and delivers it on the
     * main thread to ultimaVendaObserver. A null from the repository makes RxJava's map signal an
     * error, which the observer shows as the no-sale text.
     */
    private void bindUltimaVenda(Produto produto) {

        Function<Produto, HistoricoPedidosItem> function = (p) -> {
            ItemPedidoRep instance = ItemPedidoRep.getInstance();
            return instance.getUltimaVenda(mPedido.getEmpresa().getCodigo(),
                    mPedido.getCliente().getCodigoCliente(), p.getCodigo());
        };

        Single.just(produto)
                .map(function)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ultimaVendaObserver());
    }

    private void bindUltimasVendasDoGrupo() {
        // Without a client group code there is nothing to query, so the group history panel is
        // left untouched.
        if (mPedido == null
                || mPedido.getCliente() == null
                || mPedido.getCliente().getCodigoGrupoCliente() == null
                || mPedido.getCliente().getCodigoGrupoCliente().trim().isEmpty()) {
            return;
        }

        String groupCode = mPedido.getCliente().getCodigoGrupoCliente();
        Empresa empresa = mPedido != null
                ? mPedido.getEmpresa()
                : null;
        String code = mProduto.getCodigo();

        Function<HistoricoGrupoClienteService, List<ItemHistoricoGrupo>> buscaHistorico
                = HistoricoGrupoClienteService::busca;

        // Builds the query for this product, client group and company. When the order has no
        // company, an empty company code is passed.
        HistoricoGrupoClienteService service = new HistoricoGrupoClienteService(
                code
                , groupCode
                , empresa != null ? empresa.getCodigo() : ""
                , mCasasDecimais
                , true
                , 3);

        // Added to mCompositeDisposable so that detachView cancels it. The result goes to
        // ultimasVendasObserver on the main thread.
        mCompositeDisposable.add(Single
                .just(service)
                .map(buscaHistorico)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(ultimasVendasObserver()));
    }

    /**
     * Returns the contract discount factor stored for the order's client and the given product.
     * montaTela calls it with the product being opened, before the base setup runs.
     */
    private double buscaFatorDescContratoCliProd(Produto produto) {
        final ClienteProdutoDescontoRep instance = ClienteProdutoDescontoRep.getInstance();

        double fator = instance.getFatorDesconto(getPedido().getCliente().getCodigoCliente(), produto.getCodigo());

        return fator;
    }

    /**
     * Same lookup for the product already on screen, used when an existing item is reopened for
     * editing.
     */
    private double buscaFatorDescContratoCliProd() {
        return buscaFatorDescContratoCliProd(this.mProduto);
    }

    /**
     * Starts CalculaImpostosTask with the order's company, client, fidelidade and order type, plus
     * this package, unit value and quantity. The task reports back to onSuccess under
     * CalculaImpostosTask.TASK_ID, with the result map of tax values that fills the view.
     */
    private void calculaImpostos(final Embalagem embalagem
                                , double valorVenda
                                , final double quantidade) {

        TaskFragment fragment = CalculaImpostosTask.newInstance(mPedido.getEmpresa()
                , mPedido.getCliente()
                , mProduto
                , embalagem
                , mPedido.getFidelidade()
                , mPedido.getTipoPedido().getCodigo()
                , valorVenda
                , quantidade);

        fragment.attachListener(this);
        startTask(fragment, TAG_CALCULA_IMPOSTO);
    }

    /**
     * Calcula a margem do item e marca a proposta web quando ela fica abaixo do minimo.
     */
    private void calculaMargem(Embalagem embalagem, int quantidade, double vrUnitario) {
        // Without a package there is no quantity factor for the tax lookup, so the margin fields
        // keep their previous values.
        if(embalagem == null) {
            return;
        }

        // A zero unit price shows 0% and a red status. When web proposals apply and
        // getComportamentoMargem() is 4, it also marks a proposal, with the product's minimum
        // contribution as the limit and the item's last stored real margin as the proposed value.
        if (vrUnitario == 0) {
            mView.setPercentualMargem(FormatUtil.toPercent(0.0));
            if (Param.getParam().hasResponsavelPropostaWeb()
                    && GuaSharedRep.getInstance().hasPropostaWeb()
                    && Param.getParam().getComportamentoMargem() == 4) {
                mItemPropBloqueado = "S";
                mLimite = mProduto.getContribuicaoMinima();
                mProposto = mItem.getMargemReal();
                mMotivoProposta = MOTIVO_PROPOSTA_MARGEM_MIN;
            }
            mView.setStatusMargem(Margem.STATUS.VERMELHO);
            return;
        }

        // The IPI rate is a percentage, so the per-unit amount is price × rate / 100. Example: 100
        // at 10% gives 10.
        double ipi = getAliquotaIpi(mPedido.getFidelidade());
        double vrIpi = vrUnitario * (ipi / 100);

        // ST and FCP for this unit price are added into one per-unit tax value for the margin
        // service.
        Pair<Double, Double> resStFcp = calculaValorStFcp(mPedido, embalagem, vrUnitario, ipi);
        double vrStFcp = resStFcp.first + resStFcp.second;

        Cliente cliente = ClienteRep.getInstance(this.getContext()).getById(mPedido.getCliente().getCodigoCliente());
        Produto produto = ProdutoRep.sInstance.getProduto(this.mProduto.getCodigo(), mPedido.getEmpresa().getCodigo());

        // For orders without a price table, the commission comes from the client or the product.
        // If neither side has an ideal value and neither is flagged to treat zero as valid, the
        // code is empty. If only the client's ideal margin is missing, the product's code is used.
        // If only the product's ideal contribution is missing, the client's code is used.
        // Otherwise the side with the lower ideal wins, and a tie goes to the product. Example:
        // product 12 and client 15 use the product's code.
        if (!mPedido.getTipoPedido().utilizaTabelaPreco()) {
            String codComissao;
            if((!cliente.isConsideraValorIdealZero() &&
                    cliente.getMargemIdeal() == 0) &&
                    (!produto.isConsideraValorIdealContribuicaoZero() &&
                    produto.getContribuicaoIdeal() == 0)) {
                codComissao = "";
            } else if ((!cliente.isConsideraValorIdealZero() &&
                    cliente.getMargemIdeal() == 0) ||
                    (!produto.isConsideraValorIdealContribuicaoZero() &&
                    produto.getContribuicaoIdeal() == 0)) {

                if (!cliente.isConsideraValorIdealZero() &&
                        cliente.getMargemIdeal() == 0) {
                    codComissao = produto.getCodComissao();
                } else {
                    codComissao = cliente.getCodComissao();
                }
            } else {
                double dbValidaContrib = Math.min(produto.getContribuicaoIdeal(), cliente.getMargemIdeal());
                if (dbValidaContrib == produto.getContribuicaoIdeal()) {
                    codComissao = produto.getCodComissao();
                }else {
                    codComissao = cliente.getCodComissao();
                }
            }
            comissaoItemAtual = ComissaoRep.getInstance(getContext()).getById(codComissao);
        }

        // Margin is only computed when the value or the traffic-light semaphore is shown.
        // Otherwise the item's margin fields and the proposal flags are left as they are.
        if(Param.getParam().isExibeValorMargem() || Param.getParam().isExibeSemaforo()) {
            Margem margem = MargemService
                    .getInstance(getContext())
                    .getMargem(quantidade, vrUnitario, vrIpi, vrStFcp
                            , mProduto, embalagem, mPedido, 0, tributacaoMargem, mCasasDecimais, comissaoItemAtual, mItem);
            double indiceAjuste = Param.getParam().getIndiceAjusteOperacional();
            // A positive adjustment index scales only the displayed percentage. Example: a 20%
            // margin with index 1.1 shows 22%. The item keeps the unscaled margem.getPercentual().
            double margemPercentual = indiceAjuste > 0 ? margem.getPercentual() * indiceAjuste : margem.getPercentual();

            mView.setPercentualMargem(FormatUtil.toPercent(margemPercentual));

            double valorMargemContrIdeal = produto.getContribuicaoIdeal();
            boolean consideraValorIdealZeroCliente = cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0;
            boolean consideraValorIdealContribuicaoZeroProduto = produto.isConsideraValorIdealContribuicaoZero()
                    && valorMargemContrIdeal == 0;
            double margemContribuicaoMinima;
            double margemIdeal;
            // Chooses the minimum and ideal margin from the same side as the commission choice
            // above. In each branch a positive header ideal margin replaces the ideal after
            // dividing it by the adjustment index, and it is never allowed below the minimum.
            // Example: header 22 and index 1.1 give 20, and with a minimum of 25 the ideal becomes
            // 25.
            if (!consideraValorIdealZeroCliente && cliente.getMargemIdeal() == 0) {
                margemContribuicaoMinima = produto.getContribuicaoMinima();
                margemIdeal = valorMargemContrIdeal;
                if(mPedido.getValorMargemIdealCab() > 0) {
                    indiceAjuste = Param.getParam().getIndiceAjusteOperacional();
                    margemIdeal = indiceAjuste > 0 ? mPedido.getValorMargemIdealCab() / Param.getParam().getIndiceAjusteOperacional() : mPedido.getValorMargemIdealCab();
                    margemIdeal = Math.max(margemIdeal, margemContribuicaoMinima);
                }
            } else if (!consideraValorIdealContribuicaoZeroProduto && valorMargemContrIdeal == 0) {
                margemContribuicaoMinima = cliente.getMargemContribuicaoMinima();
                margemIdeal = cliente.getMargemIdeal();
                if(mPedido.getValorMargemIdealCab() > 0) {
                    indiceAjuste = Param.getParam().getIndiceAjusteOperacional();
                    margemIdeal = indiceAjuste > 0 ? mPedido.getValorMargemIdealCab() / Param.getParam().getIndiceAjusteOperacional() : mPedido.getValorMargemIdealCab();
                    margemIdeal = Math.max(margemIdeal, margemContribuicaoMinima);
                }
            } else {
                // Both sides have an ideal value, so the lower one decides whose minimum and ideal
                // are used. A tie takes the product's values.
                double dbValidaContrib = Math.min(valorMargemContrIdeal, cliente.getMargemIdeal());

                if (dbValidaContrib == valorMargemContrIdeal) {
                    margemContribuicaoMinima = produto.getContribuicaoMinima();
                    margemIdeal = valorMargemContrIdeal;
                    if(mPedido.getValorMargemIdealCab() > 0) {
                        indiceAjuste = Param.getParam().getIndiceAjusteOperacional();
                        margemIdeal = indiceAjuste > 0 ? mPedido.getValorMargemIdealCab() / Param.getParam().getIndiceAjusteOperacional() : mPedido.getValorMargemIdealCab();
                        margemIdeal = Math.max(margemIdeal, margemContribuicaoMinima);
                    }
                }else {
                    margemContribuicaoMinima = cliente.getMargemContribuicaoMinima();
                    margemIdeal = cliente.getMargemIdeal();
                    if (mPedido.getValorMargemIdealCab() > 0) {
                        double margemIdealCab = mPedido.getValorMargemIdealCab();
                        indiceAjuste = Param.getParam().getIndiceAjusteOperacional();
                        margemIdeal = indiceAjuste > 0 ?  margemIdealCab / Param.getParam().getIndiceAjusteOperacional() : margemIdealCab;
                        margemIdeal = Math.max(margemIdeal, margemContribuicaoMinima);
                    }
                }
            }

            // The status compares the real margin against the minimum and the ideal. The same
            // minimum and ideal are stored on the item, so adicionarItem can read the status
            // without recomputing it.
            Margem.STATUS status = margem.getStatus(margemContribuicaoMinima, margemIdeal);

            if (mItem != null) {
                mItem.setMargemReal(margem.getPercentual());
                mItem.setMargemIdealProd(margemIdeal);
                mItem.setMargemMinima(margemContribuicaoMinima);
                mItem.setStatusMagem(status);
            }

            mView.setStatusMargem(status);

            // Marks a proposal when the status is red, web proposals apply and
            // getComportamentoMargem() is 4. The last condition passes when neither the order
            // status nor the proposal status says "PROPOSTA WEB APROVADA", when there is no item,
            // or when the item itself is not approved. So an approved order with an approved item
            // is not blocked again.
            if (status.equals(Margem.STATUS.VERMELHO)
                    && Param.getParam().hasResponsavelPropostaWeb()
                    && GuaSharedRep.getInstance().hasPropostaWeb()
                    && Param.getParam().getComportamentoMargem() == 4
                    && (!"PROPOSTA WEB APROVADA".equals(mPedido.getStatus()) && !"PROPOSTA WEB APROVADA".equals(mPedido.getStatusProposta()) || mItem == null || !mItem.isItemPropAprovado())) {
                mMotivoProposta = MOTIVO_PROPOSTA_MARGEM_MIN;
                mItemPropBloqueado = "S";
                mLimite = margemContribuicaoMinima;
                mProposto = margem.getPercentual();
                mPedido.getPercentualDescontoConcedido();

                if (mItem != null) {
                    mItem.setItemPropBloqueado("S");
                    mItem.setItemPropAprovado("N");
                    mItem.setMotivoProposta(MOTIVO_PROPOSTA_MARGEM_MIN);
                    mItem.setLimite(mLimite);
                    mItem.setProposto(mProposto);
                }

            } else if(!"S".equals(mItemPropBloqueado)) {
                mItemPropBloqueado = "N";
            }
        }
    }

    /**
     * Builds a throwaway ItemPedido carrying the product's fiscal data, this unit price, the
     * package quantity and the IPI rate, so TributacaoRep can work out ST and FCP for a price not
     * yet saved on mItem. adicionarItem reads the returned pair as per-unit ST first and per-unit
     * FCP second.
     */
    private Pair<Double, Double> calculaValorStFcp(Pedido pedido, Embalagem embalagem, double vrProd, double ipi) {
        final TributacaoRep instance = TributacaoRep.getInstance(GuaApp.getInstance());

        final ItemPedido tempItem = new ItemPedido();
        tempItem.setClassificacaoFiscal(mProduto.getNcm());
        tempItem.setCodigoProduto(mProduto.getCodigo());
        tempItem.setValorVenda(vrProd);
        tempItem.setCustoProduto(mProduto.getPrecoCusto());
        tempItem.setDesembuteIpi(mProduto.getDesembuteIpi());
        tempItem.setValorAquisicao(mProduto.getValorAquisicao());
        tempItem.setQuantidadeEmbalagem(embalagem.getQuantidade());
        tempItem.setAliquotaIPI(ipi);

        return instance.getValorStFcp(
                pedido.getEmpresa()
                , pedido.getTipoPedido().getCodigo()
                , pedido.getCliente()
                , tempItem
                , mPedido.getFidelidade());
    }

    /**
     * Maps one multi-instance row onto an ItemPedidoMultiInstancia tied to mItem's order, company
     * and order type.
     */
    private ItemPedidoMultiInstancia createItemPedidoMultiInstancia(MultiOrderItem item) {
        ItemPedidoMultiInstancia itemInstancia = new ItemPedidoMultiInstancia();
        itemInstancia.setId(item.getUuid());
        itemInstancia.setNumOrdemCompra(item.getOrderNumber());

        String seqOrdem = item.getSequenciaOrdemCompra();
        // A blank or null sequence becomes 0. Any other text goes through Integer.parseInt, which
        // throws NumberFormatException when it is not an integer.
        itemInstancia.setNumOrdemCompraSequencia(
                seqOrdem != null && !seqOrdem.isEmpty() ? Integer.parseInt(seqOrdem) : 0
        );

        itemInstancia.setNumPedido(mItem.getNumeroPedidoEmpresa());

        itemInstancia.setCodigoProduto(mProduto.getCodigo());
        itemInstancia.setQuantidade(((Double) FormatUtil.toDouble(item.getQuantity(), 0)).intValue());
        itemInstancia.setObservacao(item.getObservations());

        itemInstancia.setCodigoEmpresa(mItem.getCodigoEmpresa());
        itemInstancia.setCodigoTipoPedido(mItem.getCodigoTipoPedido());
        itemInstancia.setDataEntrega(item.getDeliveryDate());

        return itemInstancia;
    }

    /**
     * Shows the retorno values for the item. All fields are zeroed first, so a table without
     * retorno never shows stale numbers.
     */
    private void exibeRetorno(TabelaPrecos tabelaPrecos, String codigoProduto, String codigoEmpresa) {
        mView.setRetorno(FormatUtil.toDecimal(0.0));
        mView.setRetornoMarkup(null);
        mView.setRetornoTrtp(FormatUtil.toDecimal(0.0));

        mView.setRetornoTotal(FormatUtil.toDecimal(0.0));

        // Options are loaded only for tables flagged to show retorno. Any other table gets an
        // empty list, which hides the section below.
        if (tabelaPrecos != null && tabelaPrecos.isExibeRetorno()) {
            retornoLista = ProdutoRep.getInstance(this.getContext()).getRetornoList(codigoEmpresa, codigoProduto);
        } else {
            retornoLista = new ArrayList<>();
        }

        if (retornoLista.isEmpty()) {
            mView.setRetorno(FormatUtil.toDecimal(0.0));
            mView.setRetornoMarkup(null);
            mView.setRetornoTrtp(FormatUtil.toDecimal(0.0));
            mView.setRetornoVisibility(false);
            return;
        }

        mView.setRetornoVisibility(true);
        mView.setRetornoMarkupEnable(false);
        mView.setRetornoMarkupList(retornoLista);

        // The retorno total is retorno × markup × quantity sold. Example: 2.5 × 1.2 × 10 = 30. The
        // trtp value shown is the retorno itself.
        double retorno = mItem.getRetorno();
        double retornoMarkup = mItem.getRetornoMarkup();
        double trtp = retorno;
        double retornoTotal = trtp * retornoMarkup * mItem.getQuantidadeVendida();

        mView.setRetorno(FormatUtil.toDecimal(retorno, mCasasDecimais));
        mView.setRetornoMarkup(retornoMarkup > 0 ? retornoMarkup : null);
        mView.setRetornoTrtp(FormatUtil.toDecimal(trtp, mCasasDecimais));
        mView.setRetornoTotal(FormatUtil.toDecimal(retornoTotal, mCasasDecimais));
        mView.setProdutoConsumo(mItem.isConsumo());
    }

    // Quantidade de estoque
    private List<EstoqueEmpresaFuturo> getEstoquesFuturos() {
        // Future stock already chosen for the item is kept, so reopening the dialog shows earlier
        // selections. Only an empty list is loaded again from the repository.
        if(mItem.getEstoquesFuturos().isEmpty()) {
            return EstoqueEmpresaFuturoRep.getInstance()
                    .getEstoques(mPedido.getEmpresa().getCodigo(), mPedido.getNumeroPedidoERP(), mProduto.getCodigo());
        } else {
            return mItem.getEstoquesFuturos();
        }
    }

    private List<EstoqueEmpresaFuturo> getEstoquesFuturosPermitidos(List<String> locais) {
        // Same as getEstoquesFuturos, but a fresh load is restricted to the allowed stock
        // locations of the order type.
        if(mItem.getEstoquesFuturos().isEmpty()) {
            return EstoqueEmpresaFuturoRep.getInstance()
                    .getEstoquesByPermitido(mPedido.getEmpresa().getCodigo(), mPedido.getNumeroPedidoERP(), mProduto.getCodigo(), locais);
        } else {
            return mItem.getEstoquesFuturos();
        }
    }

    /**
     * Returns an IPI rate as a percentage. The product rate is scaled by fidelidade / 100:
     * fidelidade 100 with IPI 10 gives 10, and fidelidade 50 gives 5. With table IPI enabled, the
     * repository rate is used when it is zero or more, and a negative value falls back to the
     * scaled product rate.
     */
    private double getAliquotaIpi(double fidelidade) {
        double vrIpi;

        if (!isIPIdaTabela) {
            vrIpi = fidelidade / 100 * mProduto.getIpi();
        } else {
            if (TributacaoIpiRep.getInstance(getContext()).
                    getAliquotaIPI(mPedido.getEmpresa()
                    , mPedido.getTipoPedido().getCodigo()
                    , mPedido.getCliente()
                    , mItem
                    , fidelidade) >= 0) {

                vrIpi = TributacaoIpiRep.getInstance(getContext()).getAliquotaIPI(mPedido.getEmpresa()
                        , mPedido.getTipoPedido().getCodigo()
                        , mPedido.getCliente()
                        , mItem
                        , fidelidade);
            } else {
                vrIpi = fidelidade / 100 * mProduto.getIpi();
            }
        }

        return vrIpi;
    }

    /**
     * Financial factor plus the contract factor scaled by it. Example: 1.05 + 0.1 × 1.05 = 1.155.
     * It is passed to the progressive discount screen.
     */
    private double getFatorGeral() {
        return mFatorFinanceiro + (mFatorProdCliente * mFatorFinanceiro);
    }

    // Comissões
    private boolean isComissaoValida(Double percentual) {
        // A percentage of -1 always passes, and a configured minimum of -1 turns the range off.
        // Otherwise the percentage must sit inside the inclusive range: with min 1 and max 5, 5
        // passes and 5.1 fails.
        return percentual == -1 ||
                (Param.getParam().getComissaoMargemMinima() == -1
                        || (percentual >= Param.getParam().getComissaoMargemMinima() && percentual <= Param.getParam().getComissaoMargemMaxima()));
    }

    @Deprecated
    private void mudaVrUnitDialog(Embalagem embalagem, double vrUnitario) {
        this.mView.setValorUnitario(toDecimal(vrUnitario));
        adapterCalculaVrUnit(embalagem, vrUnitario);
    }

    private void onAlteraPosicaoItem(ItemPedido selected) {
        // The selected item carries its new 1-based sequence from the position dialog. It swaps
        // places with the item at that position. Example: for A, B, C with C given sequence 1, A
        // gets sequence 3 and moves to index 2, and C goes to index 0, giving C, B, A.
        int oldPosition = mPedido.getItens().indexOf(selected);
        boolean validPosition = selected.getSequenciaDigitacao() <= mPedido.getItens().size();

        if(validPosition) {
            ItemPedido itemPositionChange = mPedido.getItem(selected.getSequenciaDigitacao() - 1);
            itemPositionChange.setSequenciaDigitacao(oldPosition + 1);
            mPedido.getItens().set(oldPosition, itemPositionChange);
            mPedido.getItens().set(selected.getSequenciaDigitacao() - 1, selected);
        } else {
            // A sequence past the end of the list is not applied. The sequence is copied back from
            // the entry still held at the old index.
            selected.setSequenciaDigitacao(mPedido.getItens().get(oldPosition).getSequenciaDigitacao());
        }
    }

    /**
     * Undoes an item's earlier verba before a new value is applied. A positive amount was
     * generated verba; zero or negative was used verba and is subtracted as its absolute value.
     * Example: -30 lowers verba utilizada by 30.
     */
    private void removeVerbaAnterior(double verbaTotal) {
        if (verbaTotal > 0) {
            mPedido.setVerbaGerada(mPedido.getVerbaGerada() - verbaTotal);
        } else {
            mPedido.setVerbaUtilizada(mPedido.getVerbaUtilizada() - Math.abs(verbaTotal));
        }
    }

    private void resetVerba() {
        // Credits back the verba utilizada recorded on the stored copy of this order. The balance
        // check in adicionarItem subtracts the in-memory order's verba utilizada, so this keeps
        // that amount from being counted twice.
        if (mSaldoRepresentante != null) {
            Pedido pedido = PedidoRep.getInstance().getPedido(mPedido.getNumeroPedidoERP(), mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
            if (pedido != null) {
                mSaldoRepresentante.creditaSaldo(pedido.getVerbaUtilizada());
            }
        }
    }

    private void retiraProdutoCarrinho(GuaApp application, Produto produto) {
        // Matching entries are collected first and then removed with removeAll, because removing
        // from the list while iterating it would throw ConcurrentModificationException.
        List<ItemProdutoCarrinho> selected = application.getCarrinho();
        List<ItemProdutoCarrinho> list2 = new ArrayList<>();
        for (ItemProdutoCarrinho result : selected) {
            if (result.getProduto2().getCodigo().equals(produto.getCodigo())) {
                list2.add(result);
            }
        }

        if (!list2.isEmpty()) {
            selected.removeAll(list2);
        }
    }

    /**
     * Shows the rounded line total, then starts the tax task and recomputes the margin for the
     * same unit price. The quantity is truncated to int for the margin, so 2.5 is treated as 2.
     */
    private void setValorTotal(double vrUnitario, final double quantidade) {
        double vrTotal = vrUnitario * quantidade;
        vrTotal = MathUtil.Arre(vrTotal, mCasasDecimais);

        mView.setValorTotal(FormatUtil.toDecimalCifrao(vrTotal, mCasasDecimais));
        calculaImpostos(mItem.getEmbalagem(), vrUnitario, quantidade);
        calculaMargem(mItem.getEmbalagem(), (int) quantidade, vrUnitario);
    }

    /**
     * Builds the last-sale label from the history row: quantity, package, unit price in the
     * company's decimals, and how many days ago. When the day count is not positive, the label
     * keeps the "never ordered" resource text.
     */
    private SingleObserver ultimaVendaObserver() {
        return new DisposableSingleObserver() {
            @Override
            public void onSuccess(Object o) {
                // Fetching the difference in days between the Current Date and the Last Order Date of the item, so to improve the readability of the 'lastOrdered' Date.
                HistoricoPedidosItem hist = (HistoricoPedidosItem) o;
                int diffDays = (int) DataUtil.contaDiasAteHoje(hist.getDataPedido());

                int decimaisValor = mPedido.getEmpresa().getEmpresaDecimais();

                if (mView != null) {
                    //Resource used to inflate the default label showed when the item hasn't been ordered yet.
                    String textDia = mView.getContext().getResources().getString(R.string.historico_text_nunca_foi_pedido);
                    String textUltimaVenda;

                    if (diffDays > 0) {
                        textDia = getContext().getResources().getQuantityString(R.plurals.more_than_one_day_ago, diffDays, diffDays);
                    }

                    String text =
                            mView.getContext().getString(R.string.historico_text_pedido_resumo
                                    , hist.getQtdePedidoFormatado()
                                    , hist.getEmbalagem()
                                    , FormatUtil.toDecimalCifrao(hist.getValorUnitarioPedido(), decimaisValor)
                                    , textDia);
                    if (mView != null) {
                        if (!StringUtils.isNullOrEmpty(text)) {
                            textUltimaVenda = text;
                        } else {
                            textUltimaVenda = getContext().getString(R.string.item_historico_sem_pedido);
                        }
                        mView.setUltimaVenda(hist, textUltimaVenda);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mView != null) {
                    mView.setUltimaVenda(null, getContext().getString(R.string.item_historico_sem_pedido));
                }
            }
        };
    }

    /**
     * Receives the group history list from bindUltimasVendasDoGrupo. The result is cast unchecked
     * to a list of ItemHistoricoGrupo, and the view check guards against detachView having run
     * while the io query was pending.
     */
    private DisposableSingleObserver ultimasVendasObserver() {

        return new DisposableSingleObserver() {
            @Override
            public void onSuccess(Object o) {
                if (mView != null) {
                    mView.showHistoricoGrupo((List<ItemHistoricoGrupo>)o);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (mView != null) {
                    mView.hideHistoricoGrupo();
                }
            }
        };
    }

    /**
     * Renumbers every item 1..n in list order after a deletion, so typing sequences stay
     * contiguous.
     */
    private void updateItemsPosition() {
        for (int i = 0; i < mPedido.getItens().size(); i++) {
            ItemPedido item = mPedido.getItens().get(i);
            item.setSequenciaDigitacao(i + 1);
        }
    }

    /**
     * Checks the unit price against price limits. The price's descontoNormal and acrescimoMax are
     * replaced by the client/product Limite when one exists. For a value-type Limite the minimum
     * is its fixed value and the maximum is the price itself, so only the lower bound can fail.
     * Otherwise the bounds come from the list price: list 100, discount 10 and increase 5 give 90
     * to 105. A limit of -1 turns its check off, and orders whose type has no rules skip
     * everything.
     */
    private boolean validaLimites(PrecoProduto precoProduto, double vrUnitario, boolean isRetorno, double percentualDescontoConcedido) throws UltrapassaLimitesException {
        Double limiteDescontoProduto = precoProduto.getDescontoNormal();
        Double limiteAcrescimoProduto = precoProduto.getAcrescimoMax();

        Limite limite = LimiteRep.getInstance(this.getContext()).getLimite(mPedido.getCliente().getCodigoCliente(), mPedido.getEmpresa().getCodigo(), this.mProduto.getCodigo());
        double precoLista = precoProdutoAtual.getPreco();

        if (limite != null) {
            limiteDescontoProduto = limite.getDescontoMaximo();
            limiteAcrescimoProduto = limite.getAcrescimoMaximo();
        }

        Double limiteMin;
        Double limiteMax;

        if (limite != null && limite.isTipoValor()) {
            limiteMin = limite.getValorMinimo();
            limiteMax = vrUnitario;
        } else {
            limiteMin = precoLista - ((limiteDescontoProduto / 100) * precoLista);
            limiteMax = precoLista + ((limiteAcrescimoProduto / 100) * precoLista);
        }

        if (!mPedido.getTipoPedido().isPoliticaSemRegras()) {
            try {
                // When retorno is present, the combined retorno-plus-discount percentage is
                // checked against the discount limit before the price bounds.
                if (isRetorno && limiteDescontoProduto != -1 && percentualDescontoConcedido > limiteDescontoProduto) {
                    throw new UltrapassaLimitesException(this.mProduto.getDescricao());
                }

                // Prices are compared after rounding to mCasasDecimais, so differences below the
                // displayed precision do not trip the limit. The absolute value means a negative
                // price is judged by its size.
                if (limiteAcrescimoProduto != -1
                        && MathUtil.Arre(Math.abs(vrUnitario), mCasasDecimais) > MathUtil.Arre(limiteMax, mCasasDecimais)) {
                    throw new UltrapassaLimitesException(this.mProduto.getDescricao());
                }

                if (limiteDescontoProduto != -1
                        && MathUtil.Arre(vrUnitario, mCasasDecimais) < MathUtil.Arre(limiteMin, mCasasDecimais)) {
                    throw new UltrapassaLimitesException(this.mProduto.getDescricao());
                }

            } catch (Exception e) {
                // Only UltrapassaLimitesException takes these branches; any other exception from
                // the checks makes the method return false. Bonificação and troca orders can be
                // allowed through by parameter.
                if (e instanceof UltrapassaLimitesException) {
                    if (Param.getParam().isIgnoraLimitesNaoVenda() && (mPedido.getTipoPedido().isBonificacao() || mPedido.getTipoPedido().isTroca())) {
                        return true;
                    }

                    if (Param.getParam().hasResponsavelPropostaWeb()
                            && GuaSharedRep.getInstance().hasPropostaWeb()
                            && Param.getParam().isExigeSenhaPropostaWeb()) {

                        // The proposal limit is stated as a discount percentage. For a value-type
                        // Limite with the price below its minimum, the minimum becomes a
                        // percentage of the table price: minimum 90 on 100 gives 10. Otherwise it
                        // is the Limite's maximum discount or the price's descontoNormal.
                        Double itemLimiteMaxDesconto = limite != null && limite.isTipoValor() && MathUtil.Arre(vrUnitario, mCasasDecimais)
                                < MathUtil.Arre(limiteMin, mCasasDecimais)
                                ? 100.00 - MathUtil.Arre((MathUtil.Arre(limiteMin, mCasasDecimais) * 100) / precoProduto.getPreco(), mCasasDecimais)
                                : limite != null && !limite.isTipoValor() && limite.getDescontoMaximo() != null
                                ? limite.getDescontoMaximo()
                                : precoProduto.getDescontoNormal();

                        // With web proposals and a required password, the item is accepted but
                        // flagged as a proposal. The order status and proposal status are cleared,
                        // so a prior approval no longer covers it.
                        mView.showDialogDescAcrecMaxUltrapassado(e.getMessage());
                        mItemPropBloqueado = "S";
                        mLimite = itemLimiteMaxDesconto;
                        mProposto = percentualDescontoConcedido;
                        mMotivoProposta = MOTIVO_PROPOSTA_DESC_MAX;
                        mPedido.setStatus("");
                        mPedido.setStatusProposta("");
                        return true;
                    }

                    // Shows the password dialog and returns false. Typing the password calls
                    // permiteSalvarComLimiteUltrapassado, and the next save skips this method.
                    // Without the password option the exception goes up to adicionarItem, which
                    // shows onErrorLimite.
                    if (Param.getParam().isExigeSenhaUltrapassa()) {
                        mView.showDialogSenha(e.getMessage());
                    } else {
                        throw new UltrapassaLimitesException(e.getMessage());
                    }
                }

                if(!"S".equals(mItemPropBloqueado)) {
                    mItemPropBloqueado = "N";
                }
                return false;
            }
        }

        return true;
    }

    /**
     * A zero minimum or maximum turns that bound off. Example: with minimum 6, a quantity of 4
     * shows the minimum error and blocks the save.
     */
    private boolean verifyQtdeMaxAndMinTabPreco(PrecoProduto precoProduto, double quantidade) {
        if (precoProduto.getQtdeMinima() > 0 && precoProduto.getQtdeMinima() > quantidade) {
            mView.onErrorQuantidadeTabelaMinimo(precoProduto.getQtdeMinima());
            return false;
        }

        if (precoProduto.getQtdeMaxima() > 0 && precoProduto.getQtdeMaxima() < quantidade) {
            mView.onErrorQuantidadeTabelaMaximo(precoProduto.getQtdeMaxima());
            return false;
        }

        return true;
    }

    @Override
    public void adicionarCarrinho() {
        mCart.addItem(mItem);
        mView.onAvisoAddCarrinho();
    }

    @Override
    public void adicionarItem(double quantidade,
                              double preco,
                              Embalagem embalagem,
                              TabelaPrecos selected,
                              double percComissao,
                              double rtp,
                              double rtpMarkup,
                              boolean isConsumo,
                              List<Segregacao> segregacoes) {
        if (mItem.getSequenciaDigitacao() == 0) {
            mItem.setSequenciaDigitacao(-1);
        }

        // A fixed-price table cannot carry the order's accumulated header discount or increase.
        if (selected != null
                && selected.isPrecoFixo()
                && mPedido.getDescontoAcumulado() != 0) {
            mView.onErrorTabelaNaoPermiteDescAcresCab(selected.getDescricao());
            return;
        }

        // With this parameter, a troca may only include products found in the client's earlier
        // orders.
        if (Param.getParam().isTrocaHistorico() && mPedido.getTipoPedido().isTroca()) {
            List<?> listaProds = new ArrayList<>();
            listaProds = ProdutoRep.getInstance(getContext())
                    .getProdutosHisPedItens(mProduto.getCodigo(), mPedido.getCliente().getCodigoCliente());

            if (listaProds.isEmpty()) {
                mView.onErrorTrocaHistorico();
                return;
            }
        }

        // Picks the commission code for the item. Whether or not the header has an ideal margin,
        // the tests reduce to the same rule: a client ideal margin of zero that is not flagged as
        // valid picks the product's code. Failing that, a product ideal contribution of zero that
        // is not flagged picks the client's code. Otherwise the lower ideal wins, with ties going
        // to the product. Unlike calculaMargem, there is no empty-code case here.
        double fidelidade = mPedido.getFidelidade();
        String codComissao;
        Cliente cliente = mPedido.getCliente();
        double valorMargemContrIdeal = mProduto.getContribuicaoIdeal();
        boolean consideraValorIdealZeroCliente = cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0;
        boolean consideraValorIdealContribuicaoZeroProduto = mProduto.isConsideraValorIdealContribuicaoZero()
                && valorMargemContrIdeal == 0;
        if(mPedido.getValorMargemIdealCab() > 0) {
            if (!consideraValorIdealZeroCliente &&
                    cliente.getMargemIdeal() == 0) {
                codComissao = mProduto.getCodComissao();
            } else if (!consideraValorIdealContribuicaoZeroProduto &&
                    valorMargemContrIdeal == 0) {
                codComissao = cliente.getCodComissao();
            } else {
                double dbValidaContrib = Math.min(mProduto.getContribuicaoIdeal(), cliente.getMargemIdeal());
                if (dbValidaContrib == mProduto.getContribuicaoIdeal()) {
                    codComissao = mProduto.getCodComissao();
                }else {
                    codComissao = cliente.getCodComissao();
                }
            }
        }else {
            if (!cliente.isConsideraValorIdealZero() &&
                    cliente.getMargemIdeal() == 0) {
                codComissao = mProduto.getCodComissao();
            } else if (!mProduto.isConsideraValorIdealContribuicaoZero() &&
                    mProduto.getContribuicaoIdeal() == 0) {
                codComissao = cliente.getCodComissao();
            } else {
                double dbValidaContrib = Math.min(mProduto.getContribuicaoIdeal(), cliente.getMargemIdeal());
                if (dbValidaContrib == mProduto.getContribuicaoIdeal()) {
                    codComissao = mProduto.getCodComissao();
                }else {
                    codComissao = cliente.getCodComissao();
                }
            }
        }

        Comissao comissaoItem = ComissaoRep.getInstance(GuaApp.getInstance()).getById(codComissao);

        // Guards run in order and the first failure stops the save. A missing commission only
        // blocks orders without a price table. An exclusive item table is rejected in an order
        // whose table is not exclusive.
        if (!mPedido.getTipoPedido().utilizaTabelaPreco() && comissaoItem == null) {
            mView.onErrorVendaNaoAutorizadaComissaoValidade();
            return;
        } else if (mPedido.getTabelaPreco() != null
                && !mPedido.getTabelaPreco().isExclusiva()
                && mItem.getTabela().isExclusiva()) {
            mView.onErrorTabelaExclusiva(mItem.getTabela());
            return;
        } else if (mPedido.getTipoPedido() != null
                && !mPedido.getTipoPedido().utilizaTabelaPreco()
                && comissaoItem != null && !comissaoItem.isMargem()) {
            mView.onErroSemTabelaPrecoMargem();
            return;
        } else if (quantidade <= 0) {
            mView.onErrorQuantidadeInvalida();
            return;
        }  else if (preco <= 0) {
            mView.onErrorValorUnitarioInvalido();
            return;
        } else if (mProduto != null
                && mProduto.getPrecoMinimo() > 0
                && !(mPedido.getTipoPedido() != null
                && mPedido.getTipoPedido().isPoliticaSemRegras())
                && !(Param.getParam().isIgnoraLimitesNaoVenda()
                && mPedido.getTipoPedido() != null
                && (mPedido.getTipoPedido().isBonificacao() || mPedido.getTipoPedido().isTroca()))
                && (MathUtil.Arre(preco, mCasasDecimais)
                < MathUtil.Arre(mProduto.getPrecoMinimo(), mCasasDecimais))) {
            mView.onErrorPrecoMinimo(mProduto.getPrecoMinimo());
            return;
        }

        if(!isComissaoValida(percComissao)) {
            mView.onErrorComissaoInvalida(Param.getParam().getComissaoMargemMinima(),
                    Param.getParam().getComissaoMargemMaxima());
            return;
        }

        boolean canAdd;

        // With a price table, the quantity must fit the price's minimum and maximum, and a
        // fixed-price table refuses any header discount or factor.
        if (mPedido.getTipoPedido().utilizaTabelaPreco()) {

            PrecoProduto precoProduto = mProduto.getPrecoObjeto(selected.getCodigo(), embalagem.getCodigo());
            canAdd = verifyQtdeMaxAndMinTabPreco(precoProduto, quantidade);

            if (!canAdd) {
                return;
            }

            if (selected.isPrecoFixo() && (mPedido.getDescontoCab() != 0 || mPedido.getFatorCab() != 0)) {
                mView.onErrorTabelaFator();
                return;
            }
        }

        // The package's minimum quantity applies to every order type.
        if (quantidade < embalagem.getQuantidadeMinima()) {
            mView.onErrorQtdeMinimaEmbalagem(MathUtil.Arre(embalagem.getQuantidadeMinima(), 2));
            return;
        }

        // When the order type does not allow single units, the quantity must be a multiple. The
        // first matching rule applies: table-driven segregation, product segregation, the client's
        // package-multiple obligation, the package's own multiple, then the progressive discount
        // multiple. A positive progressive multiple replaces the other multiples. On a mismatch
        // the corrected quantity is written to the view and the save stops, so the user sees the
        // change and saves again.
        if (!mPedido.getTipoPedido().permiteUnidade()) {
            PrecoProduto precoProduto;
            if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
                precoProduto = mProduto.getPrecoObjeto(mPedido.getTabelaPreco().getCodigo(), embalagem.getCodigo());
            } else {
                precoProduto = ProdutoRep.sInstance.getPorItem(mItem, mPedido);
            }

            double qtdeMultipla;
            double multiplo = 0;
            if (mDescontoProgressivoAtual != null) {
                multiplo = mDescontoProgressivoAtual.getMultiplo();
            }

            double qtdeMax = 0;
            if (precoProduto != null) {
                qtdeMax = precoProduto.getQtdeMaxima();
            }

            // Segregation multiples apply only to a product with exactly one segregation whose
            // multiple is positive, and they are computed to 4 decimals.
            if (Param.getParam().isUtilizaSegTabPreco()) {
                if (mProduto.isSegregacao() && precoProduto.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO && mProduto.getSegregacoes() != null && mProduto.getSegregacoes().size() == 1 && mProduto.getSegregacoes().get(0).getQtdMultiplo() > 0) {

                    if (multiplo > 0) {
                        qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultiplaDescProguessivo(quantidade, 4, multiplo);
                    } else {
                        qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultipla(quantidade, 4);
                    }

                    // When the next multiple passes the price's maximum quantity, the largest
                    // multiple under the maximum is used instead, and the warning says the maximum
                    // was reached.
                    if (qtdeMultipla != quantidade) {
                        if (qtdeMax > 0 && qtdeMultipla > qtdeMax) {
                            if (multiplo > 0) {
                                qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultiplaMaximaDescProgressivo(quantidade, 4, multiplo);

                            } else {
                                qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultiplaMaxima(quantidade, 4);
                            }
                            mView.onAvisoQuantidadeAlteradaQtdMaximaAtingida(String.valueOf(multiplo > 0 ? multiplo : mProduto.getSegregacoes().get(0).getQtdMultiplo())
                                    , FormatUtil.toDecimal(qtdeMultipla, mCasasDecimais), String.valueOf(qtdeMax));
                        } else {
                            mView.onAvisoQuantidadeAlterada(String.valueOf(multiplo > 0 ? multiplo : mProduto.getSegregacoes().get(0).getQtdMultiplo())
                                    , FormatUtil.toDecimal(qtdeMultipla, mCasasDecimais));
                        }
                        mView.setQuantidade(FormatUtil.toDecimal(qtdeMultipla, getEmbalagem().isDecimal() ? 4 : 0));
                        return;
                    }

                }

            } else if (mProduto.isSegregacao() && mProduto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO && mProduto.getSegregacoes() != null && mProduto.getSegregacoes().size() == 1 && mProduto.getSegregacoes().get(0).getQtdMultiplo() > 0) {

                if (multiplo > 0) {
                    qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultiplaDescProguessivo(quantidade, 4, multiplo);

                } else {
                    qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultipla(quantidade, 4);
                }

                if (qtdeMultipla != quantidade) {
                    if (qtdeMax > 0 && qtdeMultipla > qtdeMax) {
                        if (multiplo > 0) {
                            qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultiplaMaximaDescProgressivo(quantidade, 4, multiplo);

                        } else {
                            qtdeMultipla = mProduto.getSegregacoes().get(0).retornaQtdMultiplaMaxima(quantidade, 4);
                        }
                        mView.onAvisoQuantidadeAlteradaQtdMaximaAtingida(String.valueOf(multiplo > 0 ? multiplo : mProduto.getSegregacoes().get(0).getQtdMultiplo()), FormatUtil.toDecimal(qtdeMultipla, mCasasDecimais), String.valueOf(qtdeMax));
                    } else {
                        mView.onAvisoQuantidadeAlterada(String.valueOf(multiplo > 0 ? multiplo : mProduto.getSegregacoes().get(0).getQtdMultiplo()), FormatUtil.toDecimal(qtdeMultipla, mCasasDecimais));
                    }
                    mView.setQuantidade(FormatUtil.toDecimal(qtdeMultipla, getEmbalagem().isDecimal() ? 4 : 0));
                    return;
                }

            } else if (mPedido.getCliente().isObrigarMultploEmb()) {

                // Uses BigDecimal.remainder so that decimal quantities give an exact remainder.
                // Example: 10 with multiple 6 leaves 4, so the quantity goes up to 12, or down to
                // 6 when the maximum is 11. No correction is made when the multiple equals the
                // chosen package quantity.
                double multiploDaEmbalagem = BigDecimal.valueOf(quantidade)
                        .remainder(BigDecimal.valueOf(multiplo > 0 ? multiplo : mProduto.getQtdEmbalagem()))
                        .doubleValue();

                if (MathUtil.Arre(multiploDaEmbalagem, 4) != 0
                        && (multiplo > 0
                        ? multiplo
                        : mProduto.getQtdEmbalagem()) != embalagem.getQuantidade()) {

                    double multSuperior = MathUtil.nextMultiple(quantidade, multiplo > 0 ? multiplo : mProduto.getQtdEmbalagem());
                    if (qtdeMax > 0 && multSuperior > qtdeMax) {
                        double multInferior = MathUtil.previousMultiple(quantidade, multiplo > 0 ? multiplo : mProduto.getQtdEmbalagem());
                        mView.onAvisoQuantidadeAlteradaQtdMaximaAtingida(String.valueOf(multiplo > 0 ? multiplo : mProduto.getQtdEmbalagem()), FormatUtil.toDecimal(multInferior, mCasasDecimais), String.valueOf(qtdeMax));
                        multSuperior = multInferior;
                    } else {
                        mView.onAvisoQuantidadeAlterada(String.valueOf(multiplo > 0 ? multiplo : mProduto.getQtdEmbalagem()), FormatUtil.toDecimal(multSuperior, mCasasDecimais));
                    }
                    mView.setQuantidade(FormatUtil.toDecimal(multSuperior, getEmbalagem().isDecimal() ? 4 : 0));
                    return;
                }
            } else if (embalagem.getQuantidadeMultiplo() > 1) {

                if (multiplo > 0) {
                    qtdeMultipla = embalagem.retornaQtdMultiplaDescProguessivo(quantidade, mCasasDecimais, multiplo);
                } else {
                    qtdeMultipla = embalagem.retornaQtdMultipla(quantidade, mCasasDecimais);
                }


                if (qtdeMultipla != quantidade) {

                    if (qtdeMax > 0 && qtdeMultipla > qtdeMax) {
                        if (multiplo > 0) {
                            qtdeMultipla = embalagem.retornaQtdMultiplaMaximaDescProguessivo(quantidade, mCasasDecimais, multiplo);
                        } else {
                            qtdeMultipla = embalagem.retornaQtdMultiplaMaxima(quantidade, mCasasDecimais);
                        }
                        mView.onAvisoQuantidadeAlteradaQtdMaximaAtingida(String.valueOf(multiplo > 0 ? multiplo : embalagem.getQuantidadeMultiplo()), FormatUtil.toDecimal(qtdeMultipla, mCasasDecimais), String.valueOf(qtdeMax));
                    } else {
                        mView.onAvisoQuantidadeAlterada(String.valueOf(multiplo > 0 ? multiplo : embalagem.getQuantidadeMultiplo()), FormatUtil.toDecimal(qtdeMultipla, mCasasDecimais));
                    }
                    mView.setQuantidade(FormatUtil.toDecimal(qtdeMultipla, getEmbalagem().isDecimal() ? 4 : 0));
                    return;
                }
            } else if (mDescontoProgressivoAtual != null && mDescontoProgressivoAtual.getMultiplo() > 0) {
                // Only a progressive multiple is left. The same next-or-previous multiple
                // correction applies, skipped when the multiple equals the package quantity.
                if (MathUtil.Arre(BigDecimal.valueOf(quantidade).remainder(BigDecimal.valueOf(multiplo)).doubleValue(), 4) != 0 && multiplo != embalagem.getQuantidade()) {
                    double multSuperior = MathUtil.nextMultiple(quantidade, multiplo);
                    if (qtdeMax > 0 && multSuperior > qtdeMax) {
                        double multInferior = MathUtil.previousMultiple(quantidade, multiplo);
                        mView.onAvisoQuantidadeAlteradaQtdMaximaAtingida(String.valueOf(multiplo), FormatUtil.toDecimal(multInferior, mCasasDecimais), String.valueOf(qtdeMax));
                        multSuperior = multInferior;
                    } else {

                        mView.onAvisoQuantidadeAlterada(String.valueOf(multiplo), FormatUtil.toDecimal(multSuperior, mCasasDecimais));
                    }
                    mView.setQuantidade(FormatUtil.toDecimal(multSuperior, getEmbalagem().isDecimal() ? 4 : 0));
                    return;
                }
            }
        }

        // estoqueDebito is the extra stock the validation below may count beyond immediate stock.
        // It starts as the selected next entry's stock.
        double estoqueDebito = 0;
        if (mEntradaSelecionada != null) {
            estoqueDebito = FormatUtil.toDouble(mEntradaSelecionada.getQtdEstoque());
        }
        if (!Param.getParam().isSelecionaProximasEntradas()
                && !Param.getParam().isPermiteSelecaoEntradaFutura()) {
            // Future-stock mode. The selected future quantities plus the immediate stock used must
            // add up exactly to the quantity: 6 + 4 passes for 10, and 6 + 3 is rejected.
            if(!mProduto.hasSegregacao() && Param.getParam().isPermiteSelecaoEstoqueFuturo()
                    && mProduto.hasEstoqueFuturo()) {
                double estoqueTotal = ArrayUtil.sum(
                        Collections2.transform(mItem.getEstoquesFuturos()
                        , EstoqueEmpresaFuturo::getEstoqueSelecionado));
                ArrayUtil.sum(Collections2.transform(mItem.getEstoquesFuturos(), EstoqueEmpresaFuturo::getEstoque));
                estoqueTotal = estoqueTotal + mItem.getEstoqueImediatoUtilizado();

                TipoPedidoEstoquePerm estoques =
                        EstoqueRep.getInstance(this.getContext()).getLocaisEstoquePermitidos(mPedido);

                if(estoques.isBloquear()) {
                    mView.onErrorSemEstoque("Estoque insuficiente!");
                    return;
                }

                if(quantidade != estoqueTotal) {
                    mView.onErrorEstoqueFuturo();
                    return;
                }

                if(!mItem.getEstoquesFuturos().isEmpty()) {
                    double estoquesFuturos = ArrayUtil.sum(
                            Collections2.transform(mItem.getEstoquesFuturos(), EstoqueEmpresaFuturo::getEstoque));
                    double qtdEmb = getEmbalagem().getQuantidade();
                    // Converts the future stock into package units. A factor above 1 divides (24
                    // units in a 12-pack give 2) and a factor of 1 or less multiplies (10 × 0.5 =
                    // 5).
                    estoqueDebito = qtdEmb > 1 ? estoquesFuturos / qtdEmb : estoquesFuturos * qtdEmb;
                }
            }

        } else if (Param.getParam().isSelecionaProximasEntradas() || Param.getParam().isPermiteSelecaoEntradaFutura()) {
            // Next-entries mode. The total of pending entries, converted to package units the same
            // way as above, becomes estoqueDebito, and the first entry returned is kept as the
            // selected one.
            if (!Param.getParam().getPermiteSelecaoEntradaFutura().equals("S") || mEntradaSelecionada != null) {

                List<EntradaProduto> listEntradas =
                        EntradaProdutoRep.getInstance(getContext()).getAllPorProduto(mProduto.getCodigo(), "P");

                estoqueDebito = getEmbalagem().getQuantidade() > 1
                        ? getQuantidadeTotalProximasEntradas(embalagemList, listEntradas) / getEmbalagemItem().getQuantidade()
                        : getQuantidadeTotalProximasEntradas(embalagemList, listEntradas) * getEmbalagemItem().getQuantidade();

                // Seleciona a primeira entrada da lista
                if (!listEntradas.isEmpty()) {
                    mEntradaSelecionada = listEntradas.get(0);
                }
            }
        }

        try {
            // Stock validation for the quantity. The exception message is shown as the stock error
            // and the item is not saved.
            mProduto.validaQuantidadeEstoque(quantidade,
                    embalagemList,
                    embalagem, fidelidade,
                    estoqueDebito, false, false);
        } catch (ItemPedidoException e) {
            mView.onErrorSemEstoque(e.getMessage());
            return;
        }

        // Segregation rules come from the current price when segregation is table-driven, and from
        // the product otherwise. With exactly one segregation and the mandatory type, a single
        // line with the whole quantity is built automatically. The lines must then add up to the
        // quantity. With the optional type, the total is checked only when lines exist.
        if (mProduto.isSegregacao()) {
            if (Param.getParam().isUtilizaSegTabPreco()) {

                if (precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_SEGREGACAO) {
                    if (mProduto.getSegregacoes().size() == 1) {
                        mItemSegregacoes = new ArrayList<>();
                        ItemPedidoSegregacao itemSegregacao = new ItemPedidoSegregacao();
                        itemSegregacao.setCodigoEmpresa(mProduto.getCodigoEmpresa());
                        itemSegregacao.setCodigoProduto(mProduto.getCodigo());
                        itemSegregacao.setQuantidade(quantidade);
                        itemSegregacao.setDescricao(mProduto.getSegregacoes().get(0).getDescricao());
                        itemSegregacao.setCodigoSegregacao(mProduto.getSegregacoes().get(0).getCodigo());
                        itemSegregacao.setCodigoTipoPedido(mPedido.getTipoPedido().getCodigo());
                        itemSegregacao.setCodigoPedido(mPedido.getNumeroPedidoERP());
                        mItemSegregacoes.add(itemSegregacao);

                    }
                    if (mItemSegregacoes == null || quantidadeTotalSegregacao(mItemSegregacoes) != quantidade) {
                        mView.onErrorSegregacao(precoProdutoAtual.getTipoSegregacao());
                        return;
                    }


                } else if (precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_POSSUI_SEGREGACAO) {
                    if (mItemSegregacoes != null && !mItemSegregacoes.isEmpty()) {
                        if (quantidadeTotalSegregacao(mItemSegregacoes) != quantidade) {
                            mView.onErrorSegregacaoQuantidade(MathUtil.Arre(quantidade, 2), MathUtil.Arre(quantidadeTotalSegregacao(mItemSegregacoes), 0));
                            return;
                        }
                    }
                } else if (precoProdutoAtual.getTipoSegregacao() == PrecoProduto.SEGREGACAO_OBRIGA_OBSERVACAO) {
                    if (mObservacaoSegregacao.isEmpty()) {
                        mView.onErrorSegregacao(precoProdutoAtual.getTipoSegregacao());
                        return;
                    }
                } else if (precoProdutoAtual.isSegregacaoCaixaSupermercado()) {
                    if (mCxSupermercadoQuantidadeDe >= mCxSupermercadoQuantidadeAte || StringUtils.isNullOrEmpty(mCxSupermercadoMensagem)) {
                        mView.onErrorSegregacao(precoProdutoAtual.getTipoSegregacao());
                        return;
                    }
                }

            } else {
                if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_SEGREGACAO) {
                    if (mProduto.getSegregacoes().size() == 1) {
                        mItemSegregacoes = new ArrayList<>();
                        ItemPedidoSegregacao itemSegregacao = new ItemPedidoSegregacao();
                        itemSegregacao.setCodigoEmpresa(mProduto.getCodigoEmpresa());
                        itemSegregacao.setCodigoProduto(mProduto.getCodigo());
                        itemSegregacao.setQuantidade(quantidade);
                        itemSegregacao.setDescricao(mProduto.getSegregacoes().get(0).getDescricao());
                        itemSegregacao.setCodigoSegregacao(mProduto.getSegregacoes().get(0).getCodigo());
                        itemSegregacao.setCodigoTipoPedido(mPedido.getTipoPedido().getCodigo());
                        itemSegregacao.setCodigoPedido(mPedido.getNumeroPedidoERP());
                        mItemSegregacoes.add(itemSegregacao);

                    }
                    if (mItemSegregacoes == null || quantidadeTotalSegregacao(mItemSegregacoes) != quantidade) {
                        mView.onErrorSegregacao(mProduto.getTipoSegregacao());
                        return;
                    }

                } else if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_POSSUI_SEGREGACAO) {
                    if (mItemSegregacoes != null && !mItemSegregacoes.isEmpty()) {
                        if (quantidadeTotalSegregacao(mItemSegregacoes) != quantidade) {
                            mView.onErrorSegregacaoQuantidade(MathUtil.Arre(quantidade, 2), MathUtil.Arre(quantidadeTotalSegregacao(mItemSegregacoes), 0));
                            return;
                        }
                    }
                } else if (mProduto.getTipoSegregacao() == Produto.SEGREGACAO_OBRIGA_OBSERVACAO) {
                    if (mObservacaoSegregacao.isEmpty()) {
                        mView.onErrorSegregacao(getProduto().getTipoSegregacao());
                        return;
                    }
                } else if (mProduto.isSegregacaoCaixaSupermercado()) {
                    if (mCxSupermercadoQuantidadeDe >= mCxSupermercadoQuantidadeAte || StringUtils.isNullOrEmpty(mCxSupermercadoMensagem)) {
                        mView.onErrorSegregacao(getProduto().getTipoSegregacao());
                        return;
                    }
                }
            }
        }

        // Per-unit retorno paid is rtp. The retorno charged per unit is rtp × markup, and both
        // totals multiply by the quantity.
        double vrTabelaPreco = precoProdutoAtual.getPreco();
        double vrRetorno = rtp * quantidade;
        double vrRetornoUnitario = rtp * rtpMarkup;
        double vrCobradoRetorno = vrRetornoUnitario * quantidade;


        // Header discount as a factor: 10% accumulated gives 0.9. For a price flagged not to
        // change, the order's own discount is divided out again: 0.9 / (1 - 10/100) = 1, so only
        // other accumulated discounts remain.
        double fatorDescontoCabec = 1 - mPedido.getDescontoAcumulado() / 100;

        //se for não alterar preco entao eu devo reverter o desconto do cabecalho
        if (precoProdutoAtual.isNaoAlteraPreco()) {
            fatorDescontoCabec = fatorDescontoCabec / (1 - mPedido.getDesconto() / 100);

        }

        // The item discount is measured against the table price after the header factor. Example:
        // table 50 × 0.9 = 45, and a price of 40.5 gives 100 - 90 = 10%.
        double vrTabelaComDesconto = MathUtil.Arre(fatorDescontoCabec * vrTabelaPreco, mCasasDecimais);
        double percentualDesconto = 100 - ((preco / vrTabelaComDesconto) * 100);
        percentualDesconto = MathUtil.Arre(percentualDesconto, 10);

        double vrDesconto = vrTabelaComDesconto - preco;
        // Index of an item for the same product already in the order, or -1. Its earlier verba is
        // read so the balance check and the update below can replace it instead of adding to it.
        int indice = retornaIndiceItemNoPedido(mProduto);

        double valorTotalVerba = 0;

        if(indice > -1){
            valorTotalVerba = mPedido.getItem(indice).getVerbaTotal();
        }

        // The commission is reloaded from the current price's code, replacing the one used for the
        // guards above.
        comissaoItem = ComissaoRep.getInstance(this.getContext()).getById(precoProdutoAtual.getCodigoComissao());
        TipoPedido tipoPedido = mPedido.getTipoPedido();
        double valorBonificado = 0.0;
        boolean atualizaVerba = false;

        // Verba is only computed when the commission exists and there is no retorno. An item with
        // retorno gets zero verba.
        if (comissaoItem != null) {
            if (vrRetornoUnitario != 0) {
                valorBonificado = 0;
            } else {
                // Verba commission on an order that is not of margin type "M". Verba is the price
                // above the promotional table value, times the quantity. Example: vrPromocao 95
                // and a price of 98 on 10 units give 30, and a 50% creditar percentage on the
                // commission leaves 15. A negative difference is used verba and is not scaled.
                if (comissaoItem.isVerba() && !mPedido.getTipoComissao().equals("M")) {
                    if (mSaldoRepresentante == null) {
                        mView.showError(R.string.comissao, R.string.aviso_saldo_repres_null);
                        return;
                    }
                    //break factor to flex
                    double descontoPromocao = MathUtil.percentualToFator(precoProdutoAtual.getDescontoPromocao(quantidade));
                    double descontoFlex = MathUtil.percentualToFator(precoProdutoAtual.getDescontoFlex() + precoProdutoAtual.getDescontoPromocao(quantidade));

                    //valor de tabela com o desconto promocional
                    double vrPromocao = vrTabelaPreco * descontoPromocao;

                    //valor de tabela com o desconto flex
                    double vrFlex = 0;
                    if(descontoFlex != 1) {
                        vrFlex = descontoFlex * vrTabelaPreco;
                    }

                    valorBonificado = preco - vrPromocao;
                    valorBonificado = valorBonificado * quantidade;

                    // For order types that debit the seller at a fixed percentage, verba is a
                    // debit of the table price times that percentage, whatever the price. Example:
                    // 100 × 10% on 5 units gives -50.
                    if(tipoPedido.debitaRCA() && tipoPedido.isLocalDebitoVerba() && tipoPedido.getPercentualDebitar() > 0) {
                        valorBonificado = -(vrTabelaPreco *
                                (tipoPedido.getPercentualDebitar() / 100.0));
                        valorBonificado = valorBonificado * quantidade;
                    } else {
                        if (valorBonificado > 0) {
                            double fatorValorVerbaPadrao = 1;
                            if (comissaoItem.getPercentualVerbaCreditar() > 0) {
                                fatorValorVerbaPadrao = comissaoItem.getPercentualVerbaCreditar() / 100;
                            }
                            valorBonificado *= fatorValorVerbaPadrao;
                        }
                    }

                    //verifico se eu posso adicionar item ou nao baseado no valor gerado
                    if (!tipoPedido.isPoliticaSemRegras()) {
                        // The price may not go below the table value after the promotion and flex
                        // discounts together, unless the order type has no rules. A vrFlex of 0
                        // means no flex floor.
                        if (preco < vrFlex) {
                            mView.onErrorDescontoFlex(FormatUtil.toDecimal(vrFlex));
                            return;
                        }

                        if (!mPedido.isOrcamento()) {
                            // The projected balance is the seller balance minus the order's verba
                            // used and this item's previous verba, plus the new verba. Example:
                            // 500 - (100 + 0) - 450 = -50, and a tolerance of 20 leaves -30. That
                            // blocks a debit when negative verba is not allowed. With generated
                            // verba enabled, the order's generated verba is added before the test.
                            double saldoFinal = (mSaldoRepresentante.getSaldoRepresentante() - (mPedido.getVerbaUtilizada() + valorTotalVerba)) + valorBonificado;

                            double tolerancia = saldoFinal + mSaldoRepresentante.getTolerancia();

                            if (Param.getParam().isUtilizaVerbaGerada()) {
                                double saldoTemp = tolerancia + mPedido.getVerbaGerada();
                                double verbaRepresentante = mSaldoRepresentante.getSaldoRepresentante();
                                double verbaGerada = mPedido.getVerbaGerada();
                                double verbaUsada = mPedido.getVerbaUtilizada();

                                double totalSaldo = verbaRepresentante - verbaUsada + verbaGerada;
                                double saldoItem = totalSaldo + (valorBonificado);

                                if (saldoTemp < 0 && !Param.getParam().isPermiteVerbaNegativa() && valorBonificado < 0) {
                                    mView.onErrorSaldoNegativo(MathUtil.Arre(verbaRepresentante, 2), MathUtil.Arre(saldoItem, 2), mSaldoRepresentante.getTolerancia());
                                    return;
                                }
                            } else {
                                if (tolerancia < 0 && !Param.getParam().isPermiteVerbaNegativa() && valorBonificado < 0) {
                                    double verbaRepresentante = mSaldoRepresentante.getSaldoRepresentante() - mPedido.getVerbaUtilizada();
                                    mView.onErrorSaldoNegativo(MathUtil.Arre(verbaRepresentante, 2), MathUtil.Arre(saldoFinal, 2), mSaldoRepresentante.getTolerancia());
                                    return;
                                }
                            }
                        }
                    }
                    // The order's verba totals are only changed further down, after every
                    // remaining check has passed.
                    atualizaVerba = true;

                } else {
                    // A margin-type commission on an empty order marks the whole order as "M".
                    // Afterwards a non-margin item is refused, so one order never mixes margin and
                    // non-margin commissions.
                    if (comissaoItem.isMargem()) {
                        if (!mPedido.hasItens() && comissaoItem.isMargem()) {
                            mPedido.setTipoComissao("M");
                        }
                    } else if (mPedido.getTipoComissao().equals("M")) {
                        mView.onErrorItemMargem();
                        return;
                    }

                    valorBonificado = 0;
                }
            }
        }

        // Retorno as a share of the table price plus the discount. Example: retorno 5 on table 50
        // is 10%, and with a 10% discount the total is 20%. This value is what validaLimites
        // compares with the discount limit.
        double percentualRetorno = ((vrRetornoUnitario / vrTabelaPreco) * 100) + percentualDesconto;
        percentualRetorno = MathUtil.Arre(percentualRetorno, mCasasDecimais);
        boolean hasValidaLimitesSuccess = false;

        // After the password dialog has been accepted, the limit check is skipped.
        if (!mDigitouSenha) {
            try {
                hasValidaLimitesSuccess = validaLimites(precoProdutoAtual, preco, vrRetornoUnitario != 0, percentualRetorno);
            } catch (UltrapassaLimitesException e) {
                mView.onErrorLimite(e.getMessage());
                return;
            }

            if (!hasValidaLimitesSuccess) {
                return;
            }
        }

        // The retorno charged per unit may not exceed the unit price.
        if (vrRetornoUnitario > preco) {
            mView.onErrorRetorno();
            return;
        }

        // Verba bonificada for types that debit it: table price × debit percentage × quantity, as
        // a negative amount. The stored order's amount is taken off the seller balance before the
        // order's in-memory amount is added back. The save is refused if the balance minus this
        // item's earlier amount plus the new one goes below zero.
        double valorBonificada = 0;
        if(!mPedido.isOrcamento()
                && Param.getParam().isUtilizaVerbaBonificada()) {
            if(tipoPedido.isLocalDebitoVerbaBonif()) {
                valorBonificada = -(vrTabelaPreco * (tipoPedido.getPercentualDebitar() / 100));
                valorBonificada = valorBonificada * quantidade;

                SaldoVerbaBonificacaoRep instance =
                        SaldoVerbaBonificacaoRep.getInstance();
                SaldoVerbaBonificacao saldoBonificadoRepres =
                        instance.getById(Param.getParam().getCodigoVendedor());
                Pedido pedido = PedidoRep.getInstance().
                        getPedido(mPedido.getNumeroPedidoERP(), mPedido.getTipoPedido().getCodigo(), mPedido.getEmpresa().getCodigo());
                if(pedido != null) {
                    saldoBonificadoRepres.atualizaSaldo(-pedido.getVerbaBonificada());
                }

                double totalSaldo = saldoBonificadoRepres.getSaldo() + mPedido.getVerbaBonificada();
                if(totalSaldo + valorBonificada - mItem.getVerbaBonificada() < 0) {
                    mView.onErrorSaldoVerbaBonifUltrapassado(MathUtil.Arre(totalSaldo, mCasasDecimais));
                    return;
                }
            } else if(tipoPedido.isVenda()){
                valorBonificada =  preco;
                valorBonificada = (mPedido.getCliente().getPercentualVerbaBonificada()/100) *
                        valorBonificada * quantidade;
            }
            // This item's previous amount is replaced in the order total instead of added to it.
            // Example: total 200 with a previous 20 and a new 30 becomes 210.
            mPedido.setVerbaBonificada(mPedido.getVerbaBonificada()-mItem.getVerbaBonificada());
            mPedido.setVerbaBonificada(mPedido.getVerbaBonificada()+valorBonificada);
        }

        if (GuaSharedRep.getInstance().hasPropostaWeb() &&
                Param.getParam().hasResponsavelPropostaWeb()) {
            FaixaPedido faixa;
            faixa = FaixaPedidoRep.getInstance().getByPedido(mPedido);
            // A discount above the order band's maximum flags a proposal only when the band is set
            // to generate one.
            if(faixa != null && faixa.isGeraProposta() && percentualDesconto > faixa.getPercDescontoMax()) {
                mMotivoProposta = MOTIVO_PROPOSTA_FAIXA_PEDIDO;
                mItemPropBloqueado = "S";
                mLimite = faixa.getPercDescontoMax();
                mProposto = percentualDesconto;
            }
        }

        if(mItemPropBloqueado == null) {
            mItemPropBloqueado = "N";
        }

        mItem.setItemPropBloqueado(mItemPropBloqueado);
        // When the order type needs proposal approval, the item always starts unapproved.
        // Otherwise it counts as approved exactly when it is not blocked.
        if (GuaSharedRep.getInstance().hasPropostaWeb()
                && mPedido.getTipoPedido().isAprovacaoProposta()) {
            mItem.setItemPropAprovado("N");
        } else {
            mItem.setItemPropAprovado(mItemPropBloqueado.equals("S") ? "N" : "S");
        }

        mItem.setLimite(mLimite);
        mItem.setProposto(mProposto);
        mItem.setMotivoProposta(mMotivoProposta);
        mItem.setQuantidadeVendida(quantidade);
        mItem.setValorVenda(preco);
        mItem.setDesconto(percentualDesconto);
        mItem.setDescricaoEmbalagem(embalagem.getCodigo());
        mItem.setQuantidadeEmbalagem(embalagem.getQuantidade());
        mItem.setEmbalagem(embalagem);
        mItem.setValorOriginal(MathUtil.Arre(vrTabelaPreco, mCasasDecimais));

        if (mPedido.getTipoPedido().utilizaTabelaPreco()) {
            mItem.setTabelaPreco(selected.getCodigo());
        }

        mItem.setValorDesconto(vrDesconto);
        mItem.setValorTabela(precoProdutoAtual.getValorTabela(quantidade));
        mItem.setEan13(mProduto.getEan13());
        mItem.setDun14(mProduto.getDun14());

        // Quantity beyond current stock is recorded as coming from next entries. Example: stock 8
        // and quantity 10 give 2. Calling getItem() here also copies the view's current inputs
        // onto mItem.
        if (Param.getParam().isPermiteSelecaoEntradaFutura()) {
            if(mProduto.getQtdEstoque() > mItem.getQuantidadeVendida() ||
                    (getItem().getEstoqueDebitar() == null || getItem().getEstoqueDebitar().equals(""))) {
                mItem.setQtdeProximasEntradas(0);
            } else {
                mItem.setQtdeProximasEntradas(mItem.getQuantidadeVendida() - mProduto.getQtdEstoque());
            }
        }

        //Total do ITEM (Valor de tabela X quantidade)
        mItem.setValorBruto(vrTabelaPreco * quantidade);
        mItem.setCodigoProduto(mProduto.getCodigo());
        mItem.setCondPgtoItem(mProduto.getCondPgtoItem());
        mItem.setDescricaoProduto(mProduto.getDescricao());
        mItem.setReferenciaProduto(mProduto.getReferencia());
        mItem.setCustoProduto(mProduto.getPrecoCusto());
        mItem.setClassificacaoFiscal(mProduto.getNcm());
        mItem.setCodigoCest(mProduto.getCodigoCest());
        mItem.setDesembuteIpi(mProduto.getDesembuteIpi());
        mItem.setMarca(mProduto.getCodigoMarca());
        mItem.setSegregacoes(new ArrayList<>(mItemSegregacoes));
        mItem.setObservacao(mObservacaoSegregacao);
        mItem.setMensagem(mCxSupermercadoMensagem);
        mItem.setDe(mCxSupermercadoQuantidadeDe);
        mItem.setAte(mCxSupermercadoQuantidadeAte);
        mItem.setCodigoComissao(precoProdutoAtual.getCodigoComissao());

        // Volume = Volume do produto X fator da embalagem X quantidade
        double valVolume = Double.parseDouble(mProduto.getVolume()) * embalagem.getQuantidade() * quantidade;
        Log.i("ItemPresenter", "Volume calc for " + mProduto.getCodigo() +
                ": volume=" + mProduto.getVolume() + " * emb=" + embalagem.getQuantidade() +
                " * qtd=" + quantidade + " = " + valVolume);
        mItem.setVolume(valVolume);

        mItem.setPeso(mProduto.getPesoBruto() * embalagem.getQuantidade() * quantidade);
        mItem.setPesoLiquido(mProduto.getPesoLiquido() * embalagem.getQuantidade() * quantidade);
        // The item's previous verba is undone first and the new amount applied after, so editing
        // the same item repeatedly never accumulates. The order's verba totals change only once
        // every check has passed.
        if (atualizaVerba) {
            removeVerbaAnterior(valorTotalVerba);

            if (valorBonificado > 0) {
                mPedido.setVerbaGerada(mPedido.getVerbaGerada() + valorBonificado);
            } else {
                mPedido.setVerbaUtilizada(mPedido.getVerbaUtilizada() + Math.abs(valorBonificado));
            }
        }
        // The verba is stored on the item even when atualizaVerba is false. A later edit or
        // excluirItem then reverses exactly this value.
        mItem.setVerbaTotal(valorBonificado);
        mItem.setValorAquisicao(mProduto.getValorAquisicao());

        // The stock to debit is the first entry date in next-entries mode, and the selected entry
        // otherwise.
        if (Param.getParam().isSelecionaProximasEntradas()) {
            mItem.setEstoqueDebitar(EntradaProdutoRep
                    .getInstance(this.getContext())
                    .getPrimeiraDataEntradas(mItem.getCodigoProduto()));
        } else {
            mItem.setEstoqueDebitar(getProximaEntrada(mEntradaSelecionada));
        }

        mItem.setFatorVenda(mProduto.getQtdEmbalagem());

        // getAliquotaIpi returns a rate, so the item's IPI is rate / 100 × price × quantity.
        // Example: 10% of 20 × 5 gives 10.
        double vrIpi = getAliquotaIpi(fidelidade);
        mItem.setValorIPI(vrIpi / 100 * preco * quantidade);
        mItem.setAliquotaIPI(vrIpi);
        mItem.setVerbaBonificada(valorBonificada);
        // Tax is recomputed on the finished mItem. ST and FCP are stored per unit and multiplied
        // by the quantity.
        Pair<Double, Double> resultSt = TributacaoRep.getInstance(this.getContext())
                .getValorStFcp(mPedido.getEmpresa()
                        , mPedido.getTipoPedido().getCodigo()
                        , mPedido.getCliente()
                        , mItem
                        , fidelidade);

        Dlog.log("valorStFcp res: " + resultSt);
        double valorStUnit = resultSt.first;
        mItem.setValorST(valorStUnit * quantidade);
        mItem.setValorSTUnit(valorStUnit);

        double valorFcpUnit = resultSt.second;
        mItem.setValorFCP(valorFcpUnit * quantidade);
        mItem.setValorFCPUnit(valorFcpUnit);
        mItem.setTabela(selected);
        // Negative retorno inputs are stored as zero.
        mItem.setRetorno(Math.max(rtp, 0));
        mItem.setRetornoMarkup(Math.max(rtpMarkup, 0));
        mItem.setTotalRetornoPago(Math.max(vrRetorno, 0));
        mItem.setTotalRetornoCobrado(Math.max(vrCobradoRetorno, 0));

        mItem.setFatorDescontoPromocional(MathUtil.percentualToFator(precoProdutoAtual.getDescontoPromocao(quantidade)));

        mItem.setConsumo(isConsumo);

        double percentualFrete = 0;
        double vrFreteMetroCubico = 0;

        // Automatic freight applies only to orders that are not FOB and to clients with automatic
        // freight. A getPagadorFrete() of 2 turns it off.
        if(!mPedido.isFreteFob() && mPedido.getCliente().isFreteAutomatico()) {
            percentualFrete = mPercentualFrete;
            vrFreteMetroCubico = mVrMetroCubicoFrete;

            if(mPedido.getPagadorFrete() == 2) {
                percentualFrete = 0;
                vrFreteMetroCubico = 0;
            }
        }
        // Two freight figures: a percentage of the line value (5% of 10 × 20 = 10) and a
        // volume-based one. getCalculoFrete() "0" takes the larger. Any other value takes the
        // smaller positive volume-based figure, and otherwise the percentage one.
        double vrFrete = (percentualFrete / 100) * quantidade * preco;
        double freteCalculado = vrFreteMetroCubico * mItem.getVolume();

        if (Param.getParam().getCalculoFrete().equals("0")) {
            mItem.setFrete(freteCalculado > 0 && freteCalculado > vrFrete ? freteCalculado : vrFrete);
        } else {
            mItem.setFrete(freteCalculado > 0 && freteCalculado < vrFrete ? freteCalculado : vrFrete);
        }

        boolean isPropostaAprovada =
                (mPedido.getStatus() != null && mPedido.getStatus().equals("PROPOSTA WEB APROVADA"))
                        || (mPedido.getStatusProposta() != null && mPedido.getStatusProposta().equals("PROPOSTA WEB APROVADA"));

        // Uses the margin status calculaMargem stored on the item. A red margin on an approved
        // proposal unblocks the item. Otherwise it is blocked, and MARGEM_MIN is recorded only
        // when no earlier motive exists.
        if (Param.getParam().isCalculaMargem()) {
            double valorBaseComissao;
            if(comissaoItem != null) {
                valorBaseComissao = comissaoItem.getBase(mItem, preco, vrTabelaPreco);
            }else {
                valorBaseComissao = 0;
            }
            if(mItem.getStatusMagem().equals(Margem.STATUS.VERMELHO)
                    && Param.getParam().hasResponsavelPropostaWeb()
                    && GuaSharedRep.getInstance().hasPropostaWeb()
                    && Param.getParam().getComportamentoMargem() == 4) {
                if (isPropostaAprovada && mItem.isItemPropAprovado()) {
                    mItem.setItemPropBloqueado("N");
                } else {
                    mItem.setItemPropBloqueado("S");
                    mItem.setItemPropAprovado("N");
                    if (StringUtils.isNullOrEmpty(mItem.getMotivoProposta())) {
                        mItem.setMotivoProposta(MOTIVO_PROPOSTA_MARGEM_MIN);
                    }
                }
            }

            mItem.setValorBaseComissao(valorBaseComissao);
            // Commission value is the percentage of the base: 3% of 1000 gives 30.
            mItem.setValorComissao((percComissao / 100) * valorBaseComissao);
            mItem.setPercentualComissao(percComissao);
        }

        mItem.setDigitouSenha(mDigitouSenha);

        // A product not yet in the order is appended; otherwise the existing entry at its index is
        // replaced. The view is given a copy of the product.
        if (indice == -1) {
            //Adiciona o item ao pedido
            mPedido.addItem(mItem);
            mView.onSuccessSaveOrUpdate(produtoCopy(mProduto), true);
        } else {
            mPedido.alteraItem(mItem, indice);
            mView.onSuccessSaveOrUpdate(produtoCopy(mProduto), false);
        }

        // The saved product leaves the application cart. The promotion check then runs in the
        // background, and a draft of the whole order is saved.
        retiraProdutoCarrinho(mView.getContextApplication(), mProduto);

        this.mProduto.setPreco(precoProdutoAtual);

        startTask(VerificaPromocaoTask.newInstance(mPedido, mProduto), TAG_VERIFICA_PROMO_TASK);

        Rascunho.salvaRascunho(mPedido);

    }

    public void applyUltimaVenda(final Object historico) {
        // Fills the package and quantity from a last-sale row. Any other object, including null,
        // only shows a toast.
        if (!(historico instanceof HistoricoPedidosItem))  {
            mView.showToast(R.string.message_last_sale_empty);
            return;
        }

        final String codeEmbHistorico = ((HistoricoPedidosItem) historico).getEmbalagem();

        Embalagem selected = null;
        // The last package whose code equals the history's package is selected.
        for(Embalagem embalagem: embalagemList) {

            if(Objects.equals(embalagem.getCodigo(), codeEmbHistorico)) {
                selected = embalagem;
            }
        }

        if (selected != null) {
            mView.setEmbalagem(selected);

            // The no-argument Handler posts to the current thread's Looper, so the quantity is set
            // 100 ms later, after the package selection has been handled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.setQuantidade(((HistoricoPedidosItem) historico).getQtdePedidoFormatado());
                }
            }, 100L);
        } else {
            mView.showToast(R.string.embalagem_historico_nao_encontrada);
        }
    }

    @Override
    protected void bindComissao() {
        // When commission is shown, the field starts at the configured maximum commission.
        if (Param.getParam().isExibeComissao()) {
            mView.setComissaoVisibility(true);
            mView.setPercentualComissao(FormatUtil.toDecimal(Param.getParam().getComissaoMargemMaxima()));
        } else {
            mView.setComissaoVisibility(false);
        }
    }

    @Override
    protected void bindEstoqueFuturo(Produto produto, double quantidade) {
        // Opens the future-stock view without clearing earlier selections.
        showEstoqueFuturo(quantidade, false);
    }

    @Override
    protected void bindItemPedido(Produto produto) {
        // While restoring, the item given to restoreItem is kept. Otherwise a new empty item is
        // tied to this order's number, type and company.
        if (!mIsRestore){
            mItem = new ItemPedido(mPedido.getNumeroPedidoERP()
                    ,mPedido.getTipoPedido().getCodigo()
                    ,mPedido.getEmpresa().getCodigo());
        }

    }

    @Override
    protected void bindMargem(Produto produto) {
        boolean isExibeSemaforo = Param.getParam().isExibeSemaforo();

        // The margin section shows only for a margin-type commission ("M"). The percentage shows
        // only when the parameter exposes its value.
        if (isExibeSemaforo) {
            mView.setMargemVisibility(comissaoItemAtual != null && comissaoItemAtual.getTipoComissao().equals("M"));
            mView.setPercentualMargemVisibility(Param.getParam().isExibeValorMargem());
        } else if (Param.getParam().isExibeValorMargem()) {
            mView.setMargemVisibility(comissaoItemAtual != null && comissaoItemAtual.getTipoComissao().equals("M"));
            mView.setPercentualMargemVisibility(Param.getParam().isExibeValorMargem());
        } else {
            mView.setMargemVisibility(false);
            mView.setPercentualMargemVisibility(false);
        }
    }

    @Override
    protected void bindRetorno(Produto produto) {
        mView.setRetorno(FormatUtil.toDecimal(0.0));
        exibeRetorno(mItem.getTabela(), produto.getCodigo(), produto.getCodigoEmpresa());
    }

    @Override
    protected void bindSaldoRepresentante() {
        // Loads the seller balance, then credits back what the stored order already used, before
        // any item is checked against it.
        mSaldoRepresentante = mSaldoRep.getById(Param.getParam().getCodigoVendedor());
        resetVerba();
    }

    @Override
    protected void bindSegregacao(Produto produto, double quantidade) {
        // The segregation screen opens automatically only for two or more segregations. When the
        // client must buy package multiples and the product's package differs from the first
        // listed package, it opens with the product's package quantity. An item already in the
        // order uses its saved quantity.
        if (mProduto.getSegregacoes().size() >= 2) {
            double qtdeSegregacao = (getPedido().getCliente().isObrigarMultploEmb()
                    && mProduto.getQtdEmbalagem()
                    != embalagemList.get(0).getQuantidade())
                    ? mProduto.getQtdEmbalagem()
                    : quantidade;

            if (isDigitado(mProduto)) {
                qtdeSegregacao = mItem.getQuantidadeVendida();
            }

            showSegregacao(qtdeSegregacao, getEmbalagemItem());
        }
    }

    @Override
    protected void bindTributacao(Produto produto) {
        // Orders without a price table use the formation-price taxation rule, looked up by product
        // code and NCM; table orders use the one looked up by product.
        if(!mPedido.getTipoPedido().utilizaTabelaPreco()) {
            this.tributacaoMargem = TributacaoMargemRep.getInstance(getContext()).getTributacaoMargemFormaPreco(mPedido.getEmpresa(),
                    mPedido.getTipoPedido().getCodigo(),
                    mPedido.getCliente(),
                    produto.getCodigo(),
                    produto.getNcm(),
                    mPedido.getFidelidade());

        } else {
            this.tributacaoMargem =
                    TributacaoMargemRep.getInstance(getContext()).getTributacaoMargem(mPedido.getEmpresa(),
                            mPedido.getTipoPedido().getCodigo(),
                            mPedido.getCliente(),
                            produto,
                            mPedido.getFidelidade());
        }
    }

    public void buscaHistoricoTrimestral() {
        double margem = 0;
        // Sales suggestion = average monthly quantity × (1 + getPercSugestao / 100), minus the
        // stock found at the client's last collection. Example: 30, 40 and 50 average 40; 10%
        // gives 44; 14 in stock leaves 30.
        double mResVendas = (Param.getParam().getPercSugestao() + 100.0) / 100.0;
        double qntdeColeta = 0;
        double vrGondola = 0;
        double qtdSugerida = 0;
        List<ItemHistoricoMensalProduto> listHistorico;

        ItemPedidoRep instance = ItemPedidoRep.getInstance();

        listHistorico =  instance.getHistoricoTrimestreUnitario(this.mProduto.getCodigo(), mPedido.getEmpresa().getCodigo(),
                mPedido.getCliente().getCodigoCliente());


        Coleta coleta = ColetaRep.getInstance().getUltimaColeta(mPedido.getCliente().getCodigoCliente(), this.mProduto.getCodigo());
        if (coleta != null && !coleta.getItensColetaList().isEmpty()) {

            // When several collection lines match the product, the last one wins.
            for (ColetaItem itemColeta : coleta.getItensColetaList()) {
                if(itemColeta.getProduto().equals(this.mProduto)) {
                    qntdeColeta = Double.valueOf(itemColeta.getEstoque());
                    vrGondola = itemColeta.getPreco();
                }
            }
        }

        double totalPedidos = 0;
        for (ItemHistoricoMensalProduto historicoMensalProduto : listHistorico) {
            totalPedidos += historicoMensalProduto.getQuantidadeVendida();
        }

        // With no history rows this divides zero by zero and gives NaN, which the int cast below
        // turns into 0.
        qtdSugerida = (totalPedidos / listHistorico.size()) * mResVendas - qntdeColeta;

        // Compares the shelf price with the table price per unit: 24 for a 12-pack is 2 each, so a
        // shelf price of 3 shows 50%.
        if (vrGondola > 0) {
            Double vlTabela = precoProdutoAtual.getPreco()/mItem.getEmbalagem().getQuantidade();
            margem = ((vrGondola / vlTabela) * 100) - 100;
        }

        mView.setValorGondola(FormatUtil.toDecimalCifrao(vrGondola));
        mView.setQuantidadeEstoqueColetado(String.valueOf((int) qntdeColeta));
        mView.setQuantideSugerida(String.valueOf((int) qtdSugerida));
        mView.setMarkup(FormatUtil.toDecimalCifrao(margem));
        mView.setHistoricoProduto(listHistorico);
    }

    @Override
    protected void clearData() {
        // Resets the segregation input to its empty state. The -1 box range makes the
        // supermarket-box check fail until new values arrive.
        mItemSegregacoes.clear();
        mObservacaoSegregacao = "";

        mCxSupermercadoMensagem = "";
        mCxSupermercadoQuantidadeDe = -1;
        mCxSupermercadoQuantidadeAte = -1;

        mView.hideHistorico();
    }

    @Override
    protected void clearSegregacoes() {
        if(mItemSegregacoes != null) {
            mItemSegregacoes.clear();
        }
    }

    @Override
    public void detachView() {
        // Disposing first stops pending history results, and the async helper is cleared through
        // the fragment manager while the view still exists.
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }

        if (mAscynConclude != null && mView != null) {
            mAscynConclude.clear(mView.getSupportFragmentManager());
        }

        mView = null;
    }

    @Override
    public void excluirItem() {
        // Reverses the item's verba the same way removeVerbaAnterior does, deletes the item and
        // renumbers the rest. The view is told about the deletion and the screen closes with
        // RESULT_FIRST_USER even when getItem finds no item at the position.
        int posicao = retornaIndiceItemNoPedido(mProduto);

        ItemPedido itemPedido = mPedido.getItem(posicao);
        if (itemPedido != null) {
            if(itemPedido.getVerbaTotal() > 0) {
                mPedido.setVerbaGerada(mPedido.getVerbaGerada() -
                        itemPedido.getVerbaTotal());
            } else {
                mPedido.setVerbaUtilizada(mPedido.getVerbaUtilizada() -
                        Math.abs(itemPedido.getVerbaTotal()));
            }
            mPedido.deleteItem(itemPedido);
            updateItemsPosition();
        }

        mView.onSuccessDelete(mProduto);
        mView.finishResult(produtoCopy(mProduto), Activity.RESULT_FIRST_USER);
    }

    @Override
    public void exibeEstoqueFuturo() {
        // Shows future stock and the total balance in the current package. Blocked locations show
        // zeros, and only permitted locations are summed when the type restricts them.
        if (mProduto.hasSegregacao() || Param.getParam().isEscondeEstoque()) {
            return;
        }

        final EstoqueRep instance = EstoqueRep
                .getInstance(getContext());
        TipoPedidoEstoquePerm estoques =
                instance.getLocaisEstoquePermitidos(mPedido);

        if (estoques.isBloquear()) {
            final String fmt = "Estoque futuro: %s";
            final String saldo = "Saldo: 0";
            String futuro = String.format(fmt, 0);
            mView.setQuantidadeProximasEntradas(futuro);
            mView.setSaldoEstoque(saldo);
            return;
        }

        double estoqueFuturo = 0;

        if(estoques.isPermiteTodos()) {
            estoqueFuturo = EstoqueEmpresaFuturoRep.getInstance()
                    .getTotalEstoque(mProduto.getCodigoEmpresa()
                                    , mPedido.getNumeroPedidoERP()
                                    , mProduto.getCodigo());
        } else if (estoques.isVerificarLista()
                && !estoques.getTipoPedidoEstoques().isEmpty()) {

            String codEmpresa = mProduto.getCodigoEmpresa();
            String codPedido = mPedido.getNumeroPedidoERP();
            String codProd = mProduto.getCodigo();
            List<String> permitidos = estoques.getTipoPedidoEstoques();
            final EstoqueEmpresaFuturoRep futuroRep = EstoqueEmpresaFuturoRep.getInstance();
            estoqueFuturo =
                    futuroRep.getTotalEstoqueByPermitidos(codEmpresa, codPedido, codProd, permitidos);
        }

        double estoqueImediato = mProduto.getQuantidadeEstoqueEmbalagem(embalagemList
                , getEmbalagemItem()
                , 0d);

        double fatorQtd = getEmbalagemItem().getQuantidade();
        // The same package conversion as in adicionarItem: divide for a factor above 1, multiply
        // otherwise. The balance adds immediate stock in the package to the converted future
        // stock.
        estoqueFuturo =
                fatorQtd > 1 ? estoqueFuturo / fatorQtd : estoqueFuturo * fatorQtd;

        final String fmt = "Estoque futuro: %s";
        String futuro = String.format(fmt, FormatUtil.toDecimal(estoqueFuturo));
        mView.setQuantidadeProximasEntradas(futuro);

        final String saldo = "Saldo: " + FormatUtil.toDecimal(estoqueImediato + estoqueFuturo);
        mView.setSaldoEstoque(saldo);

        mView.showEstoqueFuturoActivity(true);
    }

    @Override
    protected Embalagem getEmbalagem() {
        return mItem.getEmbalagem();
    }

    public ItemPedido getItem() {
        // Copies every current view input onto mItem before returning it. The original price comes
        // from precoProdutoAtual when there is one, and otherwise the item keeps its own.
        if (mItem != null) {
            mItem.setValorVenda(mView.provideValorUnitario());
            mItem.setDesconto(mView.providePercDesconto());
            mItem.setTabelaPreco(mView.provideTabelaPreco() != null ? mView.provideTabelaPreco().getCodigo() : null);
            mItem.setTabela(mView.provideTabelaPreco());
            mItem.setConsumo(mView.provideIsConsumo());
            mItem.setDescricaoEmbalagem(mView.provideEmbalagem() != null ? mView.provideEmbalagem().getCodigo() : null);
            mItem.setEmbalagem(mView.provideEmbalagem());
            mItem.setValorOriginal(precoProdutoAtual != null ? precoProdutoAtual.getPreco() : mItem.getValorOriginal());
            mItem.setQuantidadeVendida(mView.provideQuantidade());
            mItem.setRetorno(mView.provideRetornoTrtp());
            mItem.setRetornoMarkup(mView.provideRetornoMarkup());
            mItem.setPercentualComissao(mView.provideComissao());
            mItem.setObservacao(mObservacaoSegregacao);
            mItem.setDe(mCxSupermercadoQuantidadeDe);
            mItem.setAte(mCxSupermercadoQuantidadeAte);
            mItem.setMensagem(mCxSupermercadoMensagem);
        }

        return mItem;
    }

    public double getItemValorOriginal() {
        // Prefers the current table price, and falls back to the value saved on the item when no
        // price has been found yet.
        double valorOriginal;
        if(precoProdutoAtual != null) {
            valorOriginal = precoProdutoAtual.getPreco();
        } else {
            valorOriginal = mItem.getValorOriginal();
        }
        return valorOriginal;
    }

    public double getItemValorVenda() {
        return mItem.getValorVenda();
    }

    @Override
    public BasePedido getPedido() {
        return mPedido;
    }

    public Produto getProduto() {
        return this.mProduto;
    }

    @Override
    protected boolean hasEmbalagemValida(Embalagem embalagem) {
        // A package or table counts as valid only when it equals the one already on the item. An
        // item without one never matches.
        return mItem.getEmbalagem() != null && mItem.getEmbalagem().equals(embalagem);
    }

    @Override
    protected boolean hasTabelaValida(TabelaPrecos tabelaPrecos) {
        return mItem.getTabela() != null && mItem.getTabela().equals(tabelaPrecos);
    }

    @Override
    protected boolean isDigitado(Produto product) {
        // A product counts as typed when any order item has its code.
        return retornaIndiceItemNoPedido(product) > -1;
    }

    @Override
    public void montaTela(Produto product) {
        // The password bypass is reset for each product. The contract factor is read before
        // super.montaTela so anything that runs inside it sees this product's factor.
        mDigitouSenha = false;
        mFatorProdCliente = buscaFatorDescContratoCliProd(product);
        super.montaTela(product);

        mView.highlightsColorLineGroups();

        // The table selector is hidden for order types that do not use a price table.
        if (!mPedido.getTipoPedido().utilizaTabelaPreco()) {
            mView.invisibleTabPreco(false);
        } else {
            mView.invisibleTabPreco(true);
        }

        if (Param.getParam().isProdutoConsumo()) {
            mView.setProdutoConsumoVisibility(true);
        }

        bindUltimaVenda(product);

        bindUltimasVendasDoGrupo();

        // With SIVISA validation on, a medicine for a client without a SIVISA number shows the
        // warning dialog. The item can still be edited.
        if(Param.getParam().isValidaSIVISA() &&
                getProduto().isMedicamento() &&
                StringUtils.isNullOrEmpty(getPedido().getCliente().getNumeroSivisa())) {
            mView.showDialogMedicamentoSivisa(String.valueOf(Param.getParam().getValidaSIVISA()));
        }
    }

    /**
     * Return true is has Item edition mode
     * @return {@link Boolean}
     */
    @SneakyThrows
    @Override
    protected boolean montaTelaItemEdicao(Produto produto) {
        // Works on a clone of the order's item, so changes reach the order only when adicionarItem
        // saves. A restored item is used as it is.
        if(!mIsRestore) {
            int indice = retornaIndiceItemNoPedido(produto);
            mItem = mPedido.getItem(indice).clone();
        }

        double vrQuantidade = mItem.getQuantidadeVendida();
        double vrDesconto = MathUtil.Arre(mItem.getDesconto(), mCasasDecimais);
        double vrUnitario = mItem.getValorVenda();

        mItemSegregacoes.clear();
        mItemSegregacoes.addAll(mItem.getSegregacoes());

        this.mObservacaoSegregacao = mItem.getObservacao();
        mCxSupermercadoQuantidadeDe = mItem.getDe();
        mCxSupermercadoQuantidadeAte = mItem.getAte();
        mCxSupermercadoMensagem = mItem.getMensagem();

        // The item's own table is preferred, and the order's table is used when the item's table
        // is no longer found.
        TabelaPrecos tabelaPrecos = TabelaPrecoRep
                .getInstance(this.getContext())
                .getById(mItem.getTabelaPreco(), mItem.getCodigoEmpresa());

        tabelaPrecos = tabelaPrecos != null
                ? tabelaPrecos
                : mPedido.getTabelaPreco();

        if (mItem.getEmbalagem() != null
                && embalagemList != null) {

            Embalagem selectedEmbalagem = null;
            // The saved package must still be one of the product's packages; if not, editing stops
            // with EMBALAGEM_SEM_CADASTRO.
            for(Embalagem item: embalagemList) {

                if (mItem.getEmbalagem().getCodigo().equals(item.getCodigo())) {
                    selectedEmbalagem = item;
                }
            }

            if(selectedEmbalagem == null) {
                throw new EdicaoItemException(EdicaoItemException.TYPE.EMBALAGEM_SEM_CADASTRO);
            }

            mView.setEmbalagem(selectedEmbalagem);

            int index;
            TabelaPrecos selectedTabelaPreco = null;

            if (tabelaPrecosList != null) {
                index = tabelaPrecosList.indexOf(tabelaPrecos);
                if (index >= 0) {
                    selectedTabelaPreco = tabelaPrecosList.get(tabelaPrecosList.indexOf(tabelaPrecos));
                }
            }

            if (selectedTabelaPreco != null) {
                mView.setTabelaPreco(tabelaPrecos);
            } else {
                mView.selectTabelaFirst();
            }

            // An item-level payment condition replaces the product's and recomputes the financial
            // factor before the price is looked up.
            mFatorProdCliente = buscaFatorDescContratoCliProd();

            if(mItem.getCondPgtoItem() != null) {
                mProduto.setCondPgtoItem(mItem.getCondPgtoItem());
                buscaFatorFinanceiro(CondicaoPagamentoRep.getInstance(this.getContext()).getById(mItem.getCondPgtoItem().getCodigo()), mPercentualFrete);

                mView.setCondicaoVisibility(true);
                mView.setCondicaoPagamento(mItem.getCondPgtoItem().getDescricao());
            }

            // The price is looked up for the saved quantity and only the saved package. Without
            // one, editing stops with SEM_PRECO, and the item's original-value flag is applied to
            // the price found.
            procuraPrecoProduto(tabelaPrecos, Collections.singletonList(selectedEmbalagem), vrQuantidade);

            if(precoProdutoAtual == null) {
                throw new EdicaoItemException(EdicaoItemException.TYPE.SEM_PRECO);
            }

            precoProdutoAtual.aplicaNaoAlteraPreco(mItem.isAplicaValorOriginal());

            if (selectedEmbalagem.isDecimal()) {
                mView.setQuantidade(FormatUtil.toDecimal(vrQuantidade, 4));
                mView.changeInputQuantidade(BaseItemView.InputType.INPUT_DECIMAL);
            } else {
                mView.setQuantidade(FormatUtil.toDecimal(vrQuantidade, 0));
            }
            mView.setPercentualDesconto(toDecimal(vrDesconto));
            mView.setValorUnitario(toDecimal(vrUnitario));


            if (Param.getParam().isMultiploEmbalagem()) {
                mView.setQuantidadeMultipla(String.valueOf((int) (vrQuantidade / mProduto.getQtdEmbalagem())));
            }

            if (Param.getParam().isExibeComissao()) {
                mView.setComissaoVisibility(true);
                if (mItem != null) {
                    mView.setPercentualComissao(FormatUtil.toDecimal(mItem.getPercentualComissao(), mCasasDecimais));
                    comissaoItemAtual.setPercentualComissao(mItem.getPercentualComissao());
                }
            } else {
                mView.setComissaoVisibility(false);
            }

            if (mItem != null && !StringUtils.isNullOrEmpty(mItem.getEstoqueDebitar())) {
                mEntradaSelecionada = EntradaProdutoRep
                        .getInstance(getContext())
                        .getEntrada(mItem.getCodigoProduto(), mItem.getEstoqueDebitar());
            }

            // After 100 ms the saved table and package are set again and focus moves to the
            // quantity. The view check covers a detachView that happened in between.
            new Handler().postDelayed(() -> {

                // View já desanexada
                if (mView == null) {
                    return;
                }

                mView.setTabelaPreco(mItem.getTabela());
                mView.setEmbalagem(mItem.getEmbalagem());
                mView.requestFocusQuantidade();
            }, 100L);
        } else {
            throw new EdicaoItemException(EdicaoItemException.TYPE.SEM_EMBALAGEM);
        }

        changeTypeKeyboard();
        return true;
    }

    @Override
    public void onActivityResultOK(int requestCode, Bundle data) {
        if (data == null) {
            return;
        }

        // A negative result quantity keeps both the quantity and the lines already on screen. The
        // observation and box fields are always replaced, with -1 when a range value is missing.
        if (requestCode == REQUEST_SEGREGACAO) {
            double quantidade = data.getDouble("result_quantidade");

            if(quantidade >= 0) {
                if(mItem.getEmbalagem() != null && mItem.getEmbalagem().isDecimal()) {
                    mView.setQuantidade(FormatUtil.toDecimal(quantidade, 4));
                } else {
                    mView.setQuantidade(FormatUtil.toDecimal(quantidade, 0));
                }

                mItemSegregacoes = data.getParcelableArrayList("result_itens");
            }

            mObservacaoSegregacao = data.getString("result_obs");

            mCxSupermercadoMensagem = data.getString("result_mensagem");
            mCxSupermercadoQuantidadeDe = data.getInt("result_de", -1);
            mCxSupermercadoQuantidadeAte = data.getInt("result_ate", -1);
        }

        if (requestCode == REQUEST_SCAN) {
            String codigo = data.getString("scan_result");
            mView.onScanResult(codigo, true);
            mView.showToast(R.string.leitor_code_efetuado);
        }

        // The future-stock screen returns the quantity used, the chosen futures and the immediate
        // stock used. These are what adicionarItem later adds up against the quantity.
        if(requestCode == ItemPedidoActivity.REQUEST_ESTOQUE_FUTURO) {
            double quantidade = data.getDouble("arg_quantidade_utilizada");
            if(mItem.getEmbalagem() != null && mItem.getEmbalagem().isDecimal()) {
                mView.setQuantidade(FormatUtil.toDecimal(quantidade, 4));
            } else {
                mView.setQuantidade(FormatUtil.toDecimal(quantidade, 2));
            }

            ArrayList<EstoqueEmpresaFuturo> estoquesFuturos =
                    data.getParcelableArrayList("arg_estoques_futuros");

            double estoqueImediato =
                    data.getDouble("arg_estoque_imediato_utilizado");

            mItem.setEstoqueImediatoUtilizado(estoqueImediato);
            mItem.setEstoquesFuturos(estoquesFuturos);
        }
    }

    @Override
    public void onActivityResultCancel(int requestCode, Bundle data) {

    }

    @Override
    public void onActivityResultFail(int requestCode, Bundle data) {

    }

    @Override
    public void onClearEntrada(EntradaProduto entrada) {
        super.onClearEntrada(entrada);
        // Clearing the entry resets the stock to debit to the value getProximaEntrada gives for no
        // entry.
        mItem.setEstoqueDebitar(getProximaEntrada(null));
    }

    @Override
    public void onEntradaSelecionada(EntradaProduto entrada) {
        super.onEntradaSelecionada(entrada);
        mItem.setEstoqueDebitar(getProximaEntrada(entrada));
    }

    @Override
    public void onSelectUnidade(Embalagem embalagem, TabelaPrecos tabelaPrecos) {

        // A different package object clears the immediate and future stock selections, so they
        // must be chosen again for the new package before the base class handles the change.
        if(mItem != null && !mProduto.hasSegregacao()
                && Param.getParam().isPermiteSelecaoEstoqueFuturo()
                && mItem.getEmbalagem() != embalagem) {

            mItem.setEstoqueImediatoUtilizado(0);

            for(EstoqueEmpresaFuturo estoqueEmpresaFuturo: mItem.getEstoquesFuturos()) {
                estoqueEmpresaFuturo.setEstoqueSelecionado(0);
            }
        }

        super.onSelectUnidade(embalagem, tabelaPrecos);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        super.onSuccess(requestCode, result);

        mView.hideLoad();

        // The tax task returns a map of numeric strings, each formatted here as currency with
        // mCasasDecimais. The promotion task result is shown as a toast.
        switch (requestCode) {

            // Cálculo de impostos
            case CalculaImpostosTask.TASK_ID:
                HashMap<String, String> map = (HashMap<String, String>) result;
                mView.setValorComImposto(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_total")),
                        mCasasDecimais));
                mView.setValorSt(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_st")),
                        mCasasDecimais));
                mView.setValorFcp(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_fcp")),
                        mCasasDecimais));
                mView.setValorIpi(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_ipi")),
                        mCasasDecimais));
                mView.setValorTotalImpostos(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_total_impostos")),
                        mCasasDecimais));
                mView.setValorTotalComImposto(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_total_com_impostos")),
                        mCasasDecimais));
                mView.setValorMix(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_mix")),
                        mCasasDecimais));
                mView.setValorMixComImpostos(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_mix_com_impostos")),
                        mCasasDecimais));
                mView.setValorComIpi(FormatUtil.toDecimalCifrao(FormatUtil.toDouble(map.get("result_total_ipi")),
                        mCasasDecimais));
                break;

            case VerificaPromocaoTask.TASK_ID:
                mView.showToast(String.valueOf(result));
                break;

        }
    }

    public void openMultiItemDialog() {
        mView.showDialogMultiItem();
    }

    boolean permiteAlterarPreco() {
        // Without a table the price is never editable.
        if (mItem.getTabela() != null) {
            return !bloqueiaAlterarPreco(mItem.getTabela());
        }

        return false;
    }

    public void permiteSalvarComLimiteUltrapassado() {
        // Called after the password dialog succeeds. The next adicionarItem call skips
        // validaLimites.
        mDigitouSenha = true;
    }

    @Override
    protected void preencheLists(Produto product) {
        super.preencheLists(product);
        // With a price table, the list holds only tables valid for this product, client, order
        // table, payment form, sale condition and fidelidade.
        if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
            tabelaPrecosList = TabelaPrecoRep.getInstance(getmContext())
                    .getTabelasPrecosProduto(
                            product.getCodigo(),
                            getPedido().getEmpresa().getCodigo(),
                            getPedido().getCliente(),
                            getPedido().getTabelaPreco(),
                            getPedido().getFormaPagto().getCodigo(),
                            getPedido().getCondicaoPagto().getCondicaoVenda(),
                            getPedido().getFidelidade());
        }
    }

    @Override
    protected void procuraPrecoProduto(TabelaPrecos tabelaPrecos, List<Embalagem> embalagemList) {
        // Uses at least quantity 1, so an item with no quantity yet still finds the first price
        // band.
        double quantidade = Math.max(mItem.getQuantidadeVendida(), 1);
        procuraPrecoProduto(tabelaPrecos, embalagemList, quantidade);
    }

    public void resetValorUnitario(double currentValue) {

        // Restores the original unit price, unless the table blocks price changes.
        if (bloqueiaAlterarPreco(mItem.getTabela())) {
            return;
        }

        mItem.deveAplicaValorOriginal();
        precoProdutoAtual.aplicaNaoAlteraPreco(mItem.isAplicaValorOriginal());
        setValorUnitario(mItem.getEmbalagem(), currentValue, precoProdutoAtual.getPreco());
    }

    // Configuração da tela com as opções já selecionadas
    @Override
    protected void restoreEmbalagem() {
        if (mItem != null) {
            mView.setEmbalagem(mItem.getEmbalagem());
        }
    }

    // Restaura o item em edição
    public void restoreItem(ItemPedido item) {
        // Must be called before montaTela: mIsRestore keeps bindItemPedido from creating a new
        // item and montaTelaItemEdicao from cloning over it.
        mItem = item;
        mIsRestore = true;
    }

    @Override
    protected void restoreTabelaPreco() {
        if (mItem != null) {
            mView.setTabelaPreco(mItem.getTabela());
        }
    }

    public int retornaIndiceItemNoPedido(Produto produto) {
        // A linear search by product code returning the first match. A null product is treated as
        // absent.
        if(produto == null) {
            return -1;
        }

        String produtoCodigo = produto.getCodigo();

        for (int i = 0; i <= mPedido.getItens().size() - 1; i++) {
            if (produtoCodigo.equals(mPedido.getItem(i).getCodigoProduto())) {
                return i;
            }
        }

        return -1;
    }

    public void setDesconto(double desconto, final double quantidade) {
        // The discount is turned into a unit price by calculaValorUnitario, and that price is
        // shown and used for the total, taxes and margin.
        desconto = calculaValorUnitario(desconto);
        mView.setValorUnitario(toDecimal(desconto));
        setValorTotal(desconto, quantidade);
    }

    @Override
    protected void setEmbalagem(Embalagem embalagem) {
        mItem.setEmbalagem(embalagem);
    }

    @Override
    public void setMultiItems(List<MultiOrderItem> multiItens) {
        // Replaces every multi-instance row on the item with the new list, then shows it.
        List<ItemPedidoMultiInstancia> products = new ArrayList<>();

        for(MultiOrderItem item: multiItens) {
            products.add(createItemPedidoMultiInstancia(item));
        }

        mItem.setItensMultiInstancia(products);
        mView.showMultiItens(mItem.getItensMultiInstancia());
    }

    @Override
    public void setQuantidade(Embalagem embalagem, double quantidade, final double currentValue) {
        mItem.setQuantidadeVendida(quantidade);
        // When the price has progressive discounts and the new quantity leaves the current band,
        // or there is none, the price is looked up again for that quantity. Otherwise only the
        // totals are recomputed with the current unit price.
        if(precoProdutoAtual != null && precoProdutoAtual.hasDescontoProgressivo() &&
                mView.provideTabelaPreco() != null && embalagem != null &&
                (mDescontoProgressivoAtual==null || !mDescontoProgressivoAtual.isFaixaQuantidade(quantidade))) {
            procuraPrecoProduto(mView.provideTabelaPreco(), Collections.singletonList(embalagem), quantidade);
        }else {
            setValorUnitario(embalagem, quantidade, currentValue);
        }
    }

    public void setValorUnitario(Embalagem embalagem, double quantidade, double currentValue) {
        // A zero quantity changes nothing. calculaDesconto returns the price as a fraction of the
        // base, so 0.9 shows 10%, rounded to 2 places when the parameter asks for it.
        if (quantidade != 0) {
            double currentPrice = currentValue;

            setValorTotal(currentPrice, quantidade);

            if (precoProdutoAtual != null) {
                double percentualDesconto = 100 - (calculaDesconto(currentPrice) * 100);
                mView.setPercentualDesconto(Param.getParam().isArreDescItemPedido() ?
                        toDecimal(percentualDesconto, 2)
                        : toDecimal(percentualDesconto));
            }

        }
    }

    public void showDescontoProgressivo() {

        BasePedido pedido = mPedido;
        Empresa empresa = pedido != null
                ? pedido.getEmpresa()
                : null;

        TabelaPrecos tabelaPrecos = mView.provideTabelaPreco();
        double qtdItem = mView.provideQuantidade();

        String codEmbalagem = mView.provideEmbalagem() != null
                ? mView.provideEmbalagem().getCodigo()
                : null;

        // The progressive discount screen needs a company, a table, a product and a context;
        // without them only a toast is shown.
        if(empresa == null || tabelaPrecos == null ||
                mProduto == null || getContext() == null) {

            mView.showToast(R.string.desconto_progressivo_tab_preco_invalida);
            return;
        }

        DescontoProgressivoActivity.start(getContext(),
                mProduto.getCodigo(),
                getFatorGeral(),
                empresa.getCodigo(),
                tabelaPrecos.getCodigo(),
                qtdItem,
                codEmbalagem);
    }

    @Override
    public boolean showEstoqueFuturo(double quantidade, boolean resetQtd) {
        // Opens the future-stock selector with the permitted future stock. It returns false,
        // without opening, when the product has segregation, the feature is off, stock is hidden,
        // locations are blocked, or no future stock is found.
        if( mProduto.hasSegregacao() || !Param.getParam().isPermiteSelecaoEstoqueFuturo()
                || Param.getParam().isEscondeEstoque()) {
            return false;
        }

        final EstoqueRep instance = EstoqueRep
                .getInstance(getContext());
        TipoPedidoEstoquePerm estoques =
                instance.getLocaisEstoquePermitidos(mPedido);

        if (estoques.isBloquear()) {
            return false;
        }

        List<EstoqueEmpresaFuturo> listEstoqueFuturo = null;

        if(estoques.isPermiteTodos()) {
            listEstoqueFuturo = getEstoquesFuturos();
        } else if (estoques.isVerificarLista()
                && !estoques.getTipoPedidoEstoques().isEmpty()) {
            listEstoqueFuturo = getEstoquesFuturosPermitidos(estoques.getTipoPedidoEstoques());
        }

        if(listEstoqueFuturo == null
                || listEstoqueFuturo.isEmpty()) {
            return false;
        }

        Embalagem embalagem = getEmbalagemItem();
        double estoqueTotal =
                EstoqueRep.getInstance(GuaApp.getInstance())
                        .getEstoque(mPedido.getEmpresa()
                                , mProduto
                                , mPedido.getTipoPedido()
                                , mPedido.getFidelidade()
                                , mPedido.getNumeroPedidoERP());

        // The immediate stock sold is recalculated first. For quantities above 1 the current
        // immediate stock is used, otherwise the value stored on the item. resetQtd zeroes every
        // selection and the used amount.
        mItem.calculaEstoqueImediatoVendido();
        double utilizado = quantidade > 1
                ? mItem.calculaEstoqueImediatoAtual()
                : mItem.getEstoqueImediatoUtilizado();

        if(resetQtd) {
            for(EstoqueEmpresaFuturo estoqueEmpresaFuturo: listEstoqueFuturo) {
                estoqueEmpresaFuturo.setEstoqueSelecionado(0);
            }
            utilizado = 0;
        }

        mView.showEstoqueFuturo(mProduto, embalagem, estoqueTotal, utilizado, listEstoqueFuturo);
        return true;
    }

    @Override
    public void showGenius() {
        // Opens the product dialog with the order's company and client, the product and the
        // current price.
        DialogGenius.newInstance(
                mPedido.getEmpresa()
                , mPedido.getCliente()
                , mProduto
                , precoProdutoAtual)
                .showDialog(mView.getSupportFragmentManager());
    }

    public void showHistoricoGrupoCliente() {
        Cliente cliente = mPedido != null
                ? mPedido.getCliente()
                : null;

        Empresa empresa = mPedido != null
                ? mPedido.getEmpresa()
                : null;

        // Group history needs a product code and description, a client with a group and a company.
        // Otherwise a toast says the client has no group.
        if(StringUtils.isNullOrEmpty(mProduto.getDescricao())
                || StringUtils.isNullOrEmpty(cliente != null ? cliente.getCodigoGrupoCliente() : "")
                || StringUtils.isNullOrEmpty(mProduto.getCodigo())
                || empresa == null
                || cliente == null) {
            mView.showToast(R.string.aviso_cliente_sem_grupo);
            return;
        }

        mView.startHistoricoGrupo(mProduto.getCodigo()
                , mProduto.getDescricao()
                , cliente != null ? cliente.getCodigoGrupoCliente() : ""
                , empresa != null ? empresa.getCodigo() : ""
                , mCasasDecimais);
    }

    @Override
    public void showHistoricoPedido() {
        ItemPedidoRep instance = ItemPedidoRep.getInstance();
        List<HistoricoPedidosItem> listHistorico =
                instance.getHistoricoPedido(mPedido.getEmpresa().getCodigo(),
                        mPedido.getCliente().getCodigoCliente(),
                        mProduto.getCodigo());

        // Opens the order history dialog only when there are rows; otherwise it shows the
        // no-history notice.
        if (listHistorico.size() > 0) {
            DialogHistoricoPedido.newInstance(listHistorico).showDialog(this.mView.getSupportFragmentManager());
        } else {
            mView.onAvisoSemHistoricoPedido();
        }
    }

    @Override
    public void showLimites() {
        // Limits are shown for the order's client and the quantity already on the item.
        showLimites(mPedido.getCliente().getCodigoCliente(), mItem.getQuantidadeVendida());
    }

    @Override
    public void showLocaisDeEstoque() {
        // The location list is loaded on the calling thread before the dialog shows, so the
        // loading indicator only covers that read.
        mView.showLoad();

        DialogEstoque.newInstance(EstoqueRep.getInstance(getContext()).getLocais(mPedido.getEmpresa(), mProduto, mPedido.getTipoPedido()))
                .show(mView.getSupportFragmentManager());

        mView.hideLoad();
    }

    public void showPosicaoItemDialog() {
        FragmentManager fm = mView.getSupportFragmentManager();
        DialogAlteraPosicaoItem alteraPosicaoItemDialog =
                DialogAlteraPosicaoItem.newInstance(mItem);

        // The dialog's result goes to onAlteraPosicaoItem, which swaps the item into its new
        // position in the order.
        alteraPosicaoItemDialog.setOnResultListener((item) -> {
            onAlteraPosicaoItem(item);
        });

        alteraPosicaoItemDialog.show(fm);
    }

    @Override
    public void showPrecos(Embalagem embalagem, TabelaPrecos selected, double percentual) {

        // Shows the price breakdown dialog with the full order pricing context. Any exception
        // while building it shows the table/package error.
        try {
            DialogPrecosItem.newInstance().showDialog(mView.getSupportFragmentManager()
                    , mProduto
                    , mPedido.getTipoPedido()
                    , mPedido.getFormaPagto()
                    , mPedido.getCliente()
                    , mPedido.isFreteEmbute()
                    , selected
                    , mPedido.getDescontoAcumulado()
                    , embalagem
                    , mPedido.getCondicaoPagto()
                    , percentual
                    , mCasasDecimais
                    , mPedido.getPrazoMedio()
                    , mPedido.getPagadorFrete()
                    , mPedido.getPercentualFrete()
                    , mPedido.getFidelidade()
                    , mPedido.getEmpresa()
                    , mView.provideQuantidade()
                    , getVrMetroCubicoUnit(embalagem)
            );
        } catch (Exception e) {
            mView.onErrorTabelaEmbalagem();
        }

    }

    @Override
    public void showSegregacao(double quantidadeSegregacao, Embalagem embalagem) {

        if (Param.getParam().isUtilizaSegTabPreco()) {
            // The active flag stops a second segregation screen from opening. With table-driven
            // segregation, a price of type SEGREGACAO_NAO_POSSUI opens nothing. The result comes
            // back through onActivityResultOK with REQUEST_SEGREGACAO.
            if (!SegregacaoActivity.active
                    && precoProdutoAtual.getTipoSegregacao() != PrecoProduto.SEGREGACAO_NAO_POSSUI) {

                Intent segregacaoIntent = new Intent(this.getContext(), SegregacaoActivity.class);
                segregacaoIntent.putExtra("arg_produto", mProduto);
                segregacaoIntent.putExtra("arg_quantidade", quantidadeSegregacao);
                segregacaoIntent.putExtra("arg_tipoPedido", mPedido.getTipoPedido());
                segregacaoIntent.putExtra("arg_embalagem", embalagem);
                segregacaoIntent.putExtra("arg_praca", Fidelidade.getPraca(mPedido.getFidelidade()));
                segregacaoIntent.putExtra("args_decimais", mCasasDecimais);
                segregacaoIntent.putExtra("arg_cod_empresa", mPedido.getEmpresa().getCodigo());
                segregacaoIntent.putExtra("arg_num_pedido", mPedido.getNumeroPedidoERP());
                segregacaoIntent.putExtra("args_segregacao_item", mItemSegregacoes);
                segregacaoIntent.putExtra("arg_observacao", mObservacaoSegregacao);
                segregacaoIntent.putExtra("arg_de", mCxSupermercadoQuantidadeDe);
                segregacaoIntent.putExtra("arg_ate", mCxSupermercadoQuantidadeAte);
                segregacaoIntent.putExtra("arg_mensagem", mCxSupermercadoMensagem);
                segregacaoIntent.putExtra("arg_preco_produto", precoProdutoAtual);

                mView.startForResult(segregacaoIntent, REQUEST_SEGREGACAO);
            }
        } else {
            if (!SegregacaoActivity.active) {

                Intent segregacaoIntent = new Intent(this.getContext(), SegregacaoActivity.class);
                segregacaoIntent.putExtra("arg_produto", mProduto);
                segregacaoIntent.putExtra("arg_quantidade", quantidadeSegregacao);
                segregacaoIntent.putExtra("arg_tipoPedido", mPedido.getTipoPedido());
                segregacaoIntent.putExtra("arg_embalagem", embalagem);
                segregacaoIntent.putExtra("arg_praca", Fidelidade.getPraca(mPedido.getFidelidade()));
                segregacaoIntent.putExtra("args_decimais", mCasasDecimais);
                segregacaoIntent.putExtra("arg_cod_empresa", mPedido.getEmpresa().getCodigo());
                segregacaoIntent.putExtra("arg_num_pedido", mPedido.getNumeroPedidoERP());
                segregacaoIntent.putExtra("args_segregacao_item", mItemSegregacoes);
                segregacaoIntent.putExtra("arg_observacao", mObservacaoSegregacao);
                segregacaoIntent.putExtra("arg_de", mCxSupermercadoQuantidadeDe);
                segregacaoIntent.putExtra("arg_ate", mCxSupermercadoQuantidadeAte);
                segregacaoIntent.putExtra("arg_mensagem", mCxSupermercadoMensagem);
                segregacaoIntent.putExtra("arg_preco_produto", precoProdutoAtual);

                mView.startForResult(segregacaoIntent, REQUEST_SEGREGACAO);
            }
        }
    }

    @Override
    public void showVerba() {
        DialogVerba.newInstance().showDialog(mView.getSupportFragmentManager());
    }

    public void showVerbaBonificada() {
        DialogVerbaBonificada.newInstance().showDialog(mView.getSupportFragmentManager());
    }


    public void startCodeScan() {
        // The scan result comes back through onActivityResultOK under REQUEST_SCAN.
        Intent intent = new Intent(this.getContext(), ScannerActivity.class);
        mView.startForResult(intent, REQUEST_SCAN);
    }

    @Override
    public void attachView(ItemView itemView) {
        // Must be called before any method that reaches mView.
        mView = itemView;
    }

    @Override
    protected void procuraPrecoProduto(TabelaPrecos selected, List<Embalagem> embalagemList, double quantidade) {
        PrecoProduto precoTabela;

        for(Embalagem embalagem: embalagemList) {

            if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
                precoTabela = mProduto.getPrecoObjeto(selected.getCodigo(), embalagem.getCodigo());
            } else {
                precoTabela = new PrecoProduto();

                precoTabela.setCodigo(mProduto.getCodigo());
                precoTabela.setUnidadeVenda(mProduto.getUnidadeVendaPrecoLista());
                precoTabela.setCodigoEmpresa(mProduto.getCodigoEmpresa());
                precoTabela.setPreco(mProduto.getPrecoLista());
                precoTabela.setValorTabela(mProduto.getPrecoLista());
                precoTabela.setQtdeMinima(mProduto.getQtdMinimaVenda());
                precoTabela.setAlteraPreco("S");
                precoTabela.setCodigoComissao(mProduto.getCodComissao());
                precoTabela.setDescontoNormal(-1.0);
                precoTabela.setAcrescimoMax(-1.0);
            }

            if (precoTabela != null) {
                double precoTabelaAtual;
                precoProdutoAtual = new PrecoProduto(precoTabela);
                if (getPedido().getTipoPedido().utilizaTabelaPreco()) {
                    comissaoItemAtual = ComissaoRep.getInstance(this.getContext()).getById(precoProdutoAtual.getCodigoComissao());
                } else {
                    comissaoItemAtual = ComissaoRep.getInstance(this.getContext()).getById(mProduto.getCodComissao());
                }
                // With a table, the price band for the quantity is adjusted by the financial
                // factor, contract factor, embedded freight and volume freight. Without one, the
                // suggested unit price times the package quantity is the base and the financial
                // factor is forced to 1.
                if(mPedido.getTipoPedido().utilizaTabelaPreco()) {
                    precoTabelaAtual = precoProdutoAtual.getPreco(quantidade);
                    precoTabelaAtual = FatorFinanceiro.calculaValorOriginal(mFatorFinanceiro,
                            mPedido.isFreteEmbute(), mFatorProdCliente, precoTabelaAtual,
                            getVrMetroCubicoUnit(embalagem), mPedido.getTipoPedido());
                    precoTabelaAtual = MathUtil.Arre(precoTabelaAtual, mCasasDecimais);
                } else {
                    precoTabelaAtual = ProdutoRep.getInstance(this.getContext())
                            .getPorCodigoPrecoSugerido(mProduto.getCodigo(), mPedido.getEmpresa(), mPedido.getCliente(),
                                    mPedido, mPedido.getTipoPedido());
                    precoProdutoAtual.setPreco(precoTabelaAtual * embalagem.getQuantidade());
                    precoTabelaAtual = precoProdutoAtual.getPreco(quantidade);
                    mFatorFinanceiro = 1;
                    precoTabelaAtual = FatorFinanceiro.calculaValorOriginal(mFatorFinanceiro,
                            mPedido.isFreteEmbute(), mFatorProdCliente, precoTabelaAtual,
                            getVrMetroCubicoUnit(embalagem), mPedido.getTipoPedido());
                    precoTabelaAtual = MathUtil.Arre(precoTabelaAtual, mCasasDecimais);
                }

                // Grosses up for the header bonificação: 10% turns 90 into 90 / 0.9 = 100.
                if (Param.getParam().isConsPercBoniCabFatorFormPreco()){
                    double percBonificacao = mPedido.getPercentualBonificacao();

                    if (percBonificacao != 0) {
                        double fatorBonificacao = (100 - percBonificacao) / 100;
                        precoTabelaAtual = precoTabelaAtual / fatorBonificacao;
                    }
                }

                double percentualTabelaPreco = Param.getParam().getAcrescimoTabelaPreco();

                mDescontoProgressivoAtual =
                        precoProdutoAtual != null
                                ? precoProdutoAtual.getDescontoProgressivo(quantidade)
                                : null;

                // Preço de venda: preço de tabela com os descontos e acréscimos aplicados
                double precoVenda;
                // The header factor works as in adicionarItem. The price flagged not to change
                // divides out the order's own discount and is not rounded here.
                double fatorCabec = 1 - mPedido.getDescontoAcumulado() / 100;
                if (precoProdutoAtual.isNaoAlteraPreco()) {
                    fatorCabec = fatorCabec / ( 1 - mPedido.getDesconto() / 100);
                    precoVenda = (fatorCabec * precoTabelaAtual);
                } else {
                    precoVenda = fatorCabec * precoTabelaAtual;
                    precoVenda = MathUtil.Arre(precoVenda, mCasasDecimais);
                }

                double percentualTabelaCliente = mPedido.getCliente().getPercentualTabela();
                // The client's table percentage is added only when aplicaPercentualTabela() is
                // false, and the global table increase only when it may not be applied to the
                // original table price. Example: 100 with 5% becomes 105.
                if (!mPedido.getCliente().aplicaPercentualTabela()) {
                    precoVenda = precoVenda + (percentualTabelaCliente / 100) * precoVenda;
                }

                if(!Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
                    precoVenda = precoVenda + (percentualTabelaPreco/100.0) * precoVenda;
                }

                //bind margem
                double valorIdealMargem = 0;
                if (Param.getParam().isExibeValorMargem()
                        || Param.getParam().isExibeSemaforo()) {
                    valorIdealMargem =
                            MargemService.getInstance(this.getContext()).getValorIdeal(1
                                    , precoVenda
                                    , mProduto
                                    , embalagem
                                    , mPedido
                                    , comissaoItemAtual
                                    , precoProdutoAtual
                                    , tributacaoMargem
                                    , mItem);
                }

                // With isMargemAlegrete, the table price becomes the margin service's ideal value.
                // The shown unit price is that ideal only when the commission is of margin type,
                // and is the computed sale price otherwise.
                precoTabelaAtual = Param.getParam().isMargemAlegrete() ? valorIdealMargem : precoTabelaAtual;
                valorIdealMargem = comissaoItemAtual != null && comissaoItemAtual.isMargem() && Param.getParam().isMargemAlegrete() ?
                        valorIdealMargem : precoVenda;

                precoProdutoAtual.setPreco(precoTabelaAtual);

                this.mItem.setEmbalagem(embalagem);

                mView.setValorOriginal(FormatUtil.toDecimalCifrao(precoTabelaAtual, mCasasDecimais));
                mView.setValorUnitario(toDecimal(valorIdealMargem));

                //Calculate Impostos
                double valorParaCalcularImposto = Math.max(quantidade, 1);
                calculaImpostos(embalagem, MathUtil.Arre(valorIdealMargem, mCasasDecimais), valorParaCalcularImposto);

                mItem.setTabela(selected);
                bindRetorno(mProduto);
                enableAlteracaoPrecoProduto(!bloqueiaAlterarPreco(selected));
                return;
            }
        }

    }
}
