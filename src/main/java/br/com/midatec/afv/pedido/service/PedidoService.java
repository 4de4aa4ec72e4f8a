/*
 * Recomputes a sales order's header totals and every item's derived values, and checks item prices
 * against discount and increase limits. calculaTotais first zeroes the header accumulators and
 * picks a value band, then loads commissions, prices, limits and optional ST/FCP values keyed by
 * code. A single pass over the items sets each item's price, discount, IPI, ST/FCP, freight,
 * verba, fiscal discount, margin status and proposal flags, and adds them into the header. After
 * that pass it fixes the header totals, freight, installments and commission. The private helpers
 * build the future-stock value map, and validaDescontoFlex and validaLimites are separate checks
 * that throw when an item breaks a rule.
 */
package br.com.midatec.afv.pedido.service;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.FaixaPedido;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.HistoricoEstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.IFrete;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Limite;
import br.com.midatec.afv.dados.ParametrosFaixaValor;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.MargemService;
import br.com.midatec.afv.pedido.PoliticaComercialException;
import br.com.midatec.afv.pedido.exeptions.ComissaoException;
import br.com.midatec.afv.pedido.exeptions.ItemPedidoException;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.EstoqueEmpresaFuturoRep;
import br.com.midatec.afv.persistence.EstoqueRep;
import br.com.midatec.afv.persistence.FaixaPedidoRep;
import br.com.midatec.afv.persistence.FidelidadeRep;
import br.com.midatec.afv.persistence.FreteRep;
import br.com.midatec.afv.persistence.LimiteRep;
import br.com.midatec.afv.persistence.ParametrosFaixaValorRep;
import br.com.midatec.afv.persistence.PrecoProdutoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.afv.persistence.TributacaoRep;
import br.com.midatec.sinc.persistence.GuaSharedRep;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A single process-wide instance is reached through getInstance; the constructor is private, so
 * every caller shares mContext and the injected mSaldoRep.
 */
public class PedidoService {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static PedidoService sInstance;
    /**
     * Always an application context, because getInstance passes getApplicationContext; it is used
     * to open the repositories during calculaTotais.
     */
    private Context mContext;
    /**
     * Reason stored on an item whose discount is above the FaixaPedido maximum, in the
     * web-proposal path of calculaTotais.
     */
    private static final String MOTIVO_PROPOSTA_FAIXA_PEDIDO = "valorFaixaMax";
    /**
     * Reason stored on an item whose unit price falls below the minimum or rises above the maximum
     * allowed by its price table or limit.
     */
    private static final String MOTIVO_PROPOSTA_DESC_MAX = "descontoMax";
    /**
     * Reason stored on an item whose margin status is red when margin behaviour 4 and web
     * proposals are active.
     */
    private static final String MOTIVO_PROPOSTA_MARGEM_MIN = "margemMin";
    /**
     * Filled by the app component's inject call in the constructor; calculaTotais reads the
     * seller's SaldoVerba from it, and a null result turns off the verba step for every item.
     */
    SaldoRep mSaldoRep;


