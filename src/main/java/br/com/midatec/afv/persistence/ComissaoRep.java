/*
 * Computes sales commission for each order item and for the whole order, and reads commission
 * rules from GUA_COMISSAO. getComissao drives the work: it loads the commission rules and prices
 * the order needs and calls calculaComissaoItem for every item. That call writes base, value and
 * percentage onto the item, and getComissao sums these per commission code into the scratch table
 * COMISSAOTMP inside one write transaction. It then reads the scratch rows back, recomputes the
 * rate on the summed totals for codes flagged as last-line, and stores the order totals, throwing
 * when the commercial policy is violated. Rates come from range tables (faixas) by linear
 * interpolation, and global settings are read from Param.
 */
package br.com.midatec.afv.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ComissaoAcrescimoDesconto;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.IFrete;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.MargemService;
import br.com.midatec.afv.pedido.PoliticaComercialException;
import br.com.midatec.afv.pedido.exeptions.ComissaoException;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.db.Repository;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Shared repository reached through getInstance; the generic insert, update and delete below write
 * nothing and return false, so commission rules are only read here.
 */
public class ComissaoRep extends Repository<Comissao> {

    public static final String TABLE = "GUA_COMISSAO";

    public static final String KEY_CODIGOCOMISSAO = "COM_CODIGOCOMISSAO";
    public static final String KEY_TIPOCOMISSAO = "COM_TIPOCOMISSAO";
    public static final String KEY_COMISSAO = "COM_COMISSAO";
    public static final String KEY_FLEXULTLINHA = "COM_FLEXULTLINHA";
    public static final String KEY_LOCALBASECOMI = "COM_LOCALBASECOMI";
    public static final String KEY_PERCVERBACRED = "COM_PERCVERBACRED";

    /**
     * Column order used by every query on TABLE and read back by bind.
     */
    public static final String[] COLUMNS = new String[] { KEY_CODIGOCOMISSAO, KEY_TIPOCOMISSAO, KEY_COMISSAO, KEY_FLEXULTLINHA, KEY_LOCALBASECOMI, KEY_PERCVERBACRED };
    /**
     * Scratch table keyed by com_codigo; getComissao empties it at the start of each run and keeps
     * one row per commission code with running sums.
     */
    public static final String TABLE_TMP = "COMISSAOTMP";

    /**
     * Always the application context, set once by getInstance.
     */
    private Context mContext;

    private static ComissaoRep sInstance;