    /**
     * Synchronized on the class, so two threads making the first call cannot each build an
     * instance; the context of the first call wins and later contexts are ignored.
     */
    public static synchronized PedidoService getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new PedidoService(context.getApplicationContext());
        }
        return sInstance;
    }


    /**
     * Recomputes every order and item total from scratch. An order with items but no type (opening
     * an order clears a type no longer offered) keeps its totals until a type is chosen, as the
     * items' prices, taxes and freight depend on it. Every return path gives true.
     */
    public boolean calculaTotais(Pedido pedido, boolean carregarStFcp) {

        // Logging only: each item's promotion factors and prices before recalculation, with no
        // effect on any total.
        for (ItemPedido itemPedido : pedido.getItens()){
            Log.i("PedidoServicePItem", "Item fator promoção: " + Arrays.toString(
                    itemPedido.getFatorPromocao()) + "\nItem fator desconto promocinal: "
                    + String.valueOf(itemPedido.getFatorDescontoPromocional() + "\nItem percentual promoção: "
                    + String.valueOf(itemPedido.getPercentualPromocao() + "\nItem valor original: "
                    + String.valueOf(itemPedido.getValorOriginal() + "\nItem valor venda: "
                    + String.valueOf(itemPedido.getValorVenda() + "\n")))));
        }
        if (pedido.getTipoPedido() == null && pedido.hasItens()) {
            return true;
        }

        // Number of decimal places used for most Arre calls below; falls back to 2 when the order
        // has no company.
        int decimais =  pedido.getEmpresa() != null ? pedido.getEmpresa().getEmpresaDecimais() : 2;
        // Every header accumulator is reset because the item loop adds onto the current getter
        // values; without this a second call would double every total.
        pedido.setValorPedido(0D);
        pedido.setValorDesconto(0D);
        pedido.setValorIPI(0D);
        pedido.setValorST(0D);
        pedido.setValorFCP(0D);
        pedido.setValorBruto(0D);
        pedido.setPesoTotalLiquido(0D);
        pedido.setPesoTotalBruto(0D);
        pedido.setValorComissao(0D);
        pedido.setValorBaseComissao(0D);
        pedido.setPercentualComissao(0D);
        pedido.setQuantidadeVolumes(0D);
        pedido.setMetrosCubicos(0D);
        pedido.setPercentualDescontoConcedido(0D);
        pedido.setQuantidadeItens(0D);
        pedido.setQuantidadePecas(0D);
        pedido.setVerbaUtilizada(0D);
        pedido.setVerbaGerada(0D);
        pedido.setPeso(0D);
        pedido.setTotalAsMais(0D);
        pedido.setTotalRetornoCobrado(0D);
        pedido.setTotalRetornoPago(0D);
        pedido.setVerbaBonificada(0D);
        pedido.setValorTaxaFinanceira(0D);
        pedido.setImpostosPisCofinsIcms(0D);
        pedido.setDespesaOperacional(0D);
        // A fresh empty installment list; calculaParcelas fills it again after the new totals are
        // set.
        pedido.setParcelas(new ArrayList<>());
        pedido.setValorDescontoFinanceiro(0D);
        pedido.setCustoProdutos(0D);
        pedido.setValorFreteTotais(0D);
        pedido.setValoresPorTabela(new HashMap<String, ArrayList<Double>>());
        pedido.setPesoLiquido(0D);
        pedido.setValorDescontoFiscal(0D);

        // Stays null when value bands are off, the band list is empty, or the order value is below
        // the first band, and then no band discount or band commission applies.
        ParametrosFaixaValor faixaValorAtual = null;
        double valorItensDesconto = 0;
        double descontoFaixaValor;
        double comissaoFaixaValor = 0D;
        // Bands for the order's client are used when any exist; otherwise the full band list
        // applies to every client.
        if (Param.getParam().isUsaParametrosFaixaValor()) {
            List<ParametrosFaixaValor> listaFaixa = ParametrosFaixaValorRep.getInstance(mContext).getParametrosClienteFaixaValor(pedido.getCliente().getCodigoCliente());
            if (listaFaixa.isEmpty()) {
                listaFaixa = ParametrosFaixaValorRep.getInstance(mContext).getAll();
            }
            // A factor of 1 gives the item value before any band discount; the band search below
            // starts from it.
            valorItensDesconto = pedido.calculaValorItensDesconto(1D);
            // When the value is under the first band's start, the loop is skipped entirely; an
            // empty list also skips it, since its size is zero.
            boolean abaixoPrimeiraFaixa = !listaFaixa.isEmpty() && valorItensDesconto < listaFaixa.get(0).getVrInicial();
            //Buscar o ultimo parametro
            for (int i = 0; !abaixoPrimeiraFaixa && i < listaFaixa.size(); i++) {
                // Each band gets a linear discount between descInicial at vrInicial and descFinal
                // at vrFinal; for example vrInicial 1000, vrFinal 2000, descInicial 2, descFinal 5
                // and value 1500 give 2 + 500 × 3 / 1000 = 3.5.
                ParametrosFaixaValor faixa = listaFaixa.get(i);
                faixaValorAtual = faixa;
                descontoFaixaValor = faixa.getDescInicial() + (valorItensDesconto - faixa.getVrInicial()) *
                        (faixa.getDescFinal() - faixa.getDescInicial()) / (faixa.getVrFinal() - faixa.getVrInicial());
                // Caps the discount at descFinal once the value reaches or passes vrFinal; there
                // is no lower clamp, so a value under vrInicial gives less than descInicial.
                if (descontoFaixaValor >= faixa.getDescFinal()) {
                    descontoFaixaValor = faixa.getDescFinal();
                }
                // The value is computed again with the band discount applied, here the factor 1 −
                // 3.5 / 100 = 0.965, because a discount can drop the value into another band.
                valorItensDesconto = pedido.calculaValorItensDesconto((1D - (descontoFaixaValor / 100D)));
                // The band is accepted when the discounted value lies strictly between its limits,
                // or when it is the last band and the value is above its vrFinal; a value exactly
                // on a limit does not match and the search goes on.
                if (((valorItensDesconto < faixa.getVrFinal()) && (valorItensDesconto > faixa.getVrInicial()))
                        || ((listaFaixa.indexOf(faixa) == listaFaixa.size() - 1) && (valorItensDesconto > faixa.getVrFinal()))) {
                    faixaValorAtual = faixa;
                    break;
                }
                // When the discount pushed the value below this band's start and this is not the
                // first band, the previous band is chosen, its line is applied to the discounted
                // value and the search stops.
                if (valorItensDesconto < faixa.getVrInicial() && !listaFaixa.get(0).equals(faixa)) {
                    faixaValorAtual = listaFaixa.get(i - 1);
                    descontoFaixaValor = faixaValorAtual.getDescInicial() + (valorItensDesconto - faixaValorAtual.getVrInicial()) *
                            (faixaValorAtual.getDescFinal() - faixaValorAtual.getDescInicial()) / (faixaValorAtual.getVrFinal() - faixaValorAtual.getVrInicial());
                    if (descontoFaixaValor >= faixaValorAtual.getDescFinal()) {
                        descontoFaixaValor = faixaValorAtual.getDescFinal();
                    }
                    valorItensDesconto = pedido.calculaValorItensDesconto((1D - (descontoFaixaValor / 100D)));
                    break;
                }
            }
        }

        // The final discount and commission are taken from the chosen band's line at the last
        // computed value; if the loop ended without a break, the chosen band is the last one
        // visited.
        if (faixaValorAtual != null) {
            descontoFaixaValor = faixaValorAtual.getDescInicial() + (valorItensDesconto - faixaValorAtual.getVrInicial()) *
                    (faixaValorAtual.getDescFinal() - faixaValorAtual.getDescInicial()) / (faixaValorAtual.getVrFinal() - faixaValorAtual.getVrInicial());
            if (descontoFaixaValor >= faixaValorAtual.getDescFinal()) {
                descontoFaixaValor = faixaValorAtual.getDescFinal();
            }
            // Band commission uses the same linear form between comissaoInicial and comissaoFinal,
            // capped at comissaoFinal; it is added to the header commission near the end when
            // last-line commission applies.
            comissaoFaixaValor = faixaValorAtual.getComissaoInicial() + (valorItensDesconto - faixaValorAtual.getVrInicial()) *
                    (faixaValorAtual.getComissaoFinal() - faixaValorAtual.getComissaoInicial()) / (faixaValorAtual.getVrFinal() - faixaValorAtual.getVrInicial());
            if (comissaoFaixaValor >= faixaValorAtual.getComissaoFinal()) {
                comissaoFaixaValor = faixaValorAtual.getComissaoFinal();
            }
            pedido.setDescontoFaixaValor(descontoFaixaValor);
        }
        // Stored even when null so that a band from an earlier call is cleared; the accumulated
        // discount is updated after the band discount and before the item loop reads it.
        pedido.setFaixaValorAtual(faixaValorAtual);
        pedido.atualizaDescontoAcumulado();


        // An order without items keeps only the zeroed totals and band values set above.
        if(!pedido.hasItens()){
            return true;
        }
        // Lookups keyed by code: commissions by the item's commission code, prices by product code
        // (from the price table when the order type uses one, else from the product data), and
        // limits by product code or the client-wide key.
        HashMap<String, Comissao> comissoes =  ComissaoRep.getInstance(mContext).getComissaoPedido(pedido);
        HashMap<String, PrecoProduto> produtos  = pedido.getTipoPedido().utilizaTabelaPreco() ?
                PrecoProdutoRep.getInstance(mContext).getPorPedido(pedido) : ProdutoRep.getInstance(mContext).getPorPedido(pedido);
        HashMap<String, Limite> limites  = LimiteRep.getInstance(mContext).getLimitePedido(pedido.getCliente(),pedido.getEmpresa(),pedido.getItens());

        // Chooses which IPI rule applies to every item in the loop below.
        boolean considerarIpiPreco = TributacaoIpiRep.getInstance(mContext).isIPIdaTabela();

        // ST and FCP unit values keyed by product code; items sharing a code share one entry, the
        // last one put.
        HashMap<String,Double> st = new HashMap<>();
        HashMap<String,Double> fcp = new HashMap<>();

        // Taxes are loaded only when the caller asks for it; otherwise each item keeps the ST and
        // FCP it already holds.
        if(carregarStFcp  && pedido.getTipoPedido() != null){
            for(ItemPedido itemPedido : pedido.getItens()){
                Pair<Double,Double> valorStFcp = TributacaoRep.getInstance(mContext).getValorStFcp(
                        pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), itemPedido, pedido.getFidelidade());
                st.put(itemPedido.getCodigoProduto(), valorStFcp.first);
                fcp.put(itemPedido.getCodigoProduto(),valorStFcp.second);
            }
        }
        // When set, each item's unit price is forced to the price after the order's accumulated
        // discount instead of the item's own sale price.
        boolean usaFaixaValor = Param.getParam().isUtilizaFaixaValor();
        SaldoVerba saldoRepresentante = mSaldoRep.getById(Param.getParam().getCodigoVendedor());
        // Sale value of selected future stock per delivery date, plus immediate stock under
        // DataUtil.MIN; it is turned into monthly summaries after the loop.
        HashMap<Date, Double> estoqueFuturo = new HashMap<>();
        // Per price-table summary: index 0 holds the gross sum, index 1 the net sum without ST,
        // IPI and FCP, and index 2 the discount percent between them.
        HashMap<String, ArrayList<Double>> valoresPorTabelaTemp = new HashMap<>();
        double pesoLiquidoPedido = 0D;
        double valorFreteTotal = 0D;
        double valorTotalPorTabela = 0D;
        double quantidadeVolumes = 0;
        double quantidadeItens = 0;
        double quantidadePecas = 0;
        double metrosCubicos = 0D;
        double peso = 0;




        // Each pass fixes one item's values and adds them into the header accumulators and the
        // local counters.
        for(ItemPedido itemPedido : pedido.getItens()){


            // The fidelity percent as a fraction; a value of zero makes the IPI zero when IPI does
            // not come from the table.
            double percentualFidelidade = pedido.getFidelidade() / 100D;
            Comissao comissaoItem = comissoes.get(itemPedido.getCodigoComissao());
            PrecoProduto produtoItem = produtos.get(itemPedido.getCodigoProduto());



            // Quantity to be served from the next arrivals: stock is put into the sale unit, and
            // the part of the sold quantity that stock cannot cover is stored.
            if (Param.getParam().isPermiteSelecaoEntradaFutura() && itemPedido.getCodigoProduto() != null &&
                    pedido.getEmpresa() != null && pedido.getEmpresa().getCodigo()!= null){
                Produto produto  = ProdutoRep.getInstance(mContext).getProduto(itemPedido.getCodigoProduto(),pedido.getEmpresa().getCodigo());
                if (produto != null){
                    double estoque = EstoqueRep.getInstance(mContext.getApplicationContext()).getEstoque(produto);
                    double quantidadeEmbalagemParaVenda = itemPedido.getQuantidadeEmbalagem() > 1 ?
                            itemPedido.getQuantidadeEmbalagem() : itemPedido.getQuantidadeEmbalagem();
                    // With packaging above 1 the stock is divided by it, otherwise multiplied; for
                    // example stock 120 with packaging 12 gives 10, and a sale of 15 leaves 5 for
                    // the next arrivals.
                    double estoqueVenda = itemPedido.getQuantidadeEmbalagem() > 1 ?
                            (estoque / quantidadeEmbalagemParaVenda ): (estoque * quantidadeEmbalagemParaVenda);
                    // Nothing is owed to next arrivals when stock exceeds the sold quantity or
                    // when the item has no stock to debit; a stock equal to the sold quantity also
                    // yields 0 through the subtraction.
                    if (estoqueVenda > itemPedido.getQuantidadeVendida() ||
                            (itemPedido.getEstoqueDebitar() == null || itemPedido.getEstoqueDebitar().equals(""))){
                        itemPedido.setQtdeProximasEntradas(0D);
                    }else{
                        itemPedido.setQtdeProximasEntradas(itemPedido.getQuantidadeVendida() - estoqueVenda);
                    }

                }
            }

            double valorBase;

            // valorItem is the item's original price; the accumulated-discount price multiplies it
            // by the factor that percentualToFator returns for the order's accumulated discount.
            double valorItem = itemPedido.getValorOriginal();
            double valorItemDescontoAcumulado = itemPedido.getValorOriginal() * MathUtil.percentualToFator(pedido.getDescontoAcumulado());
            MyLog.d("Set desconto do item:: ? * ? = ?" , itemPedido.getValorOriginal(),MathUtil.percentualToFator(pedido.getDescontoAcumulado()),valorItemDescontoAcumulado);
            if(produtoItem != null){
                // The item's own flag is applied to the price record first, so the check below
                // reflects this item.
                produtoItem.aplicaNaoAlteraPreco(itemPedido.isAplicaValorOriginal());
                if(produtoItem.isNaoAlteraPreco()){
                    valorBase = itemPedido.getValorOriginal();
                    // For a product whose price must not change, the order's plain discount factor
                    // is divided out, leaving only the rest of the accumulated discount; factors
                    // 0.90 and 0.95 on 100.00 give about 94.74.
                    valorItemDescontoAcumulado =  valorBase * MathUtil.percentualToFator(pedido.getDescontoAcumulado()) / (MathUtil.percentualToFator(pedido.getDesconto()));
                }
            }

            double valorItemDescontoAcumuladoArredondado = MathUtil.Arre(valorItemDescontoAcumulado, decimais);


            // The unit price used for everything below, passed through Arre to decimais places.
            double valorUnidade = MathUtil.Arre(usaFaixaValor ? valorItemDescontoAcumuladoArredondado : itemPedido.getValorVenda(), decimais);
            double quantidade = itemPedido.getQuantidadeVendida();
            // List-price total for this item, summed for the payment-condition discount after the
            // loop.
            double valorTabelaItem = itemPedido.getValorTabela() * quantidade;
            MyLog.i("ValorItemPorTabela : [" + itemPedido.getValorTabela() + "]");
            MyLog.i("ValorItemTotalPorTabela : [" + valorTabelaItem + "]");
            MyLog.i("ValorOriginal : [" + itemPedido.getValorOriginal() + "]");
            valorTotalPorTabela += valorTabelaItem;
            double valorIpiItem = 0D;

            // Without IPI from the table, IPI is zero when fidelity is zero or the item unbundles
            // IPI; otherwise, and always with IPI from the table, it is the rate times the unit
            // price, so 10% on 50.00 gives 5.00.
            if(!considerarIpiPreco){
                valorIpiItem = percentualFidelidade == 0 ? 0 : itemPedido.getAliquotaIPI() / 100 * (itemPedido.desembuteIpi() ? 0 : valorUnidade);
            }else{
                valorIpiItem = itemPedido.getAliquotaIPI() / 100 * valorUnidade;
            }


            // vrDescItem is the discount beyond the order's accumulated discount (negative when
            // the price was raised), and vrDescOriItem is the full discount from the original
            // price.
            double vrDescItem =  valorItemDescontoAcumuladoArredondado - valorUnidade;
            double vrDescItemArredondado = MathUtil.Arre(vrDescItem, decimais);

            double vrDescOriItem = valorItem - valorUnidade;
            double vrDescOriItemArredondado = MathUtil.Arre(vrDescOriItem, decimais);
            double valorStItem = 0D;
            double valorFcpItem = 0D;

            // Both maps are filled together, so one holding the code means both do; ST and FCP are
            // the loaded unit values times quantity, and the return totals are set here as well.
            if(carregarStFcp && (st.containsKey(itemPedido.getCodigoProduto()) || fcp.containsKey(itemPedido.getCodigoProduto()))) {
                valorStItem = st.get(itemPedido.getCodigoProduto()) * quantidade;
                itemPedido.setValorSTUnit(st.get(itemPedido.getCodigoProduto()));
                itemPedido.setValorST(valorStItem);

                valorFcpItem = fcp.get(itemPedido.getCodigoProduto()) * quantidade;
                itemPedido.setValorFCPUnit(fcp.get(itemPedido.getCodigoProduto()));
                itemPedido.setValorFCP(valorFcpItem);

                double totalRetornoCobrado = (itemPedido.getRetorno() * itemPedido.getRetornoMarkup()) * quantidade;
                double totalRetornoPago = itemPedido.getRetorno() * quantidade;
                itemPedido.setTotalRetornoCobrado(totalRetornoCobrado);
                itemPedido.setTotalRetornoPago(totalRetornoPago);
            }else{
                // Without freshly loaded taxes the item's stored ST and FCP totals are reused for
                // the item total.
                valorStItem = itemPedido.getValorST();
                valorFcpItem = itemPedido.getValorFCP();
            }
            pedido.setPesoTotalBruto(pedido.getPesoTotalBruto());
            pedido.setPesoTotalLiquido(pedido.getPesoTotalLiquido());
            // Header gross value adds Arre(original × quantity, 2), and the discount adds the full
            // discount per unit times quantity.
            pedido.setValorBruto(pedido.getValorBruto() + MathUtil.Arre(valorItem * quantidade,2));
            pedido.setValorDesconto(pedido.getValorDesconto() + (vrDescOriItemArredondado * quantidade));
            pedido.setValorIPI(pedido.getValorIPI() + (valorIpiItem * quantidade));
            // Header ST and FCP use the unit values times quantity, so they reflect fresh values
            // when loaded and the stored unit values otherwise.
            pedido.setValorST(pedido.getValorST() + (itemPedido.getValorSTUnit() * quantidade));
            pedido.setValorFCP(pedido.getValorFCP() + (itemPedido.getValorFCPUnit() * quantidade));
            pedido.setTotalRetornoCobrado(pedido.getTotalRetornoCobrado() + itemPedido.getRetorno() * itemPedido.getRetornoMarkup() * itemPedido.getQuantidadeVendida());
            pedido.setTotalRetornoPago(pedido.getTotalRetornoPago() + itemPedido.getRetorno() * itemPedido.getQuantidadeVendida());


            // Item totals are written before the limit checks and margin steps, which read the new
            // sale price and discount.
            itemPedido.setValorIPI(valorIpiItem * quantidade);
            itemPedido.setTotalRetornoPago(itemPedido.getRetorno() * quantidade);
            itemPedido.setTotalRetornoCobrado(itemPedido.getRetorno() * itemPedido.getRetornoMarkup() * quantidade);
            itemPedido.setValorVenda(valorUnidade);
            // The discount percent is taken over the accumulated-discount price to 10 places;
            // 90.00 against 85.00 gives 5 / 90 × 100 = 5.5555555556, and a zero base gives NaN or
            // infinity under double division.
            itemPedido.setDesconto(MathUtil.Arre((vrDescItemArredondado / valorItemDescontoAcumuladoArredondado) * 100, 10));
            itemPedido.setValorDesconto(MathUtil.Arre(vrDescItem, decimais));

            // Products with segregation are skipped; for the rest the stock history is rebuilt
            // from the selected future stocks on every call.
            if(Param.getParam().isPermiteSelecaoEstoqueFuturo()){
                if(!ProdutoRep.getInstance(mContext).produtoHasSegregacao(itemPedido.getCodigoProduto())){
                    List<HistoricoEstoqueEmpresaFuturo> historicoEstoqueFuturoList = new ArrayList<>();

                    // An item with history but no loaded future stocks, as happens when a saved
                    // order is reopened, reloads the stocks used by that order and product.
                    if((itemPedido.getEstoquesFuturos().isEmpty() && (!itemPedido.getHistoricoEstoquesFuturos().isEmpty()))){
                        itemPedido.setEstoquesFuturos(EstoqueEmpresaFuturoRep.getInstance().getEstoquesUtilizados(itemPedido.getCodigoEmpresa(),
                                itemPedido.getNumeroPedidoEmpresa(), itemPedido.getCodigoTipoPedido(), itemPedido.getCodigoProduto()));
                    }

                    // Only stocks with a non-zero selected quantity add value to the date map and
                    // produce a history record.
                    for (EstoqueEmpresaFuturo estoqueEmpresaFuturo : Collections2.filter(itemPedido.getEstoquesFuturos(), estoqueEmpresaFuturo1 -> estoqueEmpresaFuturo1.getEstoqueSelecionado() != 0.0)){

                        addDisponibilidadeEstoqueFuturo(itemPedido, estoqueEmpresaFuturo, estoqueFuturo);
                        historicoEstoqueFuturoList.add(
                                new HistoricoEstoqueEmpresaFuturo(
                                        pedido.getNumeroPedidoERP(),
                                        estoqueEmpresaFuturo.getLocal(),
                                        estoqueEmpresaFuturo.getLocaisEstoque().getDescricao(),
                                        estoqueEmpresaFuturo.getLocaisEstoque().getReferencia(),
                                        estoqueEmpresaFuturo.getEmpresa(),
                                        pedido.getTipoPedido().getCodigo(),
                                        itemPedido.getCodigoProduto(),
                                        estoqueEmpresaFuturo.getLocaisEstoque().getDataEntrega(),
                                        estoqueEmpresaFuturo.getEstoqueSelecionado()));
                    }
                    // Immediate stock is added last, and the item then recomputes its own
                    // immediate-stock quantity.
                    addDisponibilidadeEstoqueImediato(itemPedido, estoqueFuturo);
                    itemPedido.setHistoricoEstoquesFuturos(historicoEstoqueFuturoList);
                    itemPedido.calculaEstoqueImediatoVendido();
                }
            }



            MyLog.i("Set desconto do item:: arre(" + vrDescItemArredondado + "/ " + valorItemDescontoAcumuladoArredondado + " * 100) ");
            MyLog.i("Set desconto do item::" +  itemPedido.getDesconto());
            MyLog.i("vrDescItem (" + vrDescItemArredondado + ") =  vrOriDescAcumul (" + valorItemDescontoAcumuladoArredondado + ") - vrUnit(" + valorUnidade + ").");

            /** Validação caso a gravação seja pela web */
            boolean isPedidoWeb ;
            // Because && binds tighter than ||, the order counts as web when the full web-password
            // setup exists, the order is a web proposal, its proposal flag is "S", or non-sale
            // limits are ignored and the type is exchange or bonus.
            if(GuaSharedRep.getInstance().hasPropostaWeb()
                    && Param.getParam().hasResponsavelPropostaWeb() && Param.getParam().isExigeSenhaPropostaWeb()
                    || pedido.isPropostaWeb()
                    || (pedido.getProposta() != null && pedido.getProposta().equals("S")
                    ||  (Param.getParam().isIgnoraLimitesNaoVenda() && (pedido.getTipoPedido().isTroca() || pedido.getTipoPedido().isBonificacao()) ))){
                isPedidoWeb = true;
            }else{
                isPedidoWeb = false;
            }

            // Without the full web-password setup, price limits are checked per item; with it,
            // only the order band's maximum discount is checked.
            if(!GuaSharedRep.getInstance().hasPropostaWeb()
                    || !Param.getParam().hasResponsavelPropostaWeb() || !Param.getParam().isExigeSenhaPropostaWeb()){
                if (produtos.containsKey(itemPedido.getCodigoProduto())){
                    PrecoProduto precoProduto = produtos.get(itemPedido.getCodigoProduto());
                    // Defaults come from the price record; a product-specific limit, or else the
                    // client-wide one, overrides both.
                    Double descontoMax = precoProduto.getDescontoNormal();
                    Double acrescimoMax = precoProduto.getAcrescimoMax();

                    Limite limite;
                    if(limites.containsKey(itemPedido.getCodigoProduto())){
                        limite = limites.get(itemPedido.getCodigoProduto());
                    }else{
                        limite = limites.get(Limite.KEY_LIMITE_CLIENTE);
                    }

                    if(limite != null){
                        descontoMax = limite.getDescontoMaximo();
                        acrescimoMax = limite.getAcrescimoMaximo();
                    }

                    //Valor Base para comparação de ultrapassagem de limite
                    Double valorMinimo = (limite != null && limite.isTipoValor() ?
                            limite.getValorMinimo() : valorItem - (descontoMax / 100 * valorItem));
                    double valorMaximo = valorItem + (acrescimoMax / 100 * valorItem);
                    double acrescimoMaxCompare = acrescimoMax;
                    // A limit of -1 turns off that check; above the maximum sets flag 2, below the
                    // minimum flag 1, and inside the range flag 0 with the item unblocked.
                    if(acrescimoMaxCompare != -1 && MathUtil.Arre(Math.abs(valorUnidade), decimais) > MathUtil.Arre(valorMaximo,decimais)){
                        // Outside web flow the item is only marked with a reason and proposal
                        // value and stays unblocked; in web flow it is blocked unless already
                        // approved.
                        if(!isPedidoWeb){
                            itemPedido.setUltrapassaDescAcreMaximo(2);
                            itemPedido.setItemPropBloqueado("N");
                            itemPedido.setMotivoProposta(MOTIVO_PROPOSTA_DESC_MAX);
                            itemPedido.setProposto(itemPedido.getDesconto());
                        }else{
                            itemPedido.setItemPropBloqueado(itemPedido.isItemPropAprovado() ? "N" : "S");
                        }
                    }else if(descontoMax != -1 && MathUtil.Arre(valorUnidade,decimais) < MathUtil.Arre(valorMinimo, decimais)){
                        if(!isPedidoWeb){
                            itemPedido.setUltrapassaDescAcreMaximo(1);
                            itemPedido.setItemPropBloqueado("N");
                            itemPedido.setMotivoProposta(MOTIVO_PROPOSTA_DESC_MAX);
                            itemPedido.setProposto(itemPedido.getDesconto());
                        }else{
                            itemPedido.setItemPropBloqueado(itemPedido.isItemPropAprovado() ? "N" : "S");
                            // The proposal percent is the cut from the original price; a sale of
                            // 85.00 on an original of 100.00 gives 15.
                            itemPedido.setProposto(MathUtil.Arre(100 - (itemPedido.getValorVenda() * 100 / itemPedido.getValorOriginal()), decimais));
                        }
                    }else{
                        itemPedido.setUltrapassaDescAcreMaximo(0);
                        itemPedido.setItemPropBloqueado("N");
                    }
                }
            }else{
                FaixaPedido faixaPedido = FaixaPedidoRep.getInstance().getByPedido(pedido);
                if(faixaPedido != null){
                    // The item is blocked when the band makes proposals and its discount passes
                    // the band maximum, unless it is approved with the same proposal value; that
                    // test uses exact double equality.
                    if(faixaPedido.isGeraProposta() && itemPedido.getDesconto() > faixaPedido.getPercDescontoMax()){
                        if(!itemPedido.isItemPropAprovado() || !(itemPedido.getProposto() == itemPedido.getDesconto())){
                            itemPedido.setMotivoProposta(MOTIVO_PROPOSTA_FAIXA_PEDIDO);
                            itemPedido.setItemPropBloqueado("S");
                            itemPedido.setLimite(faixaPedido.getPercDescontoMax());
                            itemPedido.setProposto(itemPedido.getDesconto());
                        }else{
                            itemPedido.setItemPropBloqueado("N");
                        }
                    }
                }
            }

            // Item total is gross less discount plus IPI, ST and FCP; original 100.00, quantity 3,
            // discount 10.00 and IPI 9.00 per unit give 300 − 30 + 27 = 297.00.
            itemPedido.setValorBruto(MathUtil.Arre(valorItem * quantidade,decimais));
            itemPedido.setValorTotal(MathUtil.Arre((valorItem * quantidade - MathUtil.Arre(vrDescOriItemArredondado * quantidade, 2)) + MathUtil.Arre(valorIpiItem * quantidade,2) + (MathUtil.Arre(valorStItem,2)+ MathUtil.Arre(valorFcpItem,2)),2));

            Produto produtoMargem = new Produto();
            produtoMargem.setCodigo(itemPedido.getCodigoProduto());


            // Header weights add each item's weight and net weight.
            pedido.setPesoTotalBruto(pedido.getPesoTotalBruto() + itemPedido.getPeso());
            pedido.setPesoTotalLiquido(pedido.getPesoTotalLiquido() + itemPedido.getPesoLiquido());

            // The product record used for freight, taxes and margin below; it comes with price
            // when the type uses a price table and the order has one.
            Produto produtoFrete = pedido.getTipoPedido().utilizaTabelaPreco() && pedido.getTabelaPreco() != null ?
                    ProdutoRep.getInstance(mContext).getProdutoComPreco(pedido.getTabelaPreco().getCodigo(),pedido.getEmpresa().getCodigo(),itemPedido.getCodigoProduto(),
                            (pedido.getCliente() != null ? pedido.getCliente().getCodigoCliente() : null)) :
                    ProdutoRep.getInstance(mContext).getProduto(itemPedido.getCodigoProduto(),itemPedido.getCodigoEmpresa());

            // An empty freight type becomes "C" and is flagged as changed, so the first character
            // can be read below.
            if (pedido.getFrete().isEmpty()) {
                pedido.setFrete("C");
                GuaApp.getInstance().setMetadata("META_DESCRICAOFRETE", "MODIFIED");
            }
            Frete frete = ProdutoFreteRep.getInstance().getProdutoFrete(produtoFrete,pedido.getCliente(),pedido.getCliente().getFrete(pedido.getFrete().charAt(0),pedido.getEmpresa().getCodigo()));
            // A negative rule percent or cubic-metre value means unset, so the order's own value
            // is used; clients with manual or non-calculated freight get zero for both.
            double frete_valor = frete.getPercentualFrete();
            double frete_metro_cubico = frete.getValorMetroCubico();

            if (frete_valor < 0) {
                frete_valor = pedido.getPercentualFrete();
            }

            if (frete_metro_cubico < 0) {
                frete_metro_cubico = pedido.getVrMetroCubicoFrete();
            }

            if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
                frete_valor = 0D;
                frete_metro_cubico = 0D;
            }


            // The freight base for this item depends on the rule's base type; the margin branch
            // reuses it.
            valorBase = FreteRep.getInstance(GuaApp.getInstance()).getValorBaseFrete(pedido, itemPedido, frete.getTipoBaseFrete());
            double vrFrete = 0;
            double vrFreteUnitario = 0;

            // With freight built into the price, the freight is the part above price / (1 + rate);
            // a unit of 110.00 at 10% gives 10.00, times quantity 2 gives 20.00.
            if (pedido.getCliente().isFreteEmbute()) {
                vrFrete =  MathUtil.Arre(((valorUnidade - (valorUnidade / (frete_valor / 100 + 1))) * quantidade), 4);
            } else {
                vrFrete =  frete_valor / 100 * valorBase;
            }

            double frete2 = 0D;
            // Volume freight is the cubic-metre rate × product volume × packaging, to 6 places; a
            // volume text that is not a number throws NumberFormatException.
            if (StringUtils.isNullOrEmpty(produtoFrete.getVolume())) {
                frete2 = 0D;
            } else {
                frete2 = MathUtil.Arre(frete_metro_cubico * (Double.parseDouble(produtoFrete.getVolume()) * itemPedido.getQuantidadeEmbalagem()),6);
            }

            boolean usaVlFrete = false;
            // Setting "0" picks volume freight when it is the larger, any other setting when it is
            // the smaller; volume freight is never picked while the cubic-metre rate is zero or
            // less.
            if(Param.getParam().getCalculoFrete().equals("0")) {
                usaVlFrete = frete_metro_cubico > 0 && (frete2 > vrFrete);
            } else {
                usaVlFrete = frete_metro_cubico > 0 && (frete2 < vrFrete);
            }

            if (usaVlFrete) {
                vrFreteUnitario = frete2;
            }else{
                vrFreteUnitario = vrFrete;
            }

            itemPedido.setFrete(vrFreteUnitario);

            // Each item counts as one line; pieces are quantity sold times packaging.
            quantidadeItens++;
            quantidadePecas += itemPedido.getQuantidadeVendida() * itemPedido.getQuantidadeEmbalagem();
            // Volumes per package are at least 1, and packages are quantity sold over the
            // packaging multiple; selling 10 with multiple 5 and 2 volumes gives 4. The header
            // rounds the sum up.
            double quantidadeVolume = itemPedido.getEmbalagem() != null ? itemPedido.getEmbalagem().getQuantidadeVolume() : 0;
            quantidadeVolume = quantidadeVolume < 1 ? 1: quantidadeVolume;

            double multiplo = itemPedido.getEmbalagem() != null ? itemPedido.getQuantidadeVendida() / itemPedido.getEmbalagem().getQuantidadeMultiplo() : itemPedido.getQuantidadeVendida();
            quantidadeVolumes += (multiplo * quantidadeVolume);
            metrosCubicos += itemPedido.getVolume();
            peso += itemPedido.getPeso();
            pesoLiquidoPedido += itemPedido.getPesoLiquido();

            // Sum of item freight, used as the order freight unless the client or order sets
            // freight by hand or does not calculate it.
            valorFreteTotal += itemPedido.getFrete();

            Log.i("PedidoServicePItem", "Item fator promoção: " + Arrays.toString(
                    itemPedido.getFatorPromocao()) + "\nItem fator desconto promocinal: "
                    + String.valueOf(itemPedido.getFatorDescontoPromocional() + "\nItem percentual promoção: "
                    + String.valueOf(itemPedido.getPercentualPromocao() + "\nItem valor original: "
                    + String.valueOf(itemPedido.getValorOriginal() + "\nItem valor venda: "
                    + String.valueOf(itemPedido.getValorVenda() + "\n")))));

            // Logging only: the verba condition below, printed as a boolean.
            Log.i("ItemVEndaProm", "!pedido.isOrcamento() && saldoRepresentante != null " +
                    "&& ((comissaoItem != null) &&  " +
                    "(pedido.getTipoPedido().isVenda() && comissaoItem.isVerba())) " + String.valueOf(!pedido.isOrcamento() &&
                    saldoRepresentante != null && (comissaoItem != null) && (pedido.getTipoPedido().isVenda() &&
                    comissaoItem.isVerba())
            ));

            // Verba applies only to non-quote sale orders with a seller balance, a verba
            // commission, no return markup and a price record for the product.
            if(!pedido.isOrcamento() && saldoRepresentante != null &&
                    ((comissaoItem != null) &&  (pedido.getTipoPedido().isVenda() && comissaoItem.isVerba())) &&
                    (itemPedido.getRetornoMarkup() == 0D) && (produtoItem != null)){

                double descontoPromocionalUnitario = MathUtil.percentualToFator(produtoItem.getDescontoPromocao(itemPedido.getQuantidadeVendida()));
                double descontoAvulsoUnitario = MathUtil.percentualToFator(produtoItem.getDescontoFlex() + produtoItem.getDescontoPromocao(itemPedido.getQuantidadeVendida()));
                // The promotional price is the original price times the factor for the promotion
                // discount at this quantity.
                double valorPromocional = MathUtil.Arre(valorItem * descontoPromocionalUnitario, decimais);

                Log.i("ItemVendaProm", "Fator Desconto Promocional: " + String.valueOf(descontoPromocionalUnitario) + "\n"
                        + "Valor Promocional: " + String.valueOf(valorPromocional) + "\n");

                // Selling above the promotional price generates verba and selling below uses it;
                // 95.00 against 90.00 for 2 units gives 10.00.
                double valorVerba = (valorUnidade - valorPromocional) * itemPedido.getQuantidadeVendida();

                TipoPedido tipoPedido = pedido.getTipoPedido();

                // An order type that debits the seller replaces this with a fixed negative share
                // of the original price; 100.00 at 3% for 4 units gives -12.00.
                if(tipoPedido.debitaRCA() && tipoPedido.isLocalDebitoVerba() && (tipoPedido.getPercentualDebitar() > 0)){
                    valorVerba = -(valorItem * (tipoPedido.getPercentualDebitar() / 100) * itemPedido.getQuantidadeVendida());
                }else{
                    if(valorVerba > 0){
                        // Positive verba is scaled by the commission's credit percent when that
                        // percent is above zero.
                        valorVerba *= comissaoItem.getPercentualVerbaCreditar() > 0 ? comissaoItem.getPercentualVerbaCreditar() / 100 : 1;
                    }

                    double vrDescOriItemParaVerba = MathUtil.Arre(vrDescOriItem, decimais);

                    // When the promotion discount does not affect verba, a real discount smaller
                    // than the promotion gap gives zero, and a price at or above the original
                    // credits the increase times quantity.
                    if(!produtoItem.isDescPromocaoImpactaVerba() && vrDescOriItemParaVerba > 0 && vrDescOriItemParaVerba < (valorItem - valorPromocional)){
                        valorVerba = 0D;
                    }else if(!produtoItem.isDescPromocaoImpactaVerba() && vrDescOriItemParaVerba <= 0){
                        valorVerba = (vrDescOriItemParaVerba * -1) * itemPedido.getQuantidadeVendida();
                    }
                }

                itemPedido.setVerbaTotal(valorVerba);

                // Positive verba adds to generated, and zero or negative adds its absolute value
                // to used.
                if(valorVerba > 0){
                    pedido.setVerbaGerada(pedido.getVerbaGerada() + itemPedido.getVerbaTotal());
                }else{
                    pedido.setVerbaUtilizada(pedido.getVerbaUtilizada() + Math.abs(itemPedido.getVerbaTotal()));
                }
            }

            // Without margin display, only individual clients get the fiscal-discount calculation;
            // with margin display the full margin path in the else branch runs instead.
            if(!Param.getParam().isExibeValorMargem() && !Param.getParam().isExibeSemaforo()){
                //Para Cliente Pessoa Fisica
                if(pedido.getCliente().getTipoPessoa().equals("F")){
                    double frete_principal = 0D;
                    double frete_volume = 0D;

                    double fretePedido = pedido.getPercentualFrete();
                    double freteVlMetroCubico = pedido.getVrMetroCubicoFrete();

                    if(fretePedido < 0){
                        fretePedido = pedido.getPercentualFrete();
                    }
                    if(freteVlMetroCubico < 0){
                        freteVlMetroCubico = pedido.getVrMetroCubicoFrete();
                    }
                    if(pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()){
                        fretePedido = 0D;
                        freteVlMetroCubico = 0D;
                    }

                    // Freight at the order percent of the item total; volume freight here uses the
                    // item rule's cubic-metre value, while the order's value decides whether it
                    // may replace the percent freight.
                    frete_principal = fretePedido / 100 * itemPedido.getValorTotal();

                    if (StringUtils.isNullOrEmpty(produtoFrete.getVolume())){
                        frete_volume = 0D;
                    }else{
                        frete_volume = Double.parseDouble(produtoFrete.getVolume()) * itemPedido.getQuantidadeEmbalagem() * frete_metro_cubico;
                    }

                    usaVlFrete = false;
                    if(Param.getParam().getCalculoFrete().equals("0")){
                        usaVlFrete = freteVlMetroCubico > 0 && (frete_volume > frete_principal);
                    }else{
                        usaVlFrete = freteVlMetroCubico > 0  && (frete_volume < frete_principal);
                    }
                    if(usaVlFrete){
                        frete_principal = frete_volume;
                    }

                    // Compares this freight with the volume freight computed earlier, to 6 places,
                    // to see which of the two applies.
                    boolean freteUnitarioIgual = MathUtil.Arre(frete_principal, 6) == MathUtil.Arre(frete2, 6);

                    Tributacao tributacao = TributacaoMargemRep.getInstance(mContext).
                            getTributacaoMargemFormaPreco(pedido.getEmpresa(),pedido.getTipoPedido().getCodigo(),
                                    pedido.getCliente(),produtoFrete.getCodigo(),produtoFrete.getNcm(), pedido.getFidelidade());

                    boolean somaBasePisCofines = tributacao.getRetiraICSMSPisCofins().equals("S");
                    boolean fcpBasePisCofines = tributacao.getReduzFcpBasePisCofins().equals("S");
                    boolean difalBasePisCofines = tributacao.getReduzDifalBasePisCofins().equals("S");

                    // Without built-in freight and with differing values, the item's freight is
                    // spread per unit; a zero quantity gives infinity or NaN. Built-in freight
                    // contributes nothing here.
                    if(!pedido.getCliente().isFreteEmbute()){
                        if(!freteUnitarioIgual){
                            frete_principal = vrFrete / itemPedido.getQuantidadeVendida();
                        }
                    }else{
                        frete_principal = 0D;
                    }
                    double vrFreteItem = MathUtil.Arre(frete_principal, 6);

                    double difal =  tributacao.getDifal();
                    double percentualFcp = tributacao.getFcp();


                    IpiPisCofinsMargem ipiPisCofins = TributacaoIpiRep.getInstance(mContext).getIpiBasePisCofins(
                            pedido.getEmpresa(),pedido.getTipoPedido().getCodigo(),pedido.getCliente(),produtoFrete.getNcm(),pedido.getFidelidade(),produtoFrete.getCodigo());

                    if(ipiPisCofins == null){
                        ipiPisCofins = new IpiPisCofinsMargem(Double.valueOf(0),Double.valueOf(0),Double.valueOf(0),"N","N","N","N");
                    }

                    // IPI joins the ICMS base only when the item has IPI and the CFOP flag, the
                    // client flag, or a client type of "C" or "P" asks for it.
                    boolean cliente_Soma_Ipi_Base_Icms =  ipiPisCofins.getPessoaSomaIpiBaseICMS().equals("S");
                    boolean cfop_Soma_Ipi_Base_Icms = ipiPisCofins.getCfopSomaIpiBaseICMS().equals("S");

                    boolean cliente_Soma_Ipi_Base_Pis_Cofins = ipiPisCofins.getIncluiIpiBaseCofins().equals("S");
                    boolean temIpi = ipiPisCofins.getAliquotaIPI() > 0;
                    boolean incluiIpiBasePis = ipiPisCofins.getIncluiipiBasePis().equals("S");
                    boolean somaIpi_BaseIcms = (temIpi && cfop_Soma_Ipi_Base_Icms)
                            || (temIpi && cliente_Soma_Ipi_Base_Icms)
                            || (temIpi && pedido.getCliente().getTipoPessoa().equals("C"))
                            || (temIpi && pedido.getCliente().getTipoPessoa().equals("P"));

                    double vr_Icms = (tributacao.getIcms() > 0 ? tributacao.getIcms() : 0);
                    vr_Icms = MathUtil.Arre(vr_Icms, 2);

                    // IPI on the fidelity share of the sale; 10.00 × 5 at fidelity 100 gives
                    // 50.00, and 10% of that is 5.00.
                    double vrIpi = MathUtil.Arre(MathUtil.Arre(itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida() * pedido.getFidelidade() / 100, 2) * ipiPisCofins.getAliquotaIPI() / 100,2);
                    double baseIcmsSomaIpi = somaIpi_BaseIcms ? vrIpi : 0;
                    // ICMS base is that sale share plus freight when the order adds freight, plus
                    // IPI when required; 50.00 + 2.00 + 5.00 = 57.00 and 18% ICMS gives 10.26.
                    double base_Icms_item = itemPedido.getValorVenda() * (pedido.getFidelidade() / 100) * itemPedido.getQuantidadeVendida();
                    double vrBaseIcmsFrete = pedido.isSomaFrete() ?  MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(),2) : 0;
                    base_Icms_item =  MathUtil.Arre(base_Icms_item + vrBaseIcmsFrete + baseIcmsSomaIpi, 2);
                    double vl_Icms_item = MathUtil.Arre(base_Icms_item * vr_Icms / 100, 2);

                    // FCP and DIFAL are computed only when their flags say to reduce the
                    // PIS/COFINS base, because that is their only use here.
                    double vl_fcp_item = fcpBasePisCofines ? (percentualFcp * base_Icms_item) / 100 : 0;
                    vl_fcp_item = MathUtil.Arre(vl_fcp_item, 2);

                    double vl_difal_item = difalBasePisCofines ? (difal * base_Icms_item) / 100 : 0;
                    vl_difal_item =  MathUtil.Arre(vl_difal_item, 2);


                    // PIS base is the sale share plus freight, less ICMS when flagged, plus IPI
                    // when flagged for PIS, less FCP and DIFAL.
                    double base_Pis_Cofins = MathUtil.Arre(itemPedido.getValorVenda()  * (pedido.getFidelidade() / 100) * (itemPedido.getQuantidadeVendida()),2) +
                            (pedido.isSomaFrete() ?  MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(),2) : 0)
                            - (somaBasePisCofines ? vl_Icms_item : 0)
                            + (incluiIpiBasePis ? vrIpi : 0)
                            - vl_fcp_item
                            - vl_difal_item;
                    base_Pis_Cofins = MathUtil.Arre(base_Pis_Cofins,2);


                    // COFINS base differs from the PIS base only in using the client flag for IPI
                    // in COFINS.
                    double base_Cofins = MathUtil.Arre(itemPedido.getValorVenda()  * (pedido.getFidelidade() / 100) * (itemPedido.getQuantidadeVendida()),2) +
                            (pedido.isSomaFrete() ? MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(),2) : 0) -
                            (somaBasePisCofines ? vl_Icms_item : 0) +
                            (cliente_Soma_Ipi_Base_Pis_Cofins ?  vrIpi : 0)
                            - vl_fcp_item
                            - vl_difal_item;

                    base_Cofins = MathUtil.Arre(base_Cofins,2);
                    // Negative PIS or COFINS rates count as zero.
                    double vl_Aliquota = ipiPisCofins.getAliquotaPIS();
                    vl_Aliquota =  vl_Aliquota > 0 ? vl_Aliquota : 0 ;
                    vl_Aliquota = MathUtil.Arre( vl_Aliquota,2);
                    double vl_Aliquota_Cofins =    ipiPisCofins.getAliquotaCOFINS() > 0 ? ipiPisCofins.getAliquotaCOFINS() : 0 ;
                    vl_Aliquota_Cofins = MathUtil.Arre(vl_Aliquota_Cofins,2);
                    double vlPis = MathUtil.Arre((vl_Aliquota * base_Pis_Cofins) / 100,2);
                    double vlCofins = MathUtil.Arre((vl_Aliquota_Cofins * base_Cofins) / 100,2);

                    // The product's Suframa percent is taken off each tax the client is exempt
                    // from; at 50% with COFINS 3.80 and ICMS 10.26 it gives 1.90 + 5.13 = 7.03.
                    double descontoSuframa = 0D;
                    if(pedido.getCliente() != null && pedido.getCliente().isSuframaCofins() && vlCofins > 0){
                        descontoSuframa += (produtoFrete.getPercSuframa() > 0 ? produtoFrete.getPercSuframa() / 100 : 0) * vlCofins;
                    }

                    if(pedido.getCliente() != null && pedido.getCliente().isSuframaIcms() && vl_Icms_item > 0){
                        descontoSuframa += (produtoFrete.getPercSuframa() > 0 ? produtoFrete.getPercSuframa() / 100 : 0) * vl_Icms_item;
                    }

                    if(pedido.getCliente() != null && pedido.getCliente().isSuframaPis() && vlPis > 0){
                        descontoSuframa += (produtoFrete.getPercSuframa() > 0 ? produtoFrete.getPercSuframa() / 100 : 0) * vlPis;
                    }
                    itemPedido.setValorDescontoFiscal(descontoSuframa);
                    pedido.setValorDescontoFiscal(pedido.getValorDescontoFiscal() + descontoSuframa);
                }

            }else{
                // Product contribution limits are stored first; they may be replaced by client or
                // header values further on.
                itemPedido.setMargemIdealProd(produtoFrete.getContribuicaoIdeal());
                itemPedido.setMargemMinima(produtoFrete.getContribuicaoMinima());

                // A zero unit price gives a zero, red margin and skips the tax and margin work.
                if(valorUnidade == 0){
                    itemPedido.setMargemReal(0D);
                    itemPedido.setStatusMagem(Margem.STATUS.VERMELHO);
                }else{
                    double vrIpi;
                    double fretePedido = pedido.getPercentualFrete();
                    double freteVlMetroCubico = pedido.getVrMetroCubicoFrete();

                    if(fretePedido < 0){
                        fretePedido = pedido.getPercentualFrete();
                    }
                    if(freteVlMetroCubico < 0){
                        freteVlMetroCubico = pedido.getVrMetroCubicoFrete();
                    }
                    if(pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()){
                        freteVlMetroCubico = 0D;
                        fretePedido = 0D;
                    }

                    // The freight percent is applied to this item's freight base rather than to
                    // the item total.
                    double vrFretePercentual = fretePedido / 100 * valorBase;

                    double frete_volume = 0D;
                    if (StringUtils.isNullOrEmpty(produtoFrete.getVolume())){
                        frete_volume = 0D;
                    }else{
                        frete_volume = Double.parseDouble(produtoFrete.getVolume()) * itemPedido.getQuantidadeEmbalagem() * frete_metro_cubico ;
                    }
                    usaVlFrete = false;
                    if(Param.getParam().getCalculoFrete().equals("0")){
                        usaVlFrete = freteVlMetroCubico > 0 && (frete_volume > vrFretePercentual);
                    }else{
                        usaVlFrete = freteVlMetroCubico > 0 && (frete_volume < vrFretePercentual);
                    }
                    if(usaVlFrete){
                        vrFretePercentual = frete_volume;
                    }
                    // Compared with the volume freight to 6 places before the value is passed
                    // through Arre.
                    boolean freteUnitarioIgual = MathUtil.Arre(vrFretePercentual, 6) == MathUtil.Arre(frete2, 6) ;
                    vrFretePercentual = MathUtil.Arre(vrFretePercentual, 6);

                    Tributacao tributacao = TributacaoMargemRep.getInstance(mContext).
                            getTributacaoMargemFormaPreco(pedido.getEmpresa(),pedido.getTipoPedido().getCodigo(),
                                    pedido.getCliente(),produtoFrete.getCodigo(),produtoFrete.getNcm(), pedido.getFidelidade());

                    boolean somaBasePisCofines = tributacao.getRetiraICSMSPisCofins().equals("S");
                    boolean fcpBasePisCofines = tributacao.getReduzFcpBasePisCofins().equals("S");
                    boolean difalBasePisCofines = tributacao.getReduzDifalBasePisCofins().equals("S");

                    // Unlike the individual-client path, equal values take the volume freight
                    // directly here.
                    if(!pedido.getCliente().isFreteEmbute()){
                        if(!freteUnitarioIgual){
                            vrFretePercentual = vrFrete / itemPedido.getQuantidadeVendida();
                        }else{
                            vrFretePercentual = frete2;
                        }
                    }else{
                        vrFretePercentual = 0D;
                    }
                    double vrFreteItem = MathUtil.Arre(vrFretePercentual, 6);

                    // Individual clients have ICMS taken out of the commission base and the
                    // freight amount below.
                    boolean pessoaFisica = pedido.getCliente().getTipoPessoa().equals("F");
                    double difal =  tributacao.getDifal();
                    double percentualFcp = tributacao.getFcp();


                    IpiPisCofinsMargem ipiPisCofins = TributacaoIpiRep.getInstance(mContext).getIpiBasePisCofins(
                            pedido.getEmpresa(),pedido.getTipoPedido().getCodigo(),pedido.getCliente(),produtoFrete.getNcm(),pedido.getFidelidade(),produtoFrete.getCodigo());
                    if(ipiPisCofins == null){
                        ipiPisCofins = new IpiPisCofinsMargem(Double.valueOf(0),Double.valueOf(0),Double.valueOf(0),"N","N","N","N");
                    }
                    boolean cliente_Soma_Ipi_Base_Icms =  ipiPisCofins.getPessoaSomaIpiBaseICMS().equals("S");
                    boolean cfop_Soma_Ipi_Base_Icms = ipiPisCofins.getCfopSomaIpiBaseICMS().equals("S");

                    boolean cliente_Soma_Ipi_Base_Pis_Cofins = ipiPisCofins.getIncluiIpiBaseCofins().equals("S");
                    boolean temIpi = ipiPisCofins.getAliquotaIPI() > 0;
                    boolean incluiIpiBasePis = ipiPisCofins.getIncluiipiBasePis().equals("S");

                    boolean somaIpi_BaseIcms = (temIpi && cfop_Soma_Ipi_Base_Icms)
                            || (temIpi && cliente_Soma_Ipi_Base_Icms)
                            || (temIpi && pedido.getCliente().getTipoPessoa().equals("C"))
                            || (temIpi && pedido.getCliente().getTipoPessoa().equals("P"));

                    double vr_Icms = (tributacao.getIcms() > 0 ? tributacao.getIcms() : 0);
                    vr_Icms = MathUtil.Arre(vr_Icms, 2);

                    vrIpi = MathUtil.Arre(MathUtil.Arre(itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida() * pedido.getFidelidade() / 100, 2) * ipiPisCofins.getAliquotaIPI() / 100,2);
                    double baseIcmsSomaIpi = somaIpi_BaseIcms ? vrIpi : 0;
                    double base_Icms_item = itemPedido.getValorVenda() * (pedido.getFidelidade() / 100) * itemPedido.getQuantidadeVendida();
                    double vrBaseIcmsFrete = pedido.isSomaFrete() ?  MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(),2) : 0;
                    base_Icms_item =  MathUtil.Arre(baseIcmsSomaIpi +  (base_Icms_item + vrBaseIcmsFrete), 2);

                    double vl_Icms_item = MathUtil.Arre(base_Icms_item * vr_Icms / 100, 2);

                    double vl_fcp_item = fcpBasePisCofines ? (base_Icms_item * percentualFcp) / 100 : 0.0;
                    vl_fcp_item = MathUtil.Arre(vl_fcp_item, 2);

                    double vl_difal_item = difalBasePisCofines ? (base_Icms_item * difal) / 100 : 0.0;
                    vl_difal_item =  MathUtil.Arre(vl_difal_item, 2);


                    double base_Pis_Cofins = MathUtil.Arre(itemPedido.getValorVenda()  * (pedido.getFidelidade() / 100) * (itemPedido.getQuantidadeVendida()),2) +
                            (pedido.isSomaFrete() ? MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(),2) : 0)
                            - (somaBasePisCofines ? vl_Icms_item : 0)
                            + (incluiIpiBasePis ? vrIpi : 0)
                            - vl_fcp_item
                            - vl_difal_item;

                    base_Pis_Cofins = MathUtil.Arre(base_Pis_Cofins,2);

                    double base_Cofins = MathUtil.Arre(itemPedido.getValorVenda()  * (pedido.getFidelidade() / 100) * (itemPedido.getQuantidadeVendida()),2) +
                            (pedido.isSomaFrete() ?  MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(),2) : 0) -
                            (somaBasePisCofines ? vl_Icms_item : 0) +
                            ((cliente_Soma_Ipi_Base_Pis_Cofins ? vrIpi : 0))
                            - vl_fcp_item
                            - vl_difal_item;
                    base_Cofins = MathUtil.Arre(base_Cofins,2);
                    double vl_Aliquota = ipiPisCofins.getAliquotaPIS();
                    vl_Aliquota =  vl_Aliquota > 0 ? vl_Aliquota : 0 ;
                    vl_Aliquota = MathUtil.Arre( vl_Aliquota,2);
                    double vl_Aliquota_Cofins =    ipiPisCofins.getAliquotaCOFINS() > 0 ? ipiPisCofins.getAliquotaCOFINS() : 0 ;
                    vl_Aliquota_Cofins = MathUtil.Arre(vl_Aliquota_Cofins,2);
                    double vrPis = MathUtil.Arre((vl_Aliquota * base_Pis_Cofins) / 100,2);
                    double vrCofins = MathUtil.Arre((base_Cofins * vl_Aliquota_Cofins) / 100,2);
                    // Total of ICMS, PIS and COFINS, removed from the royalty base and summed into
                    // the header.
                    double icmsPisCofins = MathUtil.Arre(vl_Icms_item + vrPis + vrCofins, 2);

                    // Margin factor from the client, payment terms, average term, freight and
                    // order type.
                    double fatorMargem = FatorFinanceiro.getFatorMargem(pedido.getCliente(), pedido.getCondicaoPagto(), null, pedido.getPrazoMedio(),
                            pedido.isFreteEmbute(), pedido.getPercentualFrete(), pedido.getEmpresa(), pedido.getTipoPedido());

                    double descontoFrete = 0D;
                    // The factor becomes a percent above 100, so 1.0350 gives 3.50; for freight
                    // calculation type 3 with equal freight values the freight rate is subtracted.
                    if(fatorMargem != 0){
                        descontoFrete = MathUtil.Arre((MathUtil.Arre(fatorMargem,4) * 100) - 100, 2) -
                                (pedido.getCliente().getTipoCalculoFrete() == 3 && freteUnitarioIgual ?
                                        frete_valor : 0);
                    }


                    // Royalties are that percent of the rounded value (unit price times this
                    // item's sold quantity) less ICMS, PIS and COFINS.
                    double royalties = produtoFrete.getRoyalties() / 100 *
                            (MathUtil.Arre((valorUnidade * quantidade), 2) - icmsPisCofins);
                    royalties = MathUtil.Arre(royalties,6);

                    // Commission base is the sale value times quantity, less ICMS for individual
                    // clients.
                    double valorParaComissao = MathUtil.Arre(itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida() - (pessoaFisica ? vl_Icms_item : 0), 6);

                    /*ICMS De Contrato Por Nota Fiscal*/
                    if(pedido.getCliente().getTipoDescontroContrato().equals("A")){
                        // Base "C" takes the client's contract percent of the commission base;
                        // otherwise it takes that percent of sale price plus IPI and ST per unit,
                        // times quantity.
                        if (pedido.getCliente().getBaseCalculoContrato().equals("C")){
                            valorParaComissao -= MathUtil.Arre((pedido.getCliente().getDesconto() / 100D) * valorParaComissao, 6);
                            valorParaComissao = MathUtil.Arre(valorParaComissao,2);
                        }else{
                            valorParaComissao -= MathUtil.Arre(((itemPedido.getValorVenda() + valorIpiItem + itemPedido.getValorSTUnit()) * itemPedido.getQuantidadeVendida()) * (pedido.getCliente().getDesconto() / 100), 6);
                            valorParaComissao = MathUtil.Arre(valorParaComissao,2);
                        }
                    }


                    // Operating cost is the base times product cost, extra client commission and
                    // the added formation percent, plus the base times the freight percent, plus
                    // built-in volume freight per unit and royalties.
                    double despesaOperacional = (MathUtil.Arre(valorParaComissao, 2) *
                            MathUtil.Arre(
                                    (((produtoFrete.getDespesaOperacional() + pedido.getCliente().getComissaoRepAdicional() + (Param.getParam().getPercAdicionalFormacaoPreco() ))/ 100)),6)) +
                            ((MathUtil.Arre(valorParaComissao, 2) *
                                    MathUtil.Arre((descontoFrete / 100),6)) + (pedido.isFreteEmbute() ? itemPedido.getQuantidadeVendida() * (frete2 ) : 0)) +
                            royalties ;
                    despesaOperacional = MathUtil.Arre(despesaOperacional,6);
                    // Cost of goods is the unit cost times packaging times quantity sold.
                    double custoProduto = (MathUtil.Arre(produtoFrete.getPrecoCusto() * itemPedido.getQuantidadeEmbalagem() * itemPedido.getQuantidadeVendida(),6));

                    double vr_desconto = itemPedido.getValorVenda() * (pedido.getCliente().getDesconto() / 100);

                    // Freight value is zero when freight is separate and added to the order;
                    // otherwise it is the volume freight, or the freight rate applied to sale
                    // price less ICMS for individual clients and less the client discount.
                    double vrFreteTotal = !pedido.getCliente().isFreteEmbute() && pedido.isSomaFrete() ? 0 :
                            (freteUnitarioIgual ?
                                    (frete2) :
                                    (MathUtil.Arre((itemPedido.getValorVenda() - (pessoaFisica ? vl_Icms_item : 0) - vr_desconto), decimais) * frete_valor) / 100);

                    // Without freight added to the order, header freight sums each item's own
                    // freight per unit times quantity; with it added, it sums the value above
                    // times quantity.
                    if(!pedido.isSomaFrete()){
                        pedido.setValorFreteTotais(MathUtil.Arre(pedido.getValorFreteTotais() + MathUtil.Arre(vrFreteItem * itemPedido.getQuantidadeVendida(), 2), 2));
                    }else{
                        pedido.setValorFreteTotais(MathUtil.Arre(pedido.getValorFreteTotais() + MathUtil.Arre(vrFreteTotal * itemPedido.getQuantidadeVendida(), 2), 2));
                    }

                    double descontoSuframa = 0D;
                    if(pedido.getCliente() != null && pedido.getCliente().isSuframaCofins() && vrCofins > 0){
                        descontoSuframa += (produtoFrete.getPercSuframa() > 0 ? produtoFrete.getPercSuframa() / 100 : 0) * vrCofins;
                    }

                    if(pedido.getCliente() != null && pedido.getCliente().isSuframaIcms() && vl_Icms_item > 0){
                        descontoSuframa += (produtoFrete.getPercSuframa() > 0 ? produtoFrete.getPercSuframa() / 100 : 0) * vl_Icms_item;
                    }

                    if(pedido.getCliente() != null && pedido.getCliente().isSuframaPis() && vrPis > 0){
                        descontoSuframa += (produtoFrete.getPercSuframa() > 0 ? produtoFrete.getPercSuframa() / 100 : 0) * vrPis;
                    }
                    itemPedido.setValorDescontoFiscal(descontoSuframa);
                    pedido.setValorDescontoFiscal(pedido.getValorDescontoFiscal() + descontoSuframa);

                    //Soma valores de acordo com a formola de calculo de margem.
                    pedido.setImpostosPisCofinsIcms(MathUtil.Arre(pedido.getImpostosPisCofinsIcms() + icmsPisCofins, 2));
                    // Header operating cost and cost of goods build up the order-level margin
                    // totals computed at the end.
                    pedido.setDespesaOperacional(MathUtil.Arre(pedido.getDespesaOperacional() + despesaOperacional, 6));
                    pedido.setCustoProdutos(MathUtil.Arre(pedido.getCustoProdutos() + custoProduto, 6));

                    // Commissions are read again for each item, and the item commission is
                    // calculated from them; a failure is logged and the item keeps whatever it
                    // had.
                    HashMap<String, Comissao> comissoesItem = ComissaoRep.getInstance(mContext).getComissaoPedido(pedido);
                    try {
                        ComissaoRep.getInstance(mContext).calculaComissaoItem(pedido.getCliente(), itemPedido,
                                pedido.getEmpresa().getEmpresaDecimais(), comissoesItem, produtos,
                                !pedido.getTipoPedido().isPoliticaSemRegras(), pedido.getPercentualFrete(),
                                pedido.getTipoCalculoFrete() == IFrete.TIPOFRETE_EMBUTE.intValue(),
                                pedido.getVrMetroCubicoFrete(), pedido.getTipoPedido(), pedido, 0D, 0);
                    } catch (ComissaoException e) {
                        Log.e("ComissaoException", !StringUtils.isNullOrEmpty(e.getMessage()) ? e.getMessage() : "ComissaoException occurred");
                    }

                    if(Param.getParam().isExibeValorMargem() || Param.getParam().isExibeSemaforo()){
                        // Real margin comes from MargemService with this item's price, taxes and
                        // commission; an adjustment index above zero scales it, so 12 with 1.1
                        // gives 13.2.
                        itemPedido.setMargemReal(MargemService.getInstance(mContext).getMargem(
                                (int) itemPedido.getQuantidadeVendida(), valorUnidade, valorIpiItem, itemPedido.getValorSTUnit(), produtoFrete,
                                itemPedido.getEmbalagem(), pedido, itemPedido.getPercentualComissao(), tributacao, decimais,
                                comissaoItem, itemPedido).getPercentual());

                        double indiceAjuste = Param.getParam().getIndiceAjusteOperacional();
                        itemPedido.setMargemContribuicao(indiceAjuste > 0 ? itemPedido.getMargemReal() * indiceAjuste: itemPedido.getMargemReal());
                    }
                }

                // Client limits win when the client has an ideal margin, or zero counts, and the
                // product ideal is not the smaller; product ideal 15 against client 20 keeps the
                // product's, while 25 against 20 takes the client's.
                double margemIdeal = produtoFrete.getContribuicaoIdeal();
                boolean consideraZero = pedido.getCliente().isConsideraValorIdealZero();
                boolean margemClienteVazia = pedido.getCliente().getMargemIdeal() == 0;
                boolean consideraMargemCliente = (consideraZero && margemClienteVazia);
                boolean considerarMargemPraduto = produtoFrete.isConsideraValorIdealContribuicaoZero();
                boolean margemProdutoVazia = margemIdeal == 0;
                boolean considerarIdealMaiorIdealCliente = ((considerarMargemPraduto && margemProdutoVazia) || !margemProdutoVazia)
                        && Math.min(margemIdeal,pedido.getCliente().getMargemIdeal()) == margemIdeal;

                double margemMinima;
                if((consideraMargemCliente || !margemClienteVazia) && !considerarIdealMaiorIdealCliente){
                    margemIdeal = pedido.getCliente().getMargemIdeal();
                    margemMinima = pedido.getCliente().getMargemContribuicaoMinima();

                    // A header ideal margin overrides both, divided by the adjustment index when
                    // that is above zero and never below the minimum; 22 with 1.1 gives 20.
                    if(pedido.getValorMargemIdealCab() > 0){
                        double margemIdealCliente = pedido.getValorMargemIdealCab();
                        double margemIdealPorAjuste = Param.getParam().getIndiceAjusteOperacional() > 0 ? (margemIdealCliente / Param.getParam().getIndiceAjusteOperacional()) : margemIdealCliente;
                        margemIdeal = Math.max(margemIdealPorAjuste,margemMinima);
                    }
                }else{
                    margemMinima = itemPedido.getMargemMinima();
                    margemIdeal = itemPedido.getMargemIdealProd();

                    if(pedido.getValorMargemIdealCab() > 0){
                        double margemIdealCliente = pedido.getValorMargemIdealCab();
                        double margemIdealPorAjuste = Param.getParam().getIndiceAjusteOperacional() > 0 ? (margemIdealCliente / Param.getParam().getIndiceAjusteOperacional()) : margemIdealCliente;
                        margemIdeal = Math.max(margemIdealPorAjuste,margemMinima);
                    }
                }
                itemPedido.setMargemMinima(margemMinima);
                itemPedido.setMargemIdealProd(margemIdeal);


                // Zero price is red; at or above the minimum but below the ideal is yellow; below
                // the minimum is red; all else is green.
                if(valorUnidade == 0){
                    itemPedido.setStatusMagem(Margem.STATUS.VERMELHO);
                }else if((itemPedido.getMargemReal() >= margemMinima) && itemPedido.getMargemReal() < margemIdeal){
                    itemPedido.setStatusMagem(Margem.STATUS.AMARELO);
                }else if(itemPedido.getMargemReal() < margemMinima){
                    itemPedido.setStatusMagem(Margem.STATUS.VERMELHO);
                }else{
                    itemPedido.setStatusMagem(Margem.STATUS.VERDE);
                }

                boolean isFechaPropostaAutomatica =  ("PROPOSTA WEB APROVADA".equals(pedido.getStatus())
                        || "PROPOSTA WEB APROVADA".equals(pedido.getStatusProposta()));

                /** Ajusta proposta quando margem VERMELHA */
                if(itemPedido.getStatusMagem().equals(Margem.STATUS.VERMELHO)
                        && Param.getParam().hasResponsavelPropostaWeb()
                        && GuaSharedRep.getInstance().hasPropostaWeb()
                        && Param.getParam().getComportamentoMargem() == 4 ){
                    // A red margin in web-proposal mode with behaviour 4 blocks the item with the
                    // minimum as limit, unless the proposal was approved and closed automatically.
                    if(isFechaPropostaAutomatica && itemPedido.isItemPropAprovado()){
                        itemPedido.setItemPropBloqueado("N");
                    }else{
                        itemPedido.setMotivoProposta(MOTIVO_PROPOSTA_MARGEM_MIN);
                        itemPedido.setItemPropBloqueado("S");
                        itemPedido.setItemPropAprovado("N");
                        itemPedido.setLimite(margemMinima);
                        itemPedido.setProposto(itemPedido.getMargemReal());
                    }
                }
            }

            // Per-table sums start from any earlier item of the same table.
            ArrayList<Double> valoresTemp = new ArrayList<>();
            Double valorBruto = 0D;
            Double total = 0D;
            if(valoresPorTabelaTemp.containsKey(itemPedido.getTabelaPreco())){
                valorBruto = valoresPorTabelaTemp.get(itemPedido.getTabelaPreco()).get(0);
                total = valoresPorTabelaTemp.get(itemPedido.getTabelaPreco()).get(1);
            }

            valorBruto = valorBruto + itemPedido.getValorBruto();
            // Net per table leaves out ST, IPI and FCP, so the percent compares merchandise value
            // only.
            total = total + (itemPedido.getValorTotal() - itemPedido.getValorST() - itemPedido.getValorIPI() - itemPedido.getValorFCP());

            double valorBrutoArredondado = MathUtil.Arre(valorBruto, 2);
            double valorTotalTabela = MathUtil.Arre(total, 2);
            // Gross 200.00 and net 180.00 give 10.00; adding 0D turns a -0.0 result into 0.0, and
            // a zero gross gives NaN or infinity.
            valorTotalTabela = MathUtil.Arre(100 - ((valorTotalTabela / valorBrutoArredondado) * 100), 2) + 0D;

            valoresTemp.add(0, valorBruto);
            valoresTemp.add(1, total);
            valoresTemp.add(2, valorTotalTabela);
            valoresPorTabelaTemp.put(itemPedido.getTabelaPreco(),valoresTemp);

            // Bonus verba is a negative share of the original price for debiting types and the
            // client's bonus percent of the sale for sale types; other types get zero.
            if(!pedido.isOrcamento() && Param.getParam().isUtilizaVerbaBonificada()){
                TipoPedido tipoPedido = pedido.getTipoPedido();
                double vrVerba = 0D;
                if(tipoPedido.isLocalDebitoVerbaBonif()){
                    vrVerba = -(itemPedido.getValorOriginal() * (tipoPedido.getPercentualDebitar() / 100)) * itemPedido.getQuantidadeVendida();
                }else if(tipoPedido.isVenda()){
                    vrVerba = (itemPedido.getValorVenda() * (pedido.getCliente().getPercentualVerbaBonificada() / 100)) * itemPedido.getQuantidadeVendida();
                }
                itemPedido.setVerbaBonificada(vrVerba);
                pedido.setVerbaBonificada(pedido.getVerbaBonificada() + vrVerba);
            }else{
                itemPedido.setVerbaBonificada(0D);
            }

            // Minimum price for the order's minimum-total check, or zero without a price record,
            // so the sale price is used instead.
            itemPedido.setPrecoMinProduto(produtoItem != null ? produtoItem.getValorMinVerbaAvulsa() : 0D);
            itemPedido.setValorMix(calculaValorMix(itemPedido.getEmbalagem(), itemPedido.getValorVenda(), pedido.getCliente()));
        }

        // Future-stock values grouped by month for the order summary.
        pedido.setEstoqueFuturoResumos(EstoqueEmpresaFuturoResumo.toListMonth(estoqueFuturo));

        // Manual freight on the client or the order takes the order's stored freight;
        // non-calculated freight is zero; otherwise the item freight sum stands.
        if(pedido.getCliente().isFreteManual() || pedido.isFreteManual()){
            valorFreteTotal = pedido.getFreteValor();
        }else if((pedido.getCliente().isFreteNaoCalcula() || pedido.isFreteNaoCalcula()) ){
            valorFreteTotal = 0D;
        }

        // Built-in freight is shown on the order only when the display setting is on.
        if(pedido.isFreteEmbute()){
            if(Param.getParam().isExibeFreteEmbute()){
                pedido.setFreteValor(valorFreteTotal);
            }else{
                pedido.setFreteValor(0D);
            }
        }else{
            pedido.setFreteValor(valorFreteTotal);
        }

        // Financial discount is its percent of the merchandise value.
        double valorDescontoFinanceiro = (pedido.getValorMercadoria()  * (pedido.getPercDescontoFinanceiro() / 100));

        double descontoCondPag = 0D;
        if(pedido.getCondicaoPagto() != null){
            // The payment discount is the list total less that total times the condition factor;
            // 1000.00 with 0.97 gives 30.00.
            descontoCondPag = (valorTotalPorTabela * pedido.getCondicaoPagto().getFatorFinanceiro());

        }

        // Header values are passed through Arre to decimais places and written back together.
        double valorPedido = MathUtil.Arre(pedido.getValorLiquido(),decimais);
        double valorDesconto = MathUtil.Arre(pedido.getValorDesconto(),decimais);
        double valorBruto = MathUtil.Arre(pedido.getValorBruto(), decimais);
        double pesoBruto = MathUtil.Arre(pedido.getPesoTotalBruto(), decimais);
        double pesoLiquido = MathUtil.Arre(pedido.getPesoTotalLiquido(),decimais);
        double vrSt = MathUtil.Arre(pedido.getValorST(), decimais);
        double vrFcp = MathUtil.Arre(pedido.getValorFCP(),decimais);
        double vrIpi = MathUtil.Arre(pedido.getValorIPI(),decimais);
        // Financial fee is the net value times the payment method's rate, or zero without a
        // payment method.
        double taxaFinanceira = MathUtil.Arre(pedido.getValorLiquido() * (pedido.getFormaPagto() != null ? pedido.getFormaPagto().getTaxaFinanceiraFormatado() : 0D), decimais);
        valorDescontoFinanceiro = MathUtil.Arre(valorDescontoFinanceiro, decimais);

        double descontoCondicaoPagamento = valorTotalPorTabela - descontoCondPag;

        MyLog.i("Valor descontoCondPag " + (pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getFatorFinanceiro() : 0));
        MyLog.i("ValorTotalPedidoPorTabela !!! (" + valorTotalPorTabela + ")");
        MyLog.i("Valor total descontCondPag !!! (" + (descontoCondPag - valorTotalPorTabela) + ")");


        pedido.setValorPedido(valorPedido);
        pedido.setValorDesconto(valorDesconto);
        pedido.setValorIPI(vrIpi);
        pedido.setValorST(vrSt);
        pedido.setValorFCP(vrFcp);
        pedido.setValorBruto(valorBruto);
        pedido.setPesoTotalBruto(pesoBruto);
        pedido.setPesoTotalLiquido(pesoLiquido);
        // Discount percent over gross, or zero when gross is zero; 30.00 over 300.00 gives 10.
        pedido.setPercentualDescontoConcedido(valorBruto > 0 ? ((pedido.getValorDesconto() / valorBruto) * 100) : 0);
        pedido.setDescontoFormaPgto(pedido.getFormaPagto() != null && pedido.getFormaPagto().getPercentualDesconto() > 0 ? pedido.getFormaPagto().getPercentualDesconto() : 0D );
        pedido.setValorTaxaFinanceira(taxaFinanceira);
        pedido.setValorDescontoFinanceiro(valorDescontoFinanceiro);
        pedido.setValorDescontoCondicaoPagamento(descontoCondicaoPagamento);
        pedido.setValorTotalMinProdutos(getValorTotalMinProdutos(pedido.getItens()));
        pedido.setValoresPorTabela(valoresPorTabelaTemp);


        // Installments are built only after every header total is set.
        pedido.calculaParcelas();


        // Client discount is its percent of merchandise value, or zero when that value is zero or
        // less.
        pedido.setTotalDescontoCliente(MathUtil.Arre((pedido.getValorMercadoria() > 0 ? pedido.getValorMercadoria() / 100 * pedido.getCliente().getDesconto() : 0),decimais));

        pedido.setQuantidadeItens(quantidadeItens);
        // Volumes are rounded up, so 4.2 becomes 5.
        pedido.setQuantidadeVolumes((int)Math.ceil(quantidadeVolumes));
        pedido.setQuantidadePecas(quantidadePecas);
        pedido.setMetrosCubicos(metrosCubicos);
        pedido.setPeso(peso);
        pedido.setPesoLiquido(pesoLiquidoPedido);



        /*CALCULO DE COMISSÃO POR CABECALHO*/
        if(pedido.getTipoPedido() != null){
            try {
                // Header commission; any exception is printed and the order keeps whatever
                // commission was set.
                ComissaoRep.getInstance(mContext).getComissao(pedido,decimais);
            }catch (PoliticaComercialException pe){
                pe.printStackTrace();
            }catch (ComissaoException ce){
                ce.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }

            double comissaoNormal =  pedido.getPercentualComissao();
            // Set when any item is marked "S" for last-line commission.
            boolean temComissaoPorUltimaLinha = false;
            for(ItemPedido item  : pedido.getItens() ){
                if(!StringUtils.isNullOrEmpty(item.getComissaoUltimaLinha()) && item.getComissaoUltimaLinha().equals("S")){
                    temComissaoPorUltimaLinha = true;
                    break;
                }
            }

            // Without margin display and with last-line commission, the percent is header plus
            // band plus fidelity extra, applied to the base; 3 + 0.5 + 0.5 on 1000.00 gives 40.00.
            if(!Param.getParam().isExibeValorMargem() && !Param.getParam().isExibeSemaforo() && temComissaoPorUltimaLinha){
                double comissaoSobFidelidade = pedido.getComissaoAdicional(FidelidadeRep.getInstance(mContext).getFidelidade(pedido.getEmpresa(),pedido.getFidelidade()));

                comissaoNormal = comissaoNormal + comissaoFaixaValor + comissaoSobFidelidade;

                double valorComissao = pedido.getValorBaseComissao() * (comissaoNormal / 100);

                pedido.setPercentualComissao(comissaoNormal);
                pedido.setValorComissao(valorComissao);
            }else{
                // Otherwise the header sums item commissions and bases, and the percent ends as
                // total commission over total base, so 30.00 over 1000.00 gives 3.
                pedido.setValorComissao(0D);
                pedido.setValorBaseComissao(0D);
                pedido.setPercentualComissao(0D);
                for (ItemPedido itens : pedido.getItens()) {
                    pedido.setValorComissao(pedido.getValorComissao() + itens.getValorComissao());
                    pedido.setValorBaseComissao(pedido.getValorBaseComissao() + itens.getValorBaseComissao());
                    pedido.setPercentualComissao(pedido.getValorBaseComissao() != 0 ? (pedido.getValorComissao() / pedido.getValorBaseComissao()) * 100 : 0D);
                }
            }
            // Order margin is computed last, from the totals set above.
            pedido.valorMargem = MargemService.getInstance(mContext).getMargemTotais(pedido).getPercentual();

            for(ItemPedido itemPedido : pedido.getItens()){
                Log.i("PedidoServicePItem", "Item fator promoção: " + Arrays.toString(
                        itemPedido.getFatorPromocao()) + "\nItem fator desconto promocinal: "
                        + String.valueOf(itemPedido.getFatorDescontoPromocional() + "\nItem percentual promoção: "
                        + String.valueOf(itemPedido.getPercentualPromocao() + "\nItem valor original: "
                        + String.valueOf(itemPedido.getValorOriginal() + "\nItem valor venda: "
                        + String.valueOf(itemPedido.getValorVenda() + "\n")))));
            }

            Log.i("PedidoService", "Valor pedido: " + String.valueOf(pedido.getValorPedido()));

            return true;
        }
        return true;
    }


    /**
     * Unit price per mix unit, with a mix quantity below 1 taken as 1; without packaging it is
     * zero. 120.00 over 12 gives 10.00, and a client table percent of 5 makes it 10.50 when the
     * client does not apply that percent.
     */
    private double calculaValorMix(Embalagem embalagem, double valorUnitario, Cliente cliente) {
        if (embalagem != null) {
            double qtdMult = embalagem.calculaQuantidadeMix();
            double preco = valorUnitario / (qtdMult < 1 ? 1 : qtdMult);
            if (cliente != null && !cliente.aplicaPercentualTabela()) {
                preco = preco + ((cliente.getPercentualTabela() / 100) * preco);
            }

            return preco;
        }
        return 0;
    }


    private void addDisponibilidadeEstoqueFuturo(ItemPedido itemPedido, EstoqueEmpresaFuturo
            estoqueEmpresaFuturo, HashMap<Date, Double> estoqueFuturo) {

        // Adds sale price times selected quantity to the value already held for that delivery
        // date; 10.00 × 3 on top of 20.00 gives 50.00.
        Double valorPorData = ( estoqueFuturo.containsKey(estoqueEmpresaFuturo.getLocaisEstoque().getDataEntrega()) ?
                estoqueFuturo.get(estoqueEmpresaFuturo.getLocaisEstoque().getDataEntrega()) : 0.0) + itemPedido.getValorVenda()
                * estoqueEmpresaFuturo.getEstoqueSelecionado();
        estoqueFuturo.put(estoqueEmpresaFuturo.getLocaisEstoque().getDataEntrega(), valorPorData);

    }

    private void addDisponibilidadeEstoqueImediato(ItemPedido itemPedido, HashMap<Date, Double>
            estoqueFuturo) {
        // Immediate stock is kept under the DataUtil.MIN date and only when some was used.
        if(itemPedido.getEstoqueImediatoUtilizado() > 0){
            Date data = DataUtil.MIN;
            Double valorPorData = (estoqueFuturo.containsKey(data) ?
                    estoqueFuturo.get(data) : 0.0) + itemPedido.getValorVenda()
                    * itemPedido.getEstoqueImediatoUtilizado();
            estoqueFuturo.put(data, valorPorData);
        }
    }

    public double getQuantidadeEstoqueFisico(double estoque, List<Embalagem> embalagens, Embalagem embalagemVenda) {
        // Stock is divided by the sale packaging only when more than one packaging exists and that
        // packaging holds more than one; 144 over 12 gives 12.
        return embalagens != null && embalagemVenda != null &&
                embalagens.size() > 1 && embalagemVenda.getQuantidade() > 1 ? estoque / embalagemVenda.getQuantidade() : estoque;
    }

    public double getQuantidadeEstoqueFuturo(Embalagem embalagemVenda, double quantidade) {
        // Quantity is multiplied by the packaging when it holds more than zero; 5 packs of 12 give
        // 60.
        return embalagemVenda != null && embalagemVenda.getQuantidade() > 0 ?
                quantidade * embalagemVenda.getQuantidade() : quantidade;
    }

    private PedidoService(Context context) {
        // Injection fills mSaldoRep, so GuaApp must already be set up before the first getInstance
        // call.
        this.mContext = context;
        GuaApp.getInstance().getAppComponent().inject(this);
    }

    /*Retorna o valor total mínimo dos produtos do pedido
     */
    public double getValorTotalMinProdutos(List<ItemPedido> itemPedidoList) {
        // Each item adds its minimum price, or its sale price when the minimum is zero, times
        // packaging and quantity; 2 packs of 6 at 4.00 give 48.00.
        double valorTotalProdutos = 0d;
        for(ItemPedido itemPedido: itemPedidoList){
            valorTotalProdutos += itemPedido.getPrecoMinProduto() == 0
                    ? (itemPedido.getValorVenda() * itemPedido.getQuantidadeEmbalagem()) * itemPedido.getQuantidadeVendida()
                    : (itemPedido.getPrecoMinProduto() * itemPedido.getQuantidadeEmbalagem()) * itemPedido.getQuantidadeVendida();
        }
        return valorTotalProdutos;
    }

    /**
     * Throws when a verba commission applies, there is no return, and the sale price is under the
     * original price times the flex and promotion factor; a factor of exactly 1 sets the floor to
     * zero.
     */
    public void validaDescontoFlex(Pedido pedido,ItemPedido itemPedido, PrecoProduto precoProduto) throws ItemPedidoException.ItemUltrapassaException.ItemUltrapassaDescontoFlexException {
        Comissao comissao = ComissaoRep.getInstance(mContext).getById(precoProduto.getCodigoComissao());
        TipoPedido tipoPedido = pedido.getTipoPedido();
        double descontoFlex = 0d;
        if (comissao != null) {
            if ((itemPedido.getRetorno() * itemPedido.getRetornoMarkup()) == 0d && comissao.isVerba()) {
                double descontoPromocionalUnitario = MathUtil.percentualToFator(precoProduto.getDescontoFlex() + precoProduto.getDescontoPromocao(itemPedido.getQuantidadeVendida()));
                descontoFlex = descontoPromocionalUnitario == 1 ? 0d : itemPedido.getValorOriginal() * descontoPromocionalUnitario;
                // Orders whose type has no rules skip the check; a missing commission also skips
                // it.
                if (!tipoPedido.isPoliticaSemRegras() && itemPedido.getValorVenda() < descontoFlex) {
                    throw new ItemPedidoException.ItemUltrapassaException.ItemUltrapassaDescontoFlexException();
                }
            }
        }
    }


    /** Valida Limites */
    public void validaLimites(Pedido pedido, String codigoProduto, PrecoProduto precoProduto,
                              double valorUnidade, boolean hasRetorno, double percentualRetorno, int decimais) throws
            ItemPedidoException.ItemUltrapassaException.ItemUltrapassaAcrescimoMaximoException,
            ItemPedidoException.ItemUltrapassaException.ItemUltrapassaDescontoMaximoException,
            ItemPedidoException.ItemUltrapassaException.ItemUltrapassaRetornoException {

        Double acrescimoMax;
        Double descontoMax;

        // Table defaults are replaced by the limit for this client, company and product when one
        // exists.
        descontoMax = precoProduto.getDescontoNormal();
        acrescimoMax = precoProduto.getAcrescimoMax();

        Limite limite = LimiteRep.getInstance(mContext).getLimite(pedido.getCliente().getCodigoCliente(),pedido.getEmpresa().getCodigo(), codigoProduto);

        if(limite != null){
            descontoMax = limite.getDescontoMaximo();
            acrescimoMax =  limite.getAcrescimoMaximo();
        }

        Double valorMinimo;
        Double valorMaximo;

        // A value-type limit uses its own minimum and the sale price as maximum, so for prices of
        // zero or more the increase check cannot fire.
        if(limite != null && limite.isTipoValor()){
            valorMinimo = limite.getValorMinimo();
            valorMaximo = valorUnidade;
        }else{
            //Valor Base para comparação de ultrapassagem de limite
            double valorBase = precoProduto.getPreco();
            // Otherwise the range is the table price less the discount and plus the increase;
            // 50.00 with 10 and 5 gives 45.00 to 52.50.
            valorMinimo = valorBase - ((descontoMax / 100) * valorBase);
            valorMaximo = valorBase + (acrescimoMax / 100) * valorBase;
        }



        // Types without rules return after the range is built, so nothing is thrown.
        if(pedido.getTipoPedido().isPoliticaSemRegras()){
            return;
        }

        // Checks run in order: return percent above the maximum discount, then price above the
        // maximum, then below the minimum; only the first failing one throws, and -1 turns off its
        // check.
        if (hasRetorno && descontoMax != -1 && percentualRetorno > descontoMax) {
            throw new ItemPedidoException.ItemUltrapassaException.ItemUltrapassaRetornoException();
        } else if (acrescimoMax != -1 && MathUtil.Arre(Math.abs(valorUnidade),decimais) > MathUtil.Arre(valorMaximo, decimais)) {
            throw new ItemPedidoException.ItemUltrapassaException.ItemUltrapassaAcrescimoMaximoException();
        } else if (descontoMax != -1 && MathUtil.Arre(valorUnidade, decimais) < MathUtil.Arre(valorMinimo,decimais)) {
            throw new ItemPedidoException.ItemUltrapassaException.ItemUltrapassaDescontoMaximoException();
        }
    }

}