    /**
     * Private so that instances only come from getInstance.
     */
    private ComissaoRep(Context context) {
        this.mContext = context;
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; later calls
     * ignore the context argument and return the existing one.
     */
    public synchronized static ComissaoRep getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ComissaoRep(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * verifica se possui comissao na tabela temporaria
     */
    private boolean hasComissao(String codigo) {
        // Looks only in the scratch table, never in GUA_COMISSAO.
        Cursor cursor = null;
        try {
            cursor = getReadDb().rawQuery("select * from " + TABLE_TMP + " where com_codigo = ?", new String[] { codigo });
            // One matching row is enough; on any exception the error is logged and false is
            // returned, which makes getComissao insert a new row rather than update one.
            return cursor.getCount() > 0;
        } catch (Exception e) {
            MyLog.e("hasComissao", e);
        } finally {
            close(cursor);
        }
        return false;
    }

    /**
     * Verifica se frete e embute baseado no tipo de calculo frete
     *
     * @return verdadeiro quando o frete e embutido ou nao e somado ao pedido
     */
    private static boolean isFreteEmbuteOuNaoDestaca(Cliente cliente, Pedido pedido) {
        // Returns false only when the client's freight type is not 3 and the order adds freight to
        // its total; every other combination returns true.
        if (cliente.getTipoCalculoFrete() == 3 && !pedido.isSomaFrete()) {
            return true;
        } else if (cliente.getTipoCalculoFrete() == 3 && pedido.isSomaFrete()) {
            return true;
        } else if (cliente.getTipoCalculoFrete() != 3 && !pedido.isSomaFrete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets base, value and percentage of commission on the item; in the margin path it calls
     * itself with the percentage it just found until that percentage stops changing or count
     * reaches 5. Every return in the method is true, and every failure surfaces as
     * ComissaoException.
     */
    public boolean calculaComissaoItem(Cliente cliente, final ItemPedido itemPedido,
                                       int empresaDecimais, HashMap<String, Comissao> hashMap,
                                       HashMap<String, PrecoProduto> hashMapPrecos,
                                       boolean politicaPorRegras, double percentualFrete,
                                       boolean freteEmbute, double percentauVrM3, TipoPedido tipoPedido,
                                       Pedido pedido, double percentualFiltro, int count)
            throws ComissaoException {

        Produto produto = ProdutoRep.sInstance.getProduto(itemPedido.getCodigoProduto(), pedido.getEmpresa().getCodigo());

        // codigo da comissao conforme o menor valor ideal entre cliente e produto
        String codigoComissao;
        // Neither client nor product has an ideal value to use (both are 0 and not flagged to
        // count zero), so no code is chosen and the rule lookup later finds nothing.
        if (!cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0 && !produto.isConsideraValorIdealContribuicaoZero() && produto.getContribuicaoIdeal() == 0) {
            codigoComissao = "";
        } else if ((!cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0) || (!produto.isConsideraValorIdealContribuicaoZero() && produto.getContribuicaoIdeal() == 0)) {
            // Only one side has an ideal value, so that side's code wins: a client margin of 0 not
            // counted as valid means the product code is used.
            codigoComissao = !cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0 ? produto.getCodComissao() : cliente.getCodComissao();
        } else {
            // Both sides have an ideal value and the lower one decides; product 12 and client 15
            // gives the product code, and a tie also picks the product code.
            codigoComissao = Math.min(produto.getContribuicaoIdeal(), cliente.getMargemIdeal()) == produto.getContribuicaoIdeal() ? produto.getCodComissao() : cliente.getCodComissao();
        }


        // Only used by base type 8, and only when the order does not embed freight.
        double freteItem=0.00;

        if (pedido.isFreteManual()) {
            // Manual freight is split evenly over the items: a freight value of 30 over 3 items
            // gives 10 per item.
            freteItem = (pedido.getFreteValor() == 0 ? 0 : pedido.getFreteValor() / pedido.getQuantidadeItens());
        } else {
            freteItem = 0;
        }

        // May be null; then the product counts as having no IPI and the IPI factors further down
        // use 1.
        IpiPisCofinsMargem ipiBasePisCofins = TributacaoIpiRep.getInstance(mContext).getIpiBasePisCofins(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto.getNcm(), pedido.getFidelidade(), produto.getCodigo());
        // tributação ipi
        boolean ipiSomaIpi = false;
        // True only when the IPI rate is above zero.
        boolean hasIpi = false;
        boolean somaIPIBase = false;

        if (ipiBasePisCofins != null) {
            hasIpi = ipiBasePisCofins.getAliquotaIPI() > 0;
            // Both flags compare against "S"; these calls are reached only when a tax record
            // exists.
            ipiSomaIpi = ipiBasePisCofins.getPessoaSomaIpiBaseICMS().equals("S");
            somaIPIBase = ipiBasePisCofins.getCfopSomaIpiBaseICMS().equals("S");
        }

        // After this, IPI is added to the fidelity base only when the product has IPI and at least
        // one applies: CFOP flag S, person flag S, or client person type C or P.
        somaIPIBase = (hasIpi && somaIPIBase) ||
                (hasIpi && ipiSomaIpi) ||
                (hasIpi && pedido.getCliente().getTipoPessoa().equals("C")) ||
                (hasIpi && pedido.getCliente().getTipoPessoa().equals("P"));

        // tributacao margem
        Tributacao tributacaoMargem = TributacaoMargemRep.getInstance(getContext()).getTributacaoMargem(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto, pedido.getFidelidade());
        // Stays 0 in any path that returns before computing it.
        double comissaoArredondado = 0;

        try {

            Comissao comissao = new Comissao();

            // Without a price table the code chosen above picks the rule; with a price table the
            // item's own commission code is used and the choice above has no effect.
            if (!tipoPedido.utilizaTabelaPreco()) {
                comissao = hashMap.get(codigoComissao);
            } else {
                comissao = hashMap.get(itemPedido.getCodigoComissao());
            }


            // No rule for the code means no commission: the item keeps its previous values and the
            // call still succeeds.
            if (comissao == null)
                return true;

            // Margin path, taken only when the rule is of margin type and a margin tax record
            // exists; everything else goes to the discount/markup path further down.
            if ((comissao.isMargem()) && tributacaoMargem != null) {

                // Net unit price: sale price minus the return (retorno times its markup) rounded
                // to the company decimals; the total multiplies it by the sold quantity.
                double valorLiquido = itemPedido.getValorVenda() - arre(itemPedido.getRetorno() * itemPedido.getRetornoMarkup(), empresaDecimais);
                double valorLiquidoTotal = valorLiquido * itemPedido.getQuantidadeVendida();

                // percentual is the margin used to pick the faixa; percentualMargem is the margin
                // amount stored on the item and summed later per commission code.
                double percentual = 0;
                double percentualMargem = 0;

                // The first pass always starts from the ideal margin, so the percentage the caller
                // passes is only used from the first recursive call on.
                if (count==0) {
                    percentualFiltro = 0;
                }

                // A filter of 0 means no commission rate is known yet, so the ideal margin stands
                // in for the real one.
                if (percentualFiltro == 0) {
                    double ideal = 0;

                    // An order-level ideal margin takes precedence over the client and product
                    // values.
                    if (pedido.getValorMargemIdealCab() > 0 ) {

                        ideal = pedido.getValorMargemIdealCab();
                        double indiceOperacional = Param.getParam().getIndiceAjusteOperacional();

                        // The order value is divided by the operational adjustment index, and the
                        // result is multiplied back by the same index further down; 20 with index
                        // 1.25 gives 16 here.
                        ideal = indiceOperacional > 0 ? ideal / indiceOperacional : ideal;

                        boolean considerarValorIdeal = cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0;
                        boolean considerarValorIdealProduto = produto.isConsideraValorIdealContribuicaoZero() && produto.getContribuicaoIdeal() == 0;

                        boolean cenario1 = considerarValorIdeal && considerarValorIdealProduto;
                        boolean cenario2 = produto.getContribuicaoIdeal() > 0 && considerarValorIdeal;
                        boolean cenario3 = cliente.getMargemIdeal() > 0 && considerarValorIdealProduto;

                        // valor ideal de referencia para escolher o minimo aplicado
                        double idealReferencia;

                        // In each of the three scenarios one side has a zero ideal that counts as
                        // valid, so the reference becomes 0.
                        if (cenario1 || cenario2 || cenario3) {
                            idealReferencia = 0;
                        } else if (!considerarValorIdeal && cliente.getMargemIdeal() == 0) {
                            idealReferencia = produto.getContribuicaoIdeal();
                        } else if (!considerarValorIdealProduto && produto.getContribuicaoIdeal() == 0) {
                            idealReferencia = cliente.getMargemIdeal();
                        } else {
                            idealReferencia = Math.min(produto.getContribuicaoIdeal(), cliente.getMargemIdeal());
                        }

                        // The reference only decides which minimum applies; with reference 0 and a
                        // product ideal of 0 the product minimum is used. Example: ideal 16 and
                        // product minimum 18 gives 18.
                        if (idealReferencia == produto.getContribuicaoIdeal()) {
                            ideal = Math.max(ideal, produto.getContribuicaoMinima());
                        } else {
                            ideal = ideal < cliente.getMargemContribuicaoMinima() ? cliente.getMargemContribuicaoMinima() : ideal;
                        }

                    } else if (!cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0 && !produto.isConsideraValorIdealContribuicaoZero() && produto.getContribuicaoIdeal() == 0) {
                        ideal = 0;
                    } else if ((cliente.isConsideraValorIdealZero() == false && cliente.getMargemIdeal() == 0) || (produto.isConsideraValorIdealContribuicaoZero() == false && produto.getContribuicaoIdeal() == 0)) {
                        if (cliente.isConsideraValorIdealZero() == false && cliente.getMargemIdeal() == 0) {
                            ideal = produto.getContribuicaoIdeal();
                        } else {
                            ideal = cliente.getMargemIdeal();
                        }
                    } else {
                        if (Math.min(produto.getContribuicaoIdeal(), cliente.getMargemIdeal()) == produto.getContribuicaoIdeal()) {
                            ideal = produto.getContribuicaoIdeal();
                        } else {
                            ideal = cliente.getMargemIdeal();
                        }
                    }

                    // Rounded to 4 places before the faixa lookup.
                    percentual = MathUtil.Arre(ideal, 4);

                } else {
                    // margem da ultima iteração
                    Margem margem = MargemService.getInstance(getContext())
                            .getMargem(itemPedido.getQuantidadeVendida(),
                                    itemPedido.getValorVenda(),
                                    itemPedido.getValorIPI(),
                                    itemPedido.getValorST() + itemPedido.getValorFCP(),
                                    produto, itemPedido.getEmbalagem(),
                                    pedido, percentualFiltro, tributacaoMargem, empresaDecimais, comissao, itemPedido);

                    // The margin service recomputes the item's margin as if the previous pass's
                    // commission rate (percentualFiltro) applied; percentual picks the faixa and
                    // the margin amount is kept for the order totals.
                    percentual = margem.getPercentual();
                    percentualMargem = margem.getMargemComissao();
                }

                // A rule with a zero percentage does nothing in the margin path: the item is left
                // as it was and the method returns true at the end.
                if (comissao.getPercentualComissao() > 0) {

                    double perc = comissao.getPercentualComissao();
                    double baseDeCalculo;
                    // frete cobrado ou nao
                    boolean isFretePedidoCobrado = isFreteEmbuteOuNaoDestaca(pedido.getCliente(), pedido);
                    double desconto = 0;

                    // descontaComissao

                    if (cliente.getBaseCalculoContrato().equals("C")) {
                        // Contract base C applies the client discount to the net total alone; any
                        // other base also includes IPI, ST and FCP. Example: discount 5 on a net
                        // total of 200 gives 10.
                        desconto = MathUtil.Arre(cliente.getDesconto() * valorLiquidoTotal / 100, 2);
                    } else {
                        desconto = MathUtil.Arre(((valorLiquidoTotal + itemPedido.getValorIPI() + itemPedido.getValorST() + itemPedido.getValorFCP()) * cliente.getDesconto()) / 100, 2);
                    }

                    // The discount lowers the net total only when the client discounts commission
                    // or the contract discount type is A.
                    if (cliente.isDescontaComissao() || cliente.getTipoDescontroContrato().equals("A")) {
                        valorLiquidoTotal = valorLiquidoTotal - desconto;
                    }

                    // Totals at table price, at original price, and at original price scaled by
                    // the promotional discount factor; base types 3, 2 and 6 use them.
                    double tabela = itemPedido.getValorTabela() * itemPedido.getQuantidadeVendida();
                    double precoOri = itemPedido.getValorOriginal() * itemPedido.getQuantidadeVendida();

                    double promocional = itemPedido.getFatorDescontoPromocional() * precoOri;

                    // An index of 0 counts as 1. Continuing the example: 18 times 1.25 gives a
                    // margin of 22.5 for the faixa lookup.
                    percentual = MathUtil.Arre(percentual * (Param.getParam().getIndiceAjusteOperacional() == 0 ? 1 : Param.getParam().getIndiceAjusteOperacional()), 2);

                    // verifica percentual conforme a faixa
                    ComissaoAcrescimoDesconto faixa = comissao.getComissaoMargemFaixa(percentual);
                    // Stays 0 when no faixa covers the margin, so the commission is 0.
                    double percentualNormal=0;


                    if (faixa == null) {
                        percentualNormal = 0;
                    }else {
                        // Linear interpolation inside the faixa: range 10 to 20 with rates 2 to 4
                        // and a margin of 15 gives (15 − 10) / 10 = 0.5, so 2 + 0.5 × 2 = 3. When
                        // the range bounds are equal the width stays 0 and the initial rate is
                        // used.
                        double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

                        if ( arre > 0) {
                            arre = ( percentual - faixa.getFaixaInicial()) / arre;
                        }

                        double perc2 = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());

                        double percentualFinal = faixa.getPercentualInicial() + perc2;

                        percentualNormal = MathUtil.Arre(percentualFinal, 2);

                    }

                    // The order's freight percentage and cubic-meter rate are the starting values.
                    double faixaPercentualFrete = pedido.getPercentualFrete();
                    double faixaPercentualFreteM3 = pedido.getVrMetroCubicoFrete();

                    if (percentualFrete > 0)
                        faixaPercentualFrete = pedido.getPercentualFrete();

                    if (percentauVrM3 > 0)
                        faixaPercentualFreteM3 = pedido.getVrMetroCubicoFrete();

                    // Clients with manual or uncalculated freight contribute neither a freight
                    // percentage nor a cubic-meter rate, so both freight values below become 0.
                    if (pedido.getCliente().isFreteManual()
                            || pedido.getCliente().isFreteNaoCalcula()) {
                        faixaPercentualFrete = 0;
                        faixaPercentualFreteM3 = 0;
                    }


                    // Percentage freight on the net total, and cubic-meter freight as volume times
                    // package quantity times rate times sold quantity. The product volume is
                    // stored as text, and a value that does not parse throws and ends in the catch
                    // block.
                    double vrFretePorcentual = MathUtil.Arre(((faixaPercentualFrete / 100) * valorLiquidoTotal), 6);
                    double vrFreteM3 = MathUtil.Arre((Double.parseDouble(produto.getVolume()) * itemPedido.getQuantidadeEmbalagem() * faixaPercentualFreteM3 * itemPedido.getQuantidadeVendida()), 6);

                    boolean useVlMetroCubico = false;

                    // Param setting "0" keeps the larger of the two freight values and any other
                    // setting keeps the smaller; the cubic-meter value can only win when its rate
                    // is above 0.
                    if (Param.getParam().getCalculoFrete().equals("0")) {
                        // usa maior
                        useVlMetroCubico = faixaPercentualFreteM3 > 0 && vrFreteM3 > vrFretePorcentual;
                    } else {
                        // usa menor
                        useVlMetroCubico = faixaPercentualFreteM3 > 0 && vrFreteM3 < vrFretePorcentual;
                    }

                    vrFretePorcentual = useVlMetroCubico ? vrFreteM3 : vrFretePorcentual;
                    // True when the cubic-meter value was chosen, and also when both values happen
                    // to be equal, for example both 0.
                    boolean isFrete = vrFreteM3 == vrFretePorcentual;


                    // valor do frete
                    double vrFrete = pedido.isFreteEmbute() ? itemPedido.getFrete() : 0;

                    // verifica calculo de frete
                    double freteMaisOuMenos = (!pedido.getCliente().isFreteEmbute()) ? (isFrete ? vrFretePorcentual : vrFretePorcentual / 100) : 0;


                    // When the client does not embed freight, the freight added to the fidelity
                    // base is the cubic-meter value as it is, or the percentage value divided by
                    // 100; clients who embed freight add nothing.
                    double vrFrete2 = MathUtil.Arre(freteMaisOuMenos, 6);

                    // ipi sobre fidelidade
                    double vrIPI = MathUtil.Arre(pedido.getFidelidade() * valorLiquidoTotal / 100, 2);
                    // IPI on the fidelity share of the net total, scaled by the IPI rate; without
                    // a tax record the factor is 1.
                    vrIPI = MathUtil.Arre(vrIPI * (ipiBasePisCofins != null ? ipiBasePisCofins.getAliquotaIPI()/ 100 : 1), 2);

                    // base d calculo
                    double fidelidadebase = MathUtil.Arre((somaIPIBase ? vrIPI : 0) + (valorLiquidoTotal + vrFrete2) * pedido.getFidelidade() / 100, 2);

                    // base desconta icms
                    double vrIcms = 0;

                    // ICMS is deducted only for person type F; tributacaoMargem cannot be null
                    // here because this path requires it.
                    if (pedido.getCliente().getTipoPessoa().equals("F")) {
                        vrIcms = MathUtil.Arre((fidelidadebase * tributacaoMargem.getIcms() / 100), 2);
                    }

                    vrIcms = MathUtil.Arre(vrIcms, 2);

                    // desconto do cliente
                    double vlDescontoCliente = (pedido.getCliente().getDesconto() / 100) * valorLiquido;

                    // logica desconto de frete

                    // se frete nao for embute e destaca ele sera 0
                    if (!pedido.getCliente().isFreteEmbute() && pedido.isSomaFrete()) {
                        // Freight shown apart and added to the order is never deducted from the
                        // base.
                        vrFretePorcentual = 0;
                        // nao deduz
                    } else {
                        // deduz
                        // verifica se M3 esta ativo e no supera o valor do percentual
                        if (!isFrete)
                            vrFretePorcentual = (MathUtil.Arre(valorLiquido - vrIcms - vlDescontoCliente, empresaDecimais) * faixaPercentualFrete) / 100;
                    }

                    // deducao frete
                    double vrDeducaoFrete = (isFretePedidoCobrado && pedido.getCliente().isFreteEmbute()) ? MathUtil.Arre(isFrete ? vrFretePorcentual : vrFretePorcentual * itemPedido.getQuantidadeVendida(), 2) : 0;

                    // The freight deduction applies only when isFreteEmbuteOuNaoDestaca holds and
                    // the client embeds freight. The recomputed percentage freight is per unit, so
                    // it is multiplied by the sold quantity, while a cubic-meter value is already
                    // a total.
                    double vrBase = 00;
                    // A rule-level base of 0 falls back to the global base setting.
                    int baseComissao = comissao.getLocalBaseComissao() == 0 ? Param.getParam().getBaseComissao() : comissao.getLocalBaseComissao();

                    // Types 0, 4, 5 and 9, and any value not listed, give a base of 0 and so a
                    // commission of 0.
                    switch (baseComissao) {
                        case 0:
                            vrBase = 0;
                            break;
                        case 1:
                            // Net total minus ICMS minus the freight deduction, for example 1000 −
                            // 30 − 20 = 950.
                            vrBase = (valorLiquidoTotal - vrIcms - vrDeducaoFrete);
                            break;
                        case 2:
                            // vrFrete is the item freight only when the order embeds freight,
                            // otherwise 0.
                            vrBase = (precoOri - vrFrete);
                            break;
                        case 3:
                            vrBase = (tabela - vrFrete);
                            break;
                        case 4:
                            vrBase = 0;
                            break;
                        case 5:
                            vrBase = 0;
                            break;
                        case 6:
                            vrBase = (promocional - vrFrete);
                            break;
                        case 7:
                            vrBase = (itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida()) - vrFrete;
                            break;
                        case 8:
                            // Sale total plus IPI, ST and FCP; freight is added when the order
                            // does not embed it (the per-item share when manual), and subtracted
                            // when it does.
                            vrBase = ((itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida()) + itemPedido.getValorIPI() + itemPedido.getValorST() + itemPedido.getValorFCP());
                            if (!pedido.isFreteEmbute()) {
                                if (pedido.isFreteManual()) {
                                    vrBase += freteItem;
                                } else {
                                    vrBase += itemPedido.getFrete();
                                }
                            } else {
                                vrBase -= vrFrete;
                            }
                            break;
                        case 9:
                            vrBase = 0;
                            break;
                    }

                    // Base rounded to 2 places and commission to 4: 3 % of 950 gives 28.5.
                    baseDeCalculo = MathUtil.Arre(vrBase, 2);
                    comissaoArredondado = MathUtil.Arre(percentualNormal * baseDeCalculo / 100,4);

                    // On the last pass a rate above the previous pass's rate is dropped: the
                    // method returns without changing the item, so the values from pass 4 remain.
                    if (count==5 && percentualNormal > percentualFiltro) {
                        return true;
                    }

                    // bloqueia comissao
                    boolean comissaoBloqueado = faixa != null && faixa.bloqueia();
                    // The block flag comes from the faixa that gave the rate; with no faixa the
                    // item is not blocked.
                    itemPedido.setComissaoBloqueado(comissaoBloqueado);



                    // Writes the result of this pass; a later pass overwrites these values.
                    itemPedido.setValorBaseComissao(baseDeCalculo);
                    itemPedido.setValorComissao(comissaoArredondado);
                    itemPedido.setPercentualComissao(percentualNormal);
                    itemPedido.setComissaoUltimaLinha(comissao.getFlexivelUltimaLinha());
                    itemPedido.setUtilizaVerba(comissao.isVerba() ? "S" : "N");
                    itemPedido.setMargemComissao(percentualMargem);


                    // recalcula com o percentual obtido enquanto ele mudar, ate a quinta iteracao
                    if (percentualNormal != percentualFiltro && count != 5) {

                        // Each recursive call takes freight, decimals and policy flags from the
                        // order again, not from this call's arguments. Recursion stops once two
                        // passes agree on the rate (for example 3, then 3) or after pass 5.
                        boolean isFreteEmbute = pedido.getTipoCalculoFrete() == IFrete.TIPOFRETE_EMBUTE.intValue();

                        return calculaComissaoItem(cliente,
                                itemPedido,
                                pedido.getEmpresa().getEmpresaDecimais(),
                                hashMap,hashMapPrecos,
                                !pedido.getTipoPedido().isPoliticaSemRegras(),
                                pedido.getPercentualFrete(),
                                isFreteEmbute,
                                pedido.getVrMetroCubicoFrete(),
                                pedido.getTipoPedido(),
                                pedido,
                                percentualNormal, count + 1);

                    } else {
                        return true;
                    }

                }

            } else {
                // Discount/markup path: the rate depends on how far the net price is from the
                // original price.
                double valorLiquido = itemPedido.getValorVenda() - arre(itemPedido.getRetorno() * itemPedido.getRetornoMarkup(), empresaDecimais);
                double valorLiquidoTotal = itemPedido.getQuantidadeVendida() * valorLiquido;

                boolean isFretePedidoCobrado = isFreteEmbuteOuNaoDestaca(pedido.getCliente(), pedido);

                // valorFinal is the net total after the client discount, applied only when the
                // client discounts commission; 200 with 5 % gives 190.
                double valorFinal = valorLiquidoTotal;
                double descontoCliente = 0;

                if (cliente.isDescontaComissao()) {

                    descontoCliente = cliente.getDesconto() * valorFinal / 100;
                    valorFinal = valorFinal - descontoCliente;

                }

                // precoCusto holds the table-price total, used by base type 3.
                double precoOri = itemPedido.getValorOriginal() * itemPedido.getQuantidadeVendida();
                double precoCusto = itemPedido.getValorTabela() * itemPedido.getQuantidadeVendida();
                double promocional = itemPedido.getFatorDescontoPromocional() * precoOri;

                double faixaPercentualFrete = pedido.getPercentualFrete();
                double faixaPercentualFreteM3 = pedido.getVrMetroCubicoFrete();

                if (percentualFrete > 0)
                    faixaPercentualFrete = pedido.getPercentualFrete();

                if (percentauVrM3 > 0)
                    faixaPercentualFreteM3 = pedido.getVrMetroCubicoFrete();


                // zera caso frete manual ou nao calculado
                if (pedido.getCliente().isFreteManual()
                        || pedido.getCliente().isFreteNaoCalcula()) {
                    faixaPercentualFrete = 0;
                    faixaPercentualFreteM3 = 0;
                }


                double vrFretePorcentual = MathUtil.Arre(((faixaPercentualFrete / 100) * valorFinal), 6);
                // Here the cubic-meter freight is volume times package quantity times rate, with
                // no sold-quantity factor.
                double vrFreteM3 = MathUtil.Arre((faixaPercentualFreteM3 * (Double.parseDouble(produto.getVolume()) * itemPedido.getQuantidadeEmbalagem())), 6);

                boolean useVlMetroCubico = false;

                if (Param.getParam().getCalculoFrete().equals("0")) {
                    // usa maior
                    useVlMetroCubico = faixaPercentualFreteM3 > 0 && vrFreteM3 > vrFretePorcentual;
                } else {
                    // usa menor
                    useVlMetroCubico = faixaPercentualFreteM3 > 0 && vrFreteM3 < vrFretePorcentual;
                }

                vrFretePorcentual = useVlMetroCubico ? vrFreteM3 : vrFretePorcentual;

                // verifica quem é o total
                boolean isFrete = vrFreteM3 == vrFretePorcentual;

                //  Verifica calculo de frete
                double freteMaisOuMenos = (!pedido.getCliente().isFreteEmbute()) ? (isFrete ? vrFretePorcentual : vrFretePorcentual / 100) : 0;
                double vrFrete = MathUtil.Arre(freteMaisOuMenos, 6);

                // ipi sobre fidelidade
                double vrIPI = MathUtil.Arre(pedido.getFidelidade() * valorFinal / 100, 2);
                // Same IPI and fidelity steps as in the margin path, taken on the discounted total
                // valorFinal.
                vrIPI = MathUtil.Arre(vrIPI * (ipiBasePisCofins != null ? (ipiBasePisCofins.getAliquotaIPI() / 100) : 1), 2);

                // base d cálculo
                double fidelidadebase = MathUtil.Arre((somaIPIBase ? vrIPI : 0) + (valorFinal + vrFrete) * pedido.getFidelidade() / 100, 2);

                // base desconta icms
                double vrIcmsBase = 0;

                if (pedido.getCliente().getTipoPessoa().equals("F")) {
                    // Here the margin tax record may be null; then the whole fidelity base is
                    // taken as ICMS (factor 1).
                    vrIcmsBase = MathUtil.Arre((fidelidadebase * (tributacaoMargem != null ? (tributacaoMargem.getIcms() / 100) : 1)), 2);
                }

                // arredonda
                vrIcmsBase = MathUtil.Arre(vrIcmsBase, 2);

                // desconto do cliente
                double vlDescontoCliente = (pedido.getCliente().getDesconto() / 100) * valorLiquido;

                // logica desconto de frete
                if (!pedido.getCliente().isFreteEmbute() && pedido.isSomaFrete()) {
                    // se frete nao for embute e destaca ele sera 0
                    vrFretePorcentual = 0;
                } else {
                    // deduz
                    // verifica se M3 esta ativo e no supera o valor do percentual
                    if (!isFrete) {
                        // Per-unit freight from the net unit price minus ICMS and the client
                        // discount, rounded to the company decimals.
                        vrFretePorcentual = (MathUtil.Arre(valorLiquido - vrIcmsBase - vlDescontoCliente, empresaDecimais) * faixaPercentualFrete) / 100;
                    }
                }

                // Same deduction rule as in the margin path: the per-unit value is multiplied by
                // the sold quantity unless the cubic-meter value was chosen.
                double vrDeducaoFrete = (isFretePedidoCobrado && pedido.getCliente().isFreteEmbute()) ? MathUtil.Arre(isFrete ? vrFretePorcentual : vrFretePorcentual * itemPedido.getQuantidadeVendida(), 2) : 0;

                double vrDesconto = 0;

                // Contract base C discounts the net total alone; any other base also discounts
                // IPI, ST and FCP.
                if (pedido.getCliente().getBaseCalculoContrato().equals("C")) {

                    vrDesconto = MathUtil.Arre(pedido.getCliente().getDesconto() * valorLiquidoTotal / 100, 2);

                } else {
                    vrDesconto = MathUtil.Arre(((itemPedido.getValorIPI() + valorLiquidoTotal + itemPedido.getValorST() + itemPedido.getValorFCP()) * pedido.getCliente().getDesconto()) / 100, 2);
                }


                double vrBase = 0;
                // Base types follow the margin path, except that types 2, 3, 6 and 7 subtract no
                // freight and type 8 adds freight only when the order does not embed it.
                int baseComissao = comissao.getLocalBaseComissao() == 0 ? Param.getParam().getBaseComissao() : comissao.getLocalBaseComissao();

                switch (baseComissao) {
                    case 0:
                        vrBase = 0;
                        break;
                    case 1:
                        // Net total minus the contract discount (only for clients who discount
                        // commission or have discount type A), ICMS and the freight deduction.
                        vrBase = (valorLiquidoTotal - (cliente.isDescontaComissao() || cliente.getTipoDescontroContrato().equals("A") ? vrDesconto : 0) - vrIcmsBase - vrDeducaoFrete);
                        break;
                    case 2:
                        vrBase = precoOri;
                        break;
                    case 3:
                        vrBase = precoCusto;
                        break;
                    case 4:
                        vrBase = 0;
                        break;
                    case 5:
                        vrBase = 0;
                        break;
                    case 6:
                        vrBase = promocional;
                        break;
                    case 7:
                        vrBase = (itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida());
                        break;
                    case 8:
                        vrBase = ((itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida()) + itemPedido.getValorIPI() + itemPedido.getValorST() + itemPedido.getValorFCP());

                        if (!pedido.isFreteEmbute()) {

                            if (pedido.isFreteManual()) {
                                vrBase = vrBase + freteItem;
                            } else
                                vrBase = vrBase + itemPedido.getFrete();
                        }
                        break;
                    case 9:
                        vrBase = 0;
                        break;
                }

                // Variation of the discounted total against the original price: 90 against 100
                // gives −10, which is read below as a 10 % discount.
                double percentualVariacao = MathUtil.Arre(((valorFinal / precoOri) * 100) - 100, 2);
                double percentualFinal = 0;
                double percentualVerba = 0;

                if (comissao.getPercentualComissao() > 0) {
                    double percentualComissao = comissao.getPercentualComissao();
                    ComissaoAcrescimoDesconto faixa = null;

                    // Verba rules skip the faixas: the rate is the rule rate plus the package's
                    // commission rate, applied to the whole base.
                    if (comissao.isVerba()) {
                        percentualVerba = percentualComissao + itemPedido.getEmbalagem().getPercentualComissao();
                        comissaoArredondado = ((percentualVerba * vrBase) / 100);
                        percentualFinal = percentualVerba;
                    } else {

                        // Zero or negative variation is treated as a discount: the sign is flipped
                        // and a type D faixa is looked up; when none matches, the rate stays 0.
                        if (percentualVariacao <= 0) {


                            percentualVariacao = percentualVariacao * -1;
                            faixa = comissao.getComissaoAcrescimoDescontoEntreFaixa("D", percentualVariacao);


                            if (faixa != null) {
                                double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

                                if ( arre > 0) {
                                    arre = (percentualVariacao - faixa.getFaixaInicial()) / arre;
                                }

                                double perc2 = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());

                                double percentualFinal2 = faixa.getPercentualInicial() + perc2;
                                percentualFinal = MathUtil.Arre(percentualFinal2, 2);
                            }
                        } else {

                            // A positive variation looks up a type A faixa; above all ranges, the
                            // final rate of the highest A faixa is used.
                            faixa = comissao.getComissaoAcrescimoDescontoEntreFaixa("A", percentualVariacao);
                            if (faixa != null) {
                                double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

                                if ( arre > 0) {
                                    arre = (percentualVariacao - faixa.getFaixaInicial()) / arre;
                                }

                                double perc2 = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());
                                percentualFinal = faixa.getPercentualInicial() + perc2;
                            } else {
                                faixa = comissao.getComissaoAcrescimoDescontoMaxima("A");
                                if (faixa != null) {
                                    percentualFinal = faixa.getPercentualFinal();
                                }
                            }
                        }

                        // Pega a base de comissao
                        int localBaseComissao = comissao.getLocalBaseComissao();
                        if (localBaseComissao == 0) {
                            localBaseComissao = Param.getParam().getBaseComissao();
                        }

                        // Only for base type 1 is embedded freight taken out of the base again:
                        // with a cubic-meter rate, item volume times that rate is subtracted;
                        // otherwise the base is divided by one plus the freight percentage.
                        if (localBaseComissao == 1) {
                            if (percentauVrM3 > 0) {
                                // Calcula o desconto de frete
                                // Quantidade * M3 ou peso
                                double descontoFrete = itemPedido.getVolume() * percentauVrM3;
                                // Verifica se o frete é embutido
                                if (freteEmbute)
                                    vrBase = MathUtil.Arre(vrBase - descontoFrete, empresaDecimais);
                            } else {
                                if (freteEmbute) {
                                    // Example: base 110 with 10 % embedded freight gives 110 / 1.1
                                    // = 100.
                                    vrBase = vrBase / (1 + (percentualFrete / 100));
                                    vrBase = MathUtil.Arre(vrBase, empresaDecimais);
                                }
                            }
                        }

                        // The package's commission rate is added on top of the faixa rate before
                        // the commission is computed.
                        percentualFinal = percentualFinal + itemPedido.getEmbalagem().getPercentualComissao();
                        comissaoArredondado = ((percentualFinal * vrBase) / 100);
                    }

                    // Margin rules on orders with a price table are not written onto the item
                    // here.
                    if (!(tipoPedido.utilizaTabelaPreco() && comissao.isMargem())) {


                        // bloqueia pela faixa
                        if (!comissao.isFlexivel()) {
                            // Flexible rules never change the item's block flag.
                            boolean comissaoBloqueado = faixa != null && faixa.bloqueia();
                            itemPedido.setComissaoBloqueado(comissaoBloqueado);
                        }

                        itemPedido.setValorBaseComissao(vrBase);
                        itemPedido.setValorComissao(comissaoArredondado);
                        itemPedido.setPercentualComissao(percentualFinal);
                        itemPedido.setComissaoUltimaLinha(comissao.getFlexivelUltimaLinha());
                        itemPedido.setUtilizaVerba(comissao.isVerba() ? "S" : "N");

                    } else {
                        return true;
                    }

                } else { // Caso o percentual de comissao seja zero

                    // Zero-rate rules only check the price limits of the product; the item's
                    // commission values stay as they were.
                    PrecoProduto precoProduto = hashMapPrecos.get(itemPedido.getCodigoProduto());


                    // Bloqueia PCV
                    if (percentualVariacao > 0 && percentualVariacao > precoProduto.getAcrescimoMax()
                            && precoProduto.getAcrescimoMax() > 0 && politicaPorRegras && !pedido.isPropostaWeb()) {

                        // Only when a maximum above 0 is set, the order type follows rules and the
                        // order is not a web proposal. Example: 12 % above the original with a
                        // maximum of 10 % is refused.
                        throw new ComissaoException("Percentual de acréscimo aplicado: " + percentualVariacao + " maior que o acréscimo máximo permitido: " + precoProduto.getAcrescimoMax());

                    } else if (percentualVariacao < 0 && percentualVariacao < precoProduto.getDescontoNormal() * -1 && precoProduto.getDescontoNormal() > 0 && politicaPorRegras && !pedido.isPropostaWeb()) {

                        // A discount beyond the normal limit is refused the same way: −12 against
                        // a limit of 10 gives −12 < −10.
                        throw new ComissaoException("Percentual de desconto aplicado: " + percentualVariacao * -1 + " maior que o desconto máximo permitido: " + precoProduto.getDescontoNormal());

                    }

                }
            }

        } catch (Exception e) {
            // Any exception raised inside, including the two price-limit exceptions above and
            // errors from recursive calls, is logged and replaced by a ComissaoException with this
            // fixed message.
            MyLog.e(" error ", e);
            throw new ComissaoException("Nenhuma faixa de comissão encontrada. Verifique o cadastro com empresa");
        }

        // Reached after the non-margin path wrote the item, or when the margin path found a zero
        // rate.
        return true;
    }


    /**
     * Calcula a comissão do pedido e dos seus itens
     */
    @SuppressLint("Range")
    public boolean getComissao(Pedido pedido, int casasDecimaisEmpresa) throws PoliticaComercialException, ComissaoException {

        // Freight settings are read once from the order and passed to each item call.
        TipoPedido tipoPedido = pedido.getTipoPedido();
        double percentualFrete = pedido.getPercentualFrete();
        double percentauVrM3 = pedido.getVrMetroCubicoFrete();
        boolean freteEmbute = pedido.getTipoCalculoFrete() == IFrete.TIPOFRETE_EMBUTE.intValue();

        ClienteRep clienteRep = ClienteRep.getInstance(getContext());

        // The client is reloaded from the database by code rather than taken from the order.
        Cliente cliente = clienteRep.getById(pedido.getCliente().getCodigoCliente());

        // Order totals are reset first, so an order type that does not generate commission ends
        // with 0 in all three.
        pedido.setValorBaseComissao(0);
        pedido.setPercentualComissao(0);
        pedido.setValorComissao(0);

        isFreteEmbuteOuNaoDestaca(cliente, pedido);


        if (!tipoPedido.geraComissao()) {
            return true;
        }

        // Rules for every commission code used by the items, with their faixas already loaded.
        HashMap<String, Comissao> hashMap = ComissaoRep.getInstance(mContext).getComissaoPedido(pedido);

        HashMap<String, PrecoProduto> hashMapPrecos = null;

        // The price map comes from the price table when the order type uses one, otherwise from
        // the product data; only zero-rate rules read it.
        if (tipoPedido.utilizaTabelaPreco()) {
            hashMapPrecos = PrecoProdutoRep.getInstance(mContext).getPorPedido(pedido);
        } else {
            hashMapPrecos = ProdutoRep.getInstance(mContext).getPorPedido(pedido);
        }

        // The scratch table is emptied and refilled inside this transaction; if an item
        // calculation throws, success is never marked and endTransaction rolls it back.
        getWriteDb().beginTransaction();
        boolean isComissaoValida = true;
        Cursor cursor = null;


        try {

            // Same rule-policy flag the item calculation gets, computed once for all items.
            boolean politicaPorRegras = !pedido.getTipoPedido().isPoliticaSemRegras();
            // limpa tabela temporaria de comissao
            getWriteDb().execSQL(" delete from " + TABLE_TMP);

            // percorrendo todos os itens do pedido
            for (ItemPedido itemPedido : pedido.getItens()) {

                if (!calculaComissaoItem(cliente,
                        itemPedido,
                        casasDecimaisEmpresa,
                        hashMap,
                        hashMapPrecos,
                        politicaPorRegras,
                        percentualFrete,
                        freteEmbute,
                        percentauVrM3,
                        tipoPedido,
                        pedido,
                        itemPedido.getPercentualComissao(),0)) {
                    getWriteDb().setTransactionSuccessful();
                    return false;
                }

                // Per-item amounts added to the scratch row: original-price total, commission, net
                // order value after the client discount and return, and base.
                Double vrOri = (itemPedido.getValorOriginal() * itemPedido.getQuantidadeVendida());
                Double vrComissao = itemPedido.getValorComissao();

                Double vrVendas = itemPedido.getValorVenda();
                if (pedido.getCliente().isDescontaComissao()) {
                    vrVendas = itemPedido.getValorVenda() - (itemPedido.getValorVenda() * pedido.getCliente().getDesconto() / 100);
                }

                // Example: sale 10, client discount 5 % gives 9.5, minus a return of 0.5 gives 9,
                // times 4 units gives 36.
                Double vrPedido = (vrVendas - (itemPedido.getRetorno() * itemPedido.getRetornoMarkup())) * itemPedido.getQuantidadeVendida();
                Double vrBase = itemPedido.getValorBaseComissao();

                // Rows are keyed by the item's own commission code, so items sharing a code are
                // summed into one row.
                if (hasComissao(itemPedido.getCodigoComissao())) {
                    // Values are joined into the SQL as decimal text, and only the code is bound.
                    getWriteDb().execSQL(" update COMISSAOTMP " +
                            "set    com_vrori  = com_vrori + " + vrOri +
                            " , com_vrcomissao = com_vrcomissao + " + vrComissao + ", " +
                            "     com_vrpedido = com_vrpedido + " + vrPedido + ", " +
                            "                                      com_vrbasecomissao = com_vrbasecomissao + " + vrBase + ", " +
                            "                           com_vrMargemComissao =  com_vrMargemComissao + " + itemPedido.getMargemComissao() + " " +
                            "                           where com_codigo     = ? ",
                            new String[]{itemPedido.getCodigoComissao()});

                } else {
                    // First item for this code: the last-line flag and the verba marker come from
                    // this item.
                    getWriteDb().execSQL(" insert into " + TABLE_TMP + " (com_codigo, com_ultima_linha, com_vrori, " +
                                    " com_vrcomissao, com_vrpedido, com_tipocomissao, com_vrbasecomissao, com_vrMargemComissao)" +
                                    "                  values (?,?,?,?,?,?,?,?)  ",
                            new String[]{itemPedido.getCodigoComissao(), itemPedido.getComissaoUltimaLinha(),
                                    vrOri.toString(),
                                    vrComissao.toString(),
                                    vrPedido.toString(),
                                    itemPedido.utilizaVerba() ? "'V'" : "'F'",
                                    vrBase.toString(),
                                    String.valueOf(itemPedido.getMargemComissao())});
                }
            }

            // Success is marked before the totals are read, so the scratch rows are committed by
            // endTransaction even if a check below throws.
            getWriteDb().setTransactionSuccessful();

            SQLiteDatabase db = getReadDb();
            cursor = db.rawQuery("select * from " + TABLE_TMP, null);
            Comissao comissao = null;
            double totalComissao = 0;
            double totalPerc = 0;
            double totalBase = 0;

            // Cleared here and set again by any blocking faixa found below.
            pedido.setComissaoInvalida(false);

            while (cursor.moveToNext()) {

                // May be null when the row's code has no rule; such rows only add their stored
                // sums.
                comissao = hashMap.get(cursor.getString(cursor.getColumnIndex("com_codigo")));

                double vrcomissao = cursor.getDouble(cursor.getColumnIndex("com_vrcomissao"));

                double vrBase = cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao"));
                vrBase = MathUtil.Arre(vrBase, 2);

                // Last-line rows recompute the rate on the summed totals of the code, except
                // flexible margin rules on orders with a price table, which keep the per-item
                // sums.
                boolean isUltimaLinha = comissao != null && "S".equals(cursor.getString(cursor.getColumnIndex("com_ultima_linha")));
                boolean isFlexivel = isUltimaLinha && tipoPedido.utilizaTabelaPreco() && comissao != null && comissao.isMargem() && comissao.isFlexivel();

                if (isUltimaLinha && !isFlexivel) {
                    double vrPedido = cursor.getDouble(cursor.getColumnIndex("com_vrpedido"));
                    double vrOri = cursor.getDouble(cursor.getColumnIndex("com_vrori"));

                    // desconto financeiro
                    if (Param.getParam().isUtilizaDescontoFinanceiro()
                            && Param.getParam().getDescFinanceiroImpactaComissao()) {
                        // Financial discount reduces both totals by the same percentage: 2 % of
                        // 1000 gives 980.
                        vrPedido = vrPedido - ((pedido.getPercDescontoFinanceiro() / 100) * vrPedido);
                        vrBase = vrBase - ((pedido.getPercDescontoFinanceiro() / 100) * vrBase);
                    }

                    // utiliza tabela de preco ou nao utiliza margem
                    if (tipoPedido.utilizaTabelaPreco() || comissao == null || !comissao.isMargem()) {
                        // Variation on the summed totals, as for a single item: 950 against 1000
                        // gives −5, read as a 5 % discount.
                        double percentual = MathUtil.Arre(vrPedido / vrOri * 100 - 100, 2);

                        if (percentual <= 0) {

                            double perc = percentual * -1;
                            ComissaoAcrescimoDesconto faixa = comissao.getComissaoAcrescimoDescontoEntreFaixa("D", perc);

                            double percentualFinal = 0;

                            // Same interpolation as elsewhere: range 0 to 10 with rates 3 to 1 at
                            // 5 gives 2.
                            if (faixa != null) {

                                double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

                                if ( arre > 0) {
                                    arre = (perc - faixa.getFaixaInicial()) / arre;
                                }

                                double perc2 = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());
                                percentualFinal = faixa.getPercentualInicial() + perc2;
                            }


                            // A blocking faixa invalidates the order only when the PcvAd setting
                            // is on, the price policy is not 2 and the order has a price table.
                            // Without a faixa the loop ends, so later rows are not added to the
                            // totals.
                            if (faixa != null) {
                                if (faixa.bloqueia() && Param.getParam().isPcvAd()
                                        && pedido.getTipoPedido().getPoliticaPrecos() != 2 &&
                                        pedido.getTabelaPreco() != null) {
                                    pedido.setComissaoInvalida(true);
                                    isComissaoValida = false;
                                }

                                // The commission uses the row's stored base, read from the cursor
                                // again.
                                vrcomissao = (cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao")) * percentualFinal) / 100;
                                totalComissao = totalComissao + vrcomissao;
                                totalBase = totalBase + cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao"));
                            } else {
                                // sem faixa encontrada, encerra a soma
                                break;
                            }

                        } else {
                            ComissaoAcrescimoDesconto faixa = comissao.getComissaoAcrescimoDescontoEntreFaixa("A", percentual);

                            double percentualFinal = 0;

                            if (faixa != null) {
                                double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

                                if ( arre > 0) {
                                    arre = (percentual - faixa.getFaixaInicial()) / arre;
                                }

                                double perc = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());


                                Log.d("Dlog", "cad perc initial" + faixa.getPercentualInicial());
                                percentualFinal = faixa.getPercentualInicial() + perc;
                            } else {
                                // Above every acréscimo range the top A faixa's final rate is
                                // used; only when no A faixa exists does the loop end.
                                faixa = comissao.getComissaoAcrescimoDescontoMaxima("A");
                                if (faixa != null)
                                    percentualFinal = faixa.getPercentualFinal();
                            }

                            if (faixa != null) {

                                if (faixa.bloqueia() && Param.getParam().isPcvAd()
                                        && pedido.getTipoPedido().getPoliticaPrecos() != 2
                                        && pedido.getTabelaPreco() != null) {
                                    pedido.setComissaoInvalida(true);
                                    isComissaoValida = false;
                                }

                                vrcomissao = (percentualFinal * cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao"))) / 100;

                                totalComissao = totalComissao + vrcomissao;
                                totalBase = totalBase + cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao"));
                            } else {
                                // sem faixa encontrada, encerra a soma
                                break;
                            }

                        }

                        // usa margem
                    } else {
                        // Margin rate on the summed totals: the margin sum over the base, for
                        // example 150 over 1000 gives 15.
                        double percentual = MathUtil.Arre((cursor.getDouble(cursor.getColumnIndex("com_vrMargemComissao")) / vrBase) * 100, 2);

                        ComissaoAcrescimoDesconto faixa = comissao.getComissaoMargemFaixa(percentual);

                        double percentualFinal = 0;

                        if (faixa == null) {
                            percentualFinal = 0;
                        } else {
                            double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

                            if ( arre > 0) {
                                arre = (percentual - faixa.getFaixaInicial()) / arre;
                            }

                            double perc = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());

                            percentualFinal = faixa.getPercentualInicial() + perc;
                        }

                        // The client's additional commission rate is added to the faixa rate for
                        // margin rules.
                        percentualFinal = percentualFinal + cliente.getPercAdicionalComissao();

                        vrcomissao = MathUtil.Arre(percentualFinal * MathUtil.Arre(cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao")), 2) / 100, 4);

                        if (faixa != null) {
                            // bloqueado
                            if (faixa.bloqueia() && Param.getParam().isPcvAd()
                                    && pedido.getTipoPedido().getPoliticaPrecos() != 2 ) {
                                pedido.setComissaoInvalida(true);
                                isComissaoValida = false;
                            }

                            totalComissao = totalComissao + vrcomissao;
                            totalBase = totalBase + cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao"));
                        } else {

                            // This exception passes straight to the caller, since the method has
                            // no catch block.
                            throw new ComissaoException("Nenhuma faixa de comissão encontrada. Verifique o cadastro com empresa");
                        }
                    }

                } else {
                    // Rows without last-line recalculation add the sums already computed per item.
                    totalComissao = totalComissao + vrcomissao;
                    totalBase = totalBase + cursor.getDouble(cursor.getColumnIndex("com_vrbasecomissao"));
                }
            }

            // Divides by the total base. A total of 0 gives a percentage of 0.
            totalPerc = totalBase == 0 ? 0 : MathUtil.Arre((totalComissao / totalBase) * 100, 2);

            // The client's additional rate is added to the order percentage unless the order has
            // no price table and the last rule read is of margin type; in that case 0 is added.
            // Example: 30 over 1000 gives 3.00, plus 0.5 gives 3.5.
            if (!tipoPedido.utilizaTabelaPreco() && comissao != null && comissao.isMargem()) {
                totalPerc = totalPerc + MathUtil.Arre(0, 2);
            } else {
                totalPerc = totalPerc + MathUtil.Arre(pedido.getCliente().getPercAdicionalComissao(), 2);
            }

            // The order commission is rounded to 4 places and the base to 2, matching the per-item
            // rounding.
            pedido.setValorComissao(MathUtil.Arre(totalComissao,4));
            pedido.setValorBaseComissao(MathUtil.Arre(totalBase,2));
            pedido.setPercentualComissao(totalPerc);

            // somente no tipo pedido se tiver tabela de preco e ou regras -  invalida  se for negativa
            if (totalPerc < 0 && Param.getParam().isPcvNegativa()
                    && pedido.getTipoPedido().getPoliticaPrecos() != 2 &&
                    pedido.getTabelaPreco() != null) {
                // A negative order percentage invalidates the order only under the PcvNegativa
                // setting, a price policy other than 2 and a price table on the order.
                isComissaoValida = false;
            }

            close(cursor);

            // The totals have already been stored on the order when this exception is thrown.
            if (!isComissaoValida)
                throw new PoliticaComercialException("Política comercial violada");

        } finally {
            close(cursor);
            // Ends the transaction in every case; whether the writes are kept depends on whether
            // success was marked earlier.
            getWriteDb().endTransaction();
        }

        // Reached only when no violation was found, so the result here is true.
        return isComissaoValida;
    }

    /**
     * Retorna um hashMap <codigo da comissão, objeto da comissão> baseada nas comissões do pedido
     *
     * @return hashMap contendo as comissões do pedido
     */
    public HashMap<String, Comissao> getComissaoPedido(Pedido pedido) {

        HashMap<String, Comissao> hashMap = new HashMap<>();

        Cursor cursor = null;

        StringBuilder inClause = new StringBuilder("");

        // The set removes repeated codes, so each rule is loaded once.
        HashSet<String> hashSet = new HashSet<>();

        for (ItemPedido itemPedido : pedido.getItens()) {
            hashSet.add(itemPedido.getCodigoComissao());
        }

        List<String> selectionArgs = new ArrayList<>();

        for (Object obj : hashSet.toArray()) {
            inClause.append("?, ");
            selectionArgs.add(String.valueOf(obj));
        }

        // Removes the last comma from the placeholder list: "?, ?, " becomes "?, ? ", which the IN
        // clause accepts.
        if (inClause.length() > 0)
            inClause.delete(inClause.length() - 2, inClause.length() - 1);

        String selection = KEY_CODIGOCOMISSAO + " in (" + inClause + ")";
        try {

            // The codes are bound as arguments in the same order the placeholders were built.
            cursor = getReadDb().query(TABLE,
                    COLUMNS,
                    selection,
                    selectionArgs.toArray(new String[0]), null, null, null);

            while (cursor.moveToNext()) {
                Comissao comissao = bind(cursor);
                // Keyed by the rule's own code, which the item calculation and the scratch rows
                // look up.
                hashMap.put(comissao.getCodigo(), comissao);
            }

        } finally {
            close(cursor);
        }

        return hashMap;
    }

    public double getComissionamento(double perc, double qtd, Comissao comissao) {

        // The quantity, scaled by the operational index (1 when the index is 0), picks the margin
        // faixa, while perc is the value interpolated inside it. Example: qtd 16 with index 1.25
        // looks up 20.
        double ajuste =  MathUtil.Arre(qtd * (Param.getParam().getIndiceAjusteOperacional() == 0 ? 1 : Param.getParam().getIndiceAjusteOperacional()),2);

        ComissaoAcrescimoDesconto faixa = null;

        if (comissao != null) {
            faixa = comissao.getComissaoMargemFaixa(ajuste);
        }

        double percentualFinal = 0;

        // A null rule or no matching faixa gives 0.
        if (faixa == null) {
            percentualFinal = 0;
        } else {
            double arre = (faixa.getFaixaFinal() - faixa.getFaixaInicial());

            if ( arre > 0) {
                arre = (perc - faixa.getFaixaInicial()) / arre;
            }

            double amp = arre * (faixa.getPercentualFinal() - faixa.getPercentualInicial());

            percentualFinal = faixa.getPercentualInicial() + amp;
        }

        // Rounded to 2 places, like the item rates.
        return  MathUtil.Arre(percentualFinal,2);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    /**
     * Deleting a commission rule does nothing here and reports false.
     */
    @Override
    public boolean delete(Comissao comissao) {
        return false;
    }

    public ArrayList<String> getPercentuais(Empresa empresa, TabelaPrecos tabelaPrecos) {
        // A missing company or price table gives an empty list instead of a query.
        if (empresa != null && tabelaPrecos != null)
            return getPercentuais(empresa.getCodigo(), tabelaPrecos.getCodigo());
        else
            return new ArrayList<>();
    }

    /**
     * Inserting does nothing here and reports false.
     */
    @Override
    public boolean insert(Comissao comissao) {
        return false;
    }

    /**
     * Updating does nothing here and reports false.
     */
    @Override
    public boolean update(Comissao comissao) {
        return false;
    }

    /**
     * Reads the columns of COLUMNS from the current row and then loads the rule's faixas, which
     * costs one more query per rule read.
     */
    @Override
    protected Comissao bind(Cursor cursor) {
        Comissao comissao = new Comissao();

        comissao.setCodigo(getString(cursor, KEY_CODIGOCOMISSAO));
        comissao.setTipoComissao(getString(cursor, KEY_TIPOCOMISSAO));
        comissao.setPercentualComissao(getDouble(cursor, KEY_COMISSAO));
        comissao.setFlexivelUltimaLinha(getString(cursor, KEY_FLEXULTLINHA));
        comissao.setLocalBaseComissao(getInt(cursor, KEY_LOCALBASECOMI));
        comissao.setPercentualVerbaCreditar(getDouble(cursor, KEY_PERCVERBACRED));

        // Faixas are loaded here so that later lookups on the rule need no further queries.
        comissao.setComissoesAcrescimosDescontos(ComissaoAcrescimoDescontoRep.getInstance(mContext).getAllItens(comissao));

        return comissao;
    }

    /**
     * Returns the first rule with the code, or null when none matches; the cursor is closed on
     * both paths.
     */
    @Override
    public Comissao getById(String key) {

        String[] selectionArgs = new String[] { key };

        Cursor cursor = null;

        try {
            cursor = getReadDb().query(TABLE,
                    COLUMNS,
                    KEY_CODIGOCOMISSAO + " = ?",
                    selectionArgs, null, null, null);

            if (cursor.moveToNext()) {
                return bind(cursor);
            }
        } finally {
            close(cursor);
        }

        return null;
    }

    /**
     * Returns null, not an empty list.
     */
    @Override
    public List<Comissao> getAll() {
        return null;
    }

    /**
     * Distinct commission rates of the rules linked to the prices of one company and price table,
     * returned as text in the order the database gives.
     */
    private ArrayList<String> getPercentuais(String codigoEmpresa, String codigoTabelaPrecos) {
        ArrayList<String> percentuais = new ArrayList<>();

        // Joins rules to prices through the commission code of each price row.
        String sql = " SELECT DISTINCT  COM_COMISSAO " +
                "                                    FROM GUA_COMISSAO INNER JOIN GUA_PRECOS " +
                "                                              ON (COM_CODIGOCOMISSAO = PRP_CODIGOCOMISSAO) " +
                " WHERE PRP_CODIGOEMPRESA = ? AND PRP_TABELAPRECO = ? " +
                "             ";

        String[] selectionArgs = { codigoEmpresa, codigoTabelaPrecos };

        Cursor cursor = null;

        try {
            cursor = getReadDb().rawQuery(sql, selectionArgs);

            while (cursor.moveToNext()) {
                percentuais.add(getString(cursor, KEY_COMISSAO));
            }

        } finally {
            close(cursor);
        }

        return percentuais;
    }
}
