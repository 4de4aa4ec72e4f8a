/*
 * Computes profit-margin percentages for sales-order items and for whole orders. It also computes
 * an ideal price that meets a product's minimum contribution, and the ICMS, PIS and COFINS tax
 * total for one item. The two getMargem overloads take freight, taxes, financial factor, operating
 * expense, royalties and contract base from the order, client, product and repositories, then hand
 * them to calculaMargemGuarani. getMargemTotais reads order-level totals from Pedido and passes
 * them to calculaMargemTotaisGuarani, and getValorIdeal feeds calculaValorIdealMargemGuarani. One
 * shared instance holds the application context used by some repository lookups, and getValorIdeal
 * changes the Tributacao it is given.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.model.MargemGuarani;
import br.com.midatec.afv.pedido.rep.ProdutoFreteRep;
import br.com.midatec.afv.persistence.FreteRep;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.log.MyLog;

/**
 * Obtained only through getInstance. No per-call state is kept, so every result depends only on
 * the arguments, the repositories and the Param settings read during the call.
 */
public class MargemService {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MargemService sInstance;

    /**
     * Context given to PedidoRep and TributacaoIpiRep. The other repository lookups use
     * GuaApp.getInstance() instead.
     */
    private Context mContext;

    private MargemService(Context context) {
        mContext = context;
    }

    /**
     * Turns per-item values into a MargemGuarani holding the margin percent in two forms, one at 4
     * places and one at 6. precoCusto arrives as the total cost of the line, and ipi and st arrive
     * already multiplied by qtd. The result is operating profit after IR and CSLL, divided by
     * either the revenue left after expenses or the line total, depending on the Param setting.
     */
    private MargemGuarani calculaMargemGuarani(Double valorBase, Double valorImpostos, Double precoCusto,
                                               Double valorFrete, Double despesaOperacional,
                                               Double percentualBonificacao, Double percentualComissao,
                                               Double fatorFinanceiro, double desconto, double ipi, double st,
                                               Double qtdEmbalagem, double qtd, int casasDecimais,
                                               double LucroPresumidoIR, double LucroPresumidoCSLL,
                                               double fidelidade, double csll, double ir, double valorNaoEnviadaFereMargem,
                                               boolean isEmbute, double freteAjustePlanoVenda,
                                               String descontaComissao, boolean exibirFrete,
                                               String baseCalculoContrato, String tipoDescontoContrato, boolean isTabelaFornecedor, Comissao comissaoProduto, ItemPedido itemPedido, boolean somaFrete) {

        MyLog.d("====calculaMargem Manutenção item=====");
        MyLog.d("Valor Base: ? * qtd: ?", valorBase, qtd);
        MyLog.d("Valor impostos: ? ", valorImpostos);
        MyLog.d("Valor precoCusto: ? ", precoCusto);
        MyLog.d("Valor fr     ete: ? ", valorFrete);
        MyLog.d("Valor despesaOperacional: ? ", despesaOperacional);
        MyLog.d("Valor percentualBonificacao: ? ", percentualBonificacao);
        MyLog.d("Valor percentualComissao: ? ", percentualComissao);
        MyLog.d("Valor percentualDescontoContratoCliente: ? ", desconto);
        MyLog.d("Valor qtdEmbalagem: ? ", qtdEmbalagem);
        MyLog.d("Valor qtdVendida: ? ", qtd);

        // Callers pass the cost of the whole line, so no multiplication by qtd or package size
        // happens here. getMargem sends cost × package quantity × qtd.
        double precoCustoEmb = (precoCusto);
        double frete = valorFrete;

        // Line total from the unit price. Example: 12.50 × 4 gives 50.00.
        Double valorTotal = MathUtil.Arre(valorBase * qtd, 2);

        // Contract discount value. Base "C" applies the percentage to the total only. Any other
        // base also includes ipi and st. Example: total 100, ipi 10, st 5 and a discount of 2 give
        // 2.00 for "C" and 2.30 otherwise.
        double baseCalculoContratoVal = baseCalculoContrato.equals("C") ? MathUtil.Arre((valorTotal * desconto) / 100, 2) : MathUtil.Arre(((valorTotal + ipi + st) * desconto) / 100, 2);

        // Bonus as a share of cost. Example: 5 percent of a cost of 40 gives 2. The margin
        // expression below then grosses it up.
        double bonificacao = ((percentualBonificacao / 100) * precoCustoEmb);
        // Net margin value is the total minus contract discount, taxes, operating expense,
        // grossed-up bonus and commission, rounded to 6 places after each subtraction. The bonus
        // is divided by the share left after taxes and the total ipi. Example: bonus 5, taxes 18
        // and ipi 2 on a total of 100 give 5 / 0.8 = 6.25. A zero total leaves that divisor
        // undefined.
        double margem = MathUtil.Arre((MathUtil.Arre(MathUtil.Arre(MathUtil.Arre((MathUtil.Arre(valorTotal - baseCalculoContratoVal, 6)) - valorImpostos, 6) - despesaOperacional, 6) -
                (bonificacao / (1 - (valorImpostos + ipi) / (valorTotal))), 6) -
                MathUtil.Arre((itemPedido.getValorBaseComissao() * percentualComissao) / 100, 4)), 6);

        // Applies only when the order type uses a price table. It removes the financial factor's
        // surcharge share of the total. Example: factor 1.03 on a total of 200 removes 3 / 100 ×
        // 200 = 6. A factor of 1, the callers' default, removes nothing.
        if (isTabelaFornecedor) {
            margem = margem - (fatorFinanceiro * 100 - 100) / 100 * valorTotal;
        }

        // Subtracts the amount PedidoRep reports for this client's unsent orders, so a single
        // item's margin is reduced by that whole amount.
        margem = MathUtil.Arre(margem - valorNaoEnviadaFereMargem, 6);

        // Freight counts against the margin only when it is neither added to the invoice nor
        // embedded in the price. In that case the per-unit freight is multiplied by qtd, so 0.19
        // per unit over 4 units costs 0.76.
        if (!somaFrete && !isEmbute) {
            margem = margem - MathUtil.Arre(frete * qtd, 2);
            margem = MathUtil.Arre(margem, 6);
        }
        // Snapshot of the revenue left before product cost. It serves as the divisor when the
        // operating-profit base option is on.
        double margemVal = margem;

        // Profit before income taxes. It is the base for IR and CSLL when the presumed-profit
        // rates are 0 or 100.
        double MargemLucroValor = MathUtil.Arre(margem - precoCustoEmb, 6);

        double margemLucroOperacValor = MathUtil.Arre((margem - precoCustoEmb), 6);

        //IR
        double aux;
        // A presumed-profit rate of 0 or 100 takes the real profit as the base. Any other rate
        // takes the sales total. Example: rate 8, total 1000 and fidelidade 100 give aux = 80, and
        // with ir 15 IR becomes 12. A rate of 0 always yields an aux of 0, so no IR is charged.
        if ((LucroPresumidoIR == 0) || (LucroPresumidoIR == 100)) {
            aux = MathUtil.Arre(LucroPresumidoIR / 100 * MargemLucroValor * (fidelidade / 100), 6);
        } else {
            aux = MathUtil.Arre(LucroPresumidoIR / 100 * valorTotal * (fidelidade / 100), 6);
        }

        // A negative base, for example a loss, would give a negative tax. It is clamped to zero so
        // that a loss never raises the margin.
        double valorIR = ((aux) * ir) / 100;
        valorIR = MathUtil.Arre(valorIR < 0 ? 0 : valorIR, 6);

        //CSLL
        if ((LucroPresumidoCSLL == 0) || (LucroPresumidoCSLL == 100)) {
            aux = MathUtil.Arre(MargemLucroValor * (LucroPresumidoCSLL / 100) * (fidelidade / 100), 6);
        } else {
            aux = MathUtil.Arre(LucroPresumidoCSLL / 100 * valorTotal * (fidelidade / 100), 6);
        }
        double valorCSLL = ((aux) * csll) / 100;

        margemLucroOperacValor = MathUtil.Arre(margemLucroOperacValor - valorIR - MathUtil.Arre(valorCSLL < 0 ? 0 : valorCSLL, 6), 6);
        Double margemVal2;

        // Chooses the divisor. Example: operating profit 20, margemVal 80 and total 200 give 0.25
        // with the option on and 0.10 with it off, that is 25 or 10 percent.
        if (Param.getParam().isBaseCalculoMargemLucroOperacional())
            margemVal2 = MathUtil.Arre(margemLucroOperacValor / margemVal, 6);
        else
            margemVal2 = MathUtil.Arre(margemLucroOperacValor / valorTotal, 6);


        MyLog.d("Margem * ValorBase ( ? * ?) ", margemVal2, valorTotal);

        // Converts the ratio to a percentage. 0.123456 gives 12.3456 here and 12.3456 also for the
        // 6-place second field.
        double margem2 = MathUtil.Arre(margemVal2 * 100, 4);

        return new MargemGuarani(margem2, MathUtil.Arre(margemVal2 * 100, 6));
    }

    /**
     * Order-level version of calculaMargemGuarani. valorBase is the order total net of discount.
     * percentualComissao holds a commission amount and is subtracted as it stands. The contract
     * discount is removed after the financial factor. The MargemGuarani is returned with 0.00 in
     * its second field.
     */
    private MargemGuarani calculaMargemTotaisGuarani(Double valorBase, Double precoCusto, Double valorImpostos,
                                                     Double valorTotal, Double valorFrete, Double despesaOperacional,
                                                     Double percentualBonificacao, Double percentualComissao,
                                                     Double fatorFinanceiro, double desconto, double ipi, double st,
                                                     Double comissaoProduto, Integer qtdTotal, int casasDecimais,
                                                     double LucroPresumidoIR, double LucroPresumidoCSLL,
                                                     double fidelidade, double csll, double ir, double valorNaoEnviadaFereMargem,
                                                     boolean isEmbute, String baseCalculoContrato,
                                                     boolean isTabelaFornecedor, boolean somaFrete) {

        // The unrounded value is kept for the contract discount and for the bonus divisor. The
        // rounded valorBase is used in the margin and the tax bases.
        double valorBaseTemp = valorBase;
        valorBase = MathUtil.Arre(valorBase, 2);

        double frete = valorFrete;

        double baseCalculoContratoVal = baseCalculoContrato.equals("C") ? MathUtil.Arre(valorBaseTemp * desconto / 100, 2) : MathUtil.Arre(((valorBaseTemp + ipi + st) * desconto) / 100, 2);

        // Bonus grossed up by the share of revenue left after taxes and IPI. Example: 5 percent of
        // a cost of 100 is 5, and with taxes plus IPI at 20 of 100 it becomes 5 / 0.8 = 6.25.
        double bonificacao = ((percentualBonificacao / 100) * precoCusto) / (1 - (valorImpostos + ipi) / valorBaseTemp);
        // Example: 1000 − 180 taxes − 50 expense − 6.25 bonus − 30 commission gives 733.75 before
        // the factor, contract discount and freight.
        double margem = valorBase -
                valorImpostos -
                despesaOperacional -
                bonificacao -
                percentualComissao;
        Double margemVal = margem;

        // Example: factor 1.02 on 1000 removes 20. getMargemTotais passes 1 when the order's
        // factor is not positive, which removes nothing.
        if (isTabelaFornecedor) {
            margemVal = margem - (fatorFinanceiro * 100 - 100) / 100 * valorBase;
        }

        margemVal = margemVal - baseCalculoContratoVal;
        margemVal = margemVal - valorNaoEnviadaFereMargem;

        // The order freight total is subtracted unless it is added to the invoice. isEmbute plays
        // no part in this method.
        if (!somaFrete) {
            margemVal -= frete;
        }

        // precoCusto is the order's total product cost, so this is profit before IR and CSLL.
        double margemLucroValor = margemVal - precoCusto;

        //IR
        double aux;
        // Uses the same presumed-profit rule as the item method, with the rounded order total as
        // the alternative base.
        if ((LucroPresumidoIR == 0) || (LucroPresumidoIR == 100)) {
            aux = MathUtil.Arre(LucroPresumidoIR / 100 * margemLucroValor * (fidelidade / 100), 6);
        } else {
            aux = MathUtil.Arre(LucroPresumidoIR / 100 * valorBase * (fidelidade / 100), 6);
        }

        double valorIR = ((aux) * ir) / 100;
        valorIR = MathUtil.Arre(valorIR < 0 ? 0 : valorIR, 6);

        //CSLL
        if ((LucroPresumidoCSLL == 0) || (LucroPresumidoCSLL == 100)) {
            aux = MathUtil.Arre(LucroPresumidoCSLL / 100 * margemLucroValor * (fidelidade / 100), 6);
        } else {
            aux = MathUtil.Arre(LucroPresumidoCSLL / 100 * valorBase * (fidelidade / 100), 6);
        }

        double valorCSLL = ((aux) * csll) / 100;

        double margemLucroOperacValor = MathUtil.Arre(margemLucroValor - valorIR - MathUtil.Arre(valorCSLL < 0 ? 0 : valorCSLL, 6), 6);
        Double margemVal2;
        // Same divisor choice as in the item method, without intermediate rounding.
        if (Param.getParam().isBaseCalculoMargemLucroOperacional()) {
            margemVal2 = margemLucroOperacValor / margemVal;
        } else {
            margemVal2 = margemLucroOperacValor / valorBase;
        }

        MyLog.d("Margem * ValorBase ( ? * ?) ", margemVal2, valorBase);

        double margem2 = margemVal2 * 100;
        margem2 = MathUtil.Arre(margem2, 4);

        return new MargemGuarani(margem2, 0.00);
    }

    /**
     * Derives a price by dividing the package cost by two complements of percentage sums. The
     * first covers expense and minimum margin, the second covers ICMS, factor, bonus, freight,
     * commission, CSLL and IR. Example: cost 10 × 12 per package = 120, then 120 / 0.7 = 171.43
     * for 10 + 20, then 171.43 / 0.7 = 244.90 for 18 + 2 + 0 + 5 + 5 + 0 + 0.
     */
    private Double calculaValorIdealMargemGuarani(Double margemMinima, Double valorTabela,
                                                  Double valorBase, Tributacao tributacao,
                                                  Double precoCusto,
                                                  Double frete, Double despesaOperacional,
                                                  Double percentualBonificacao, Double percentualComissao,
                                                  Double fatorFinanceiro, Double qtdEmbalagem, Integer qtd,
                                                  double comissaoAdicional, double csll, double ir, double fidelidade) {

        // With no tax data the price cannot be derived, and 0.00 signals that to callers.
        if (tributacao == null)
            return 0.00;

        MyLog.d("==== Margem Valor Ideal Alegrete ===");
        MyLog.d("Operacional = ?", despesaOperacional);
        MyLog.d("Bonificacao = ?", percentualBonificacao);
        MyLog.d("Comissao = ?", percentualComissao);
        MyLog.d("Tributação = ?  ", tributacao.toString());
        MyLog.d("Margem mínima = ?", margemMinima);
        MyLog.d("Preco de custo = ?  * qtdEmbalagem = ? ", precoCusto, qtdEmbalagem);
        MyLog.d("Frete = ?  , Qtd venda = ? ", frete, qtd);
        MyLog.d("Fator Finaceiro = ? ", fatorFinanceiro);


        // Expense plus minimum contribution, both as percentages of price. Example: 10 and 20 give
        // 0.7.
        Double somaPercentuais = (1 - ((0.00 + despesaOperacional + margemMinima) / 100));
        // All values must be percentages. getValorIdeal turns volume freight into one before
        // calling.
        Double somaPercentuais2 = (1 - ((0.00 + tributacao.getIcms() + fatorFinanceiro + percentualBonificacao + frete + percentualComissao + csll + ir) / 100));


        MyLog.d("somaPercentuais: ?", somaPercentuais);
        MyLog.d("somaPercentuais2: ?", somaPercentuais2);

        Double valorIdeal = (0.00 + (precoCusto * qtdEmbalagem)) / (somaPercentuais);
        MyLog.d("Valor Ideal 1 :  ? ", valorIdeal);
        valorIdeal = valorIdeal / (somaPercentuais2);
        MyLog.d("Valor Ideal 2 :  ? ", valorIdeal);

        MyLog.d("valor ideal = ? / 1 - ?/100", valorIdeal, somaPercentuais);

        MyLog.d("==== ===");
        return valorIdeal;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance. The context of the
     * first call is kept and later arguments are ignored. A null context falls back to
     * GuaApp.getInstance(). The application context is stored rather than the caller's.
     */
    public static synchronized MargemService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MargemService(context != null
                    ? context.getApplicationContext()
                    : GuaApp.getInstance());
        }

        return sInstance;
    }

    /**
     * Sums ICMS, PIS and COFINS for one item, using the price scaled by pedido.getFidelidade() as
     * a percentage. Freight is left out, unlike in getMargem. Returns 0 when the product is not
     * found.
     */
    public double getImpostosPisCofinsIcms(Pedido pedido, ItemPedido item) {

        double BaseIcms;
        double ValorIcms = 0.00;
        double ValorIcmsAux = 0.00;
        double FCP = 0.00;
        double DIFAL = 0.00;
        double ValorIpi = 0.00;
        double ValorTotalCofins = 0;
        double ValorTotalIcmsIpi = 0;

        // BUSCA PRODUTOS
        Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(item.getCodigoProduto(), item.getCodigoEmpresa());

        // Without a product there is no NCM or tax lookup, so the total stays 0.
        if (produto != null) {

            Tributacao tributacao = TributacaoMargemRep.getInstance(GuaApp.getInstance()).getTributacaoMargemFormaPreco(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto.getCodigo(), produto.getNcm(), pedido.getFidelidade());

            //PARAMETRO RETIRA VALOR ICMS DA BASE DE PIS E COFINS
            boolean bRetirarIcmsBasePisCofins = tributacao.getRetiraICSMSPisCofins().equals("S") ? true : false;
            // REDUZ O FCP DA BASE PIS E COFINS
            boolean bParametroReduzirFcpBase = tributacao.getReduzFcpBasePisCofins().equals("S") ? true : false;

            // REDUZ O DIFAL DA BASE PIS E COFINS
            boolean bParametroReduzirDifalBase = tributacao.getReduzDifalBasePisCofins().equals("S") ? true : false;
            boolean isPessoaFisica = pedido.getCliente().getTipoPessoa().equals("F");

            double valorDIFAL = tributacao.getDifal();
            double valorFCP = tributacao.getFcp();

            //INFORMAÇÕES IPI
            IpiPisCofinsMargem ipiPisCofinsMargem = TributacaoIpiRep.getInstance(GuaApp.getInstance()).getIpiBasePisCofins(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto.getNcm(), pedido.getFidelidade(), produto.getCodigo());

            boolean incluirIpiBasePisCofins = ipiPisCofinsMargem.getIncluiIpiBaseCofins().equals("S");
            boolean bPessoaSomarIpiBaseIcms = ipiPisCofinsMargem.getPessoaSomaIpiBaseICMS().equals("S");

            // IPI joins the ICMS base only when its rate is positive and one condition holds: the
            // CFOP flag, the person flag, or a client type of "C" or "P".
            boolean bIpi = ipiPisCofinsMargem.getAliquotaIPI() > 0 ? true : false;
            boolean bSomaIpiCFOP = ipiPisCofinsMargem.getCfopSomaIpiBaseICMS().equals("S");
            boolean bSOMARECST = ipiPisCofinsMargem.getIncluiipiBasePis().equals("S");

            boolean bSoma = (bIpi && bSomaIpiCFOP) || (bIpi && bPessoaSomarIpiBaseIcms) || (bIpi && pedido.getCliente().getTipoPessoa().equals("C")) || (bIpi && pedido.getCliente().getTipoPessoa().equals("P")) ? true : false;
            double aliquotaIcms = tributacao.getIcms() > 0 ? tributacao.getIcms() : 0;
            aliquotaIcms = MathUtil.Arre(aliquotaIcms, 2);

            // Example: 10.00 × 3 units at fidelidade 100 gives 30.00, and 10 percent IPI on that
            // gives 3.00.
            double ValorTotalIpi = MathUtil.Arre(MathUtil.Arre(item.getValorVenda() * item.getQuantidadeVendida() * pedido.getFidelidade() / 100, 2) * ipiPisCofinsMargem.getAliquotaIPI() / 100, 2);

            if (bSoma) {
                ValorIpi = ValorTotalIpi;
            }

            // Continuing the example with bSoma true, the base is 3.00 + 30.00 = 33.00, and ICMS
            // at 18 percent is 5.94.
            BaseIcms = MathUtil.Arre(ValorIpi + ((item.getValorVenda() * (pedido.getFidelidade() / 100)) * item.getQuantidadeVendida()), 2);


            if (!isPessoaFisica) {
                ValorIcms = MathUtil.Arre((BaseIcms * aliquotaIcms) / 100, 2);
            } else {
                ValorIcmsAux = MathUtil.Arre(BaseIcms * aliquotaIcms / 100, 2);
            }


            // FCP and DIFAL are computed only to reduce the PIS and COFINS bases. They are not
            // added to the returned total.
            if (bParametroReduzirFcpBase)
                FCP = MathUtil.Arre(BaseIcms * valorFCP / 100, 2);

            if (bParametroReduzirDifalBase)
                DIFAL = MathUtil.Arre(BaseIcms * valorDIFAL / 100, 2);

            // Base for the rate stored in aliquotaCOFINS. IPI is added through the
            // getIncluiipiBasePis flag.
            double BaseValorTotalICMS = MathUtil.Arre(MathUtil.Arre(((item.getValorVenda() * (pedido.getFidelidade() / 100)) * item.getQuantidadeVendida()), 2) - (bRetirarIcmsBasePisCofins ? ValorIcms : 0) + (bSOMARECST ? ValorTotalIpi : 0.00) - FCP - DIFAL, 2);

            double aliquotaCOFINS = MathUtil.Arre(ipiPisCofinsMargem.getAliquotaPIS() > 0 ? ipiPisCofinsMargem.getAliquotaPIS() : 0, 2);
            // Same as the base above, except that IPI is added through getIncluiIpiBaseCofins.
            double BaseValorTotalCofins = MathUtil.Arre(MathUtil.Arre(((item.getValorVenda() * (pedido.getFidelidade() / 100)) * item.getQuantidadeVendida()), 2) - (bRetirarIcmsBasePisCofins ? ValorIcms : 0) + (incluirIpiBasePisCofins == false ? 0 : ValorTotalIpi) - FCP - DIFAL, 2);
            double aliquotaPIS = MathUtil.Arre(ipiPisCofinsMargem.getAliquotaCOFINS() > 0 ? ipiPisCofinsMargem.getAliquotaCOFINS() : 0, 2);

            double ValorTotalPis = MathUtil.Arre((BaseValorTotalICMS * aliquotaCOFINS) / 100, 2);

            ValorTotalCofins = MathUtil.Arre((BaseValorTotalCofins * aliquotaPIS) / 100, 2);

            // IPI and the FCP and DIFAL amounts are not part of this total. Only ICMS, both ICMS
            // slots, and the two contributions are summed.
            ValorTotalIcmsIpi = MathUtil.Arre(ValorIcms + ValorIcmsAux + ValorTotalPis + ValorTotalCofins, 2);
        }


        return ValorTotalIcmsIpi;
    }

    /**
     * Margin for an integer quantity. Freight, taxes, the financial factor and the expenses are
     * computed for the whole line, and then calculaMargemGuarani is called with the unit price.
     */
    public Margem getMargem(int qtd, double valorBase, double ipi, double st,
                            Produto produto, Embalagem embalagem,
                            Pedido pedido,
                            double insentoIpi, Tributacao tributacao,
                            int casasDecimais, Comissao comissao, ItemPedido item) {

        double LucroPresumidoIR = pedido.getEmpresa().getLucroPresumidoIR();
        double LucroPresumidoCSLL = pedido.getEmpresa().getLucroPresumidoCSLL();
        double csll = pedido.getEmpresa().getCsll();
        double ir = pedido.getEmpresa().getIr();
        double fidelidade = pedido.getFidelidade();
        // Pending value for the client, subtracted in full inside calculaMargemGuarani.
        double valorNaoEnviadaFereMargem = PedidoRep.getInstance(mContext).getValorTotalNaoEnviadoFereMargem(pedido.getCliente());
        boolean bParametroReduzirFcpBase = tributacao.getReduzFcpBasePisCofins().equals("S") ? true : false;
        boolean bParametroReduzirDifalBase = tributacao.getReduzDifalBasePisCofins().equals("S") ? true : false;
        double freteMinimo = pedido.getPercentualFrete();
        double valorMetroCubico = pedido.getVrMetroCubicoFrete();

        if (freteMinimo > 0) {
            freteMinimo = pedido.getPercentualFrete();
        }

        if (valorMetroCubico > 0) {
            valorMetroCubico = pedido.getVrMetroCubicoFrete();
        }
        // Manual or not-calculated freight zeroes both methods, so neither one reaches the margin.
        if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
            freteMinimo = 0.0;
            valorMetroCubico = 0.0;
        }
        // The freight base depends on the order's base type. The percentage freight below is a
        // line amount, not a per-unit amount.
        double valorBaseFrete = FreteRep.getInstance(GuaApp.getInstance()).getValorBaseFrete(pedido, item, pedido.getTipoBaseFrete());
        // Example: a base of 500 at 2 percent gives 10.
        double freteValor = MathUtil.Arre(valorBaseFrete * (freteMinimo / 100), 6);

        double freteEmb;
        // Volume freight per item. The volume is held as text and parsed, so a value that is not
        // numeric makes Double.parseDouble throw NumberFormatException. Example: "0.05" m3 × 40
        // per m3 × 12 per package gives 24.
        if (StringUtils.isNullOrEmpty(produto.getVolume())) {
            freteEmb = 0.0;
        } else {
            freteEmb = MathUtil.Arre(Double.parseDouble(produto.getVolume()) * valorMetroCubico * item.getQuantidadeEmbalagem(), 6);
        }

        double freteTemp;
        // With setting "0" the higher freight wins when a volume price exists. Otherwise the lower
        // one wins. Example: 24 against 10 picks 24 under "0" and 10 under any other setting.
        if (Param.getParam().getCalculoFrete().equals("0"))
            freteTemp = (valorMetroCubico > 0) && (freteEmb > freteValor) ? freteEmb : freteValor;
        else
            freteTemp = (valorMetroCubico > 0) && (freteEmb < freteValor) ? freteEmb : freteValor;

        // true when the volume based freight is the one applied
        boolean bValorVolume = freteTemp == freteEmb;

        boolean bZerarIcms = tributacao.getRetiraICSMSPisCofins().equals("S") ? true : false;
        // Embedded freight contributes 0. Percentage freight is already a line amount, while
        // volume freight is per item and is multiplied by qtd. When both freights are 0.0,
        // bValorVolume is true and qtd × 0 still gives 0.
        double valorFrete = (!pedido.getCliente().isFreteEmbute()) ? (!bValorVolume ? freteValor : qtd * freteEmb) : 0;
        valorFrete = MathUtil.Arre(valorFrete, 6);
        boolean isPessoaFisica = pedido.getCliente().getTipoPessoa().equals("F");
        double DIFAL = tributacao.getDifal();
        double FCP = tributacao.getFcp();

        // INFORMAÇÕES IPI
        IpiPisCofinsMargem ipiPisCofinsMargem = TributacaoIpiRep.getInstance(mContext).getIpiBasePisCofins(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto.getNcm(), pedido.getFidelidade(), produto.getCodigo());

        boolean incluirIpiBasePisCofins = ipiPisCofinsMargem.getIncluiIpiBaseCofins().equals("S");
        boolean bPessoaSomarIpiBaseIcms = ipiPisCofinsMargem.getPessoaSomaIpiBaseICMS().equals("S");

        boolean bIpi = ipiPisCofinsMargem.getAliquotaIPI() > 0 ? true : false;
        boolean bSomaIpiCFOP = ipiPisCofinsMargem.getCfopSomaIpiBaseICMS().equals("S");
        boolean bSOMARECST = ipiPisCofinsMargem.getIncluiipiBasePis().equals("S");

        // Same rule as in getImpostosPisCofinsIcms: a positive IPI rate plus the CFOP flag, the
        // person flag, or client type "C" or "P".
        boolean bSoma = (bIpi && bSomaIpiCFOP) || (bIpi && bPessoaSomarIpiBaseIcms) || (bIpi && pedido.getCliente().getTipoPessoa().equals("C")) || (bIpi && pedido.getCliente().getTipoPessoa().equals("P")) ? true : false;


        double aliquotaIcms = MathUtil.Arre(tributacao.getIcms() > 0 ? tributacao.getIcms() : 0, 2);

        double valorTotal = valorBase * qtd;
        // IPI on the line total scaled by fidelidade. Example: 200 at fidelidade 100 and 5 percent
        // IPI gives 10.
        double ValorTotalIpi = MathUtil.Arre(MathUtil.Arre(pedido.getFidelidade() * valorTotal / 100, 2) * ipiPisCofinsMargem.getAliquotaIPI() / 100, 2);

        double ValorIpi = bSoma == true ? ValorTotalIpi : 0;

        // This line value feeds every tax base below.
        double pVlTotal = pedido.getFidelidade() / 100 * valorBase * qtd;

        // Unlike getImpostosPisCofinsIcms, freight enters the ICMS base when the order adds
        // freight to the invoice.
        double BaseIcmsDouble = MathUtil.Arre(ValorIpi + (MathUtil.Arre(pVlTotal, 2) + MathUtil.Arre(pedido.isSomaFrete() ? valorFrete : 0, 2)), 2);

        // Here ICMS is computed for every client type, and it is removed from the PIS and COFINS
        // bases only when bZerarIcms is set.
        double ValorIcms = MathUtil.Arre((BaseIcmsDouble * aliquotaIcms) / 100, 2);

        double valorFCP = MathUtil.Arre(bParametroReduzirFcpBase ? FCP * BaseIcmsDouble / 100 : 0, 2);

        double valorDIFAL = MathUtil.Arre(bParametroReduzirDifalBase ? DIFAL * BaseIcmsDouble / 100 : 0, 2);

        // PIS base. IPI is added through getIncluiipiBasePis, and FCP and DIFAL reduce it only
        // when their flags are set.
        double BasePis = MathUtil.Arre(MathUtil.Arre(pVlTotal, 2) + MathUtil.Arre(pedido.isSomaFrete() ? valorFrete : 0, 2)
                - (bZerarIcms ? ValorIcms : 0.00)
                + (bSOMARECST ? ValorTotalIpi : 0.00)
                - valorFCP
                - valorDIFAL, 2);

        double BaseCofins = MathUtil.Arre(MathUtil.Arre(pVlTotal, 2) + MathUtil.Arre(pedido.isSomaFrete() ? valorFrete : 0, 2)
                - (bZerarIcms ? ValorIcms : 0.00)
                + (incluirIpiBasePisCofins == false ? 0 : ValorTotalIpi)
                - valorFCP
                - valorDIFAL, 2);

        double aliquotaCOFINS = ipiPisCofinsMargem.getAliquotaCOFINS() > 0 ? ipiPisCofinsMargem.getAliquotaCOFINS() : 0.00;
        aliquotaCOFINS = MathUtil.Arre(aliquotaCOFINS, 2);

        double aliquotaPIS = ipiPisCofinsMargem.getAliquotaPIS() > 0 ? ipiPisCofinsMargem.getAliquotaPIS() : 0.00;
        aliquotaPIS = MathUtil.Arre(aliquotaPIS, 2);

        double valorPIS = MathUtil.Arre(aliquotaPIS * BasePis / 100, 2);

        double valorCOFINS = MathUtil.Arre(BaseCofins * aliquotaCOFINS / 100, 2);

        double impostos = MathUtil.Arre(ValorIcms + valorPIS + valorCOFINS, 2);

        double fator = FatorFinanceiro.getFatorMargem(
                pedido.getCliente(),
                pedido.getCondicaoPagto(),
                null,
                pedido.getPrazoMedio(),
                pedido.isFreteEmbute(),
                pedido.getPercentualFrete(),
                pedido.getEmpresa(),
                pedido.getTipoPedido());

        // Example: 1.0325 gives 3.25 points. With tipoCalculoFrete 3, volume freight applied and
        // freteMinimo 2, the result is 1.25. A factor of 0 stays 0.
        fator = fator != 0 ? MathUtil.Arre((MathUtil.Arre(fator, 4) * 100 - 100), 2)
                - (pedido.getCliente().getTipoCalculoFrete() == 3 && bValorVolume ? freteMinimo : 0) : 0;

        double desconto = pedido.getCliente().getDesconto();

        double precoTab = MathUtil.Arre(valorBase - (desconto / 100) * valorBase, 2);

        // Royalties are charged on the line total net of taxes. Example: 2 percent of (500 − 60)
        // gives 8.80.
        double royalties = MathUtil.Arre(produto.getRoyalties() / 100 * (MathUtil.Arre(valorTotal, 2) - impostos), 6);

        // Default contract base. ICMS is taken out only for type "F" clients.
        double baseCalculoContrato = MathUtil.Arre(valorTotal - (isPessoaFisica ? ValorIcms : 0), 6);

        // Type "A" rebuilds the base from a discounted unit price. Example: unit 10 with discount
        // 5 gives 9.50 under "C", so 38 for 4 units. With ipi 1 and st 0.5 the other base gives 10
        // − 11.5 × 0.05 = 9.425 before casasDecimais applies.
        if (pedido.getCliente().getTipoDescontroContrato().equals("A")) {
            if (pedido.getCliente().getBaseCalculoContrato().equals("C")) {
                double precoProdutoTemp = MathUtil.Arre(valorBase - desconto / 100 * valorBase, casasDecimais);
                baseCalculoContrato = MathUtil.Arre(precoProdutoTemp * (double) qtd, 2) - (isPessoaFisica ? ValorIcms : 0);
            } else {
                double precoProdutoTemp = MathUtil.Arre(valorBase - (valorBase + ipi + st) * (desconto / 100), casasDecimais);
                baseCalculoContrato = MathUtil.Arre(precoProdutoTemp * (double) qtd, 2) - (isPessoaFisica ? ValorIcms : 0);
            }
        }


        double valorRoyalties = royalties;

        // Expense total: contract base × (product expense + client extra commission + Param
        // extra)%, plus base × factor%, plus volume freight × qtd when the order embeds freight,
        // plus royalties. Example: base 400 at 5 percent gives 20, plus 8 at a 2 percent factor,
        // plus 8.80 royalties gives 36.80.
        double comissaoValorTotal = MathUtil.Arre((MathUtil.Arre((baseCalculoContrato), 2) * MathUtil.Arre(((produto.getDespesaOperacional() + pedido.getCliente().getComissaoRepAdicional() + Param.getParam().getPercAdicionalFormacaoPreco()) / 100), 6))
                + ((MathUtil.Arre((baseCalculoContrato), 2) * MathUtil.Arre(fator / 100, 6))
                + (pedido.isFreteEmbute() ? (freteEmb * qtd) : 0.00))
                + valorRoyalties, 6);


        // Cost for the whole line: unit cost × item package quantity × qtd. Example: 2.00 × 12 × 4
        // gives 96.
        double precoCustoTotal = MathUtil.Arre(produto.getPrecoCusto() * item.getQuantidadeEmbalagem() * qtd, 6);

        double despesaOperacionalTemp = comissaoValorTotal;

        double descontoValor = pedido.getCliente().getDesconto() / 100 * valorBase;
        double valorFreteAjutePlanoVenda;

        // Freight handed to the margin when it is not added to the invoice. It is 0 when freight
        // is added and not embedded, per-package volume freight when volume wins, and otherwise a
        // percentage of the discounted unit price. Example: 10 less 5 percent is 9.50, and at 2
        // percent freight that gives 0.19.
        if (!pedido.getCliente().isFreteEmbute() && pedido.isSomaFrete()) {
            valorFreteAjutePlanoVenda = 0.00;
        } else if (bValorVolume) {
            valorFreteAjutePlanoVenda = freteEmb;
        } else {
            double precoProdutoTemp = MathUtil.Arre(valorBase - (isPessoaFisica ? ValorIcms : 0) - descontoValor, casasDecimais);
            valorFreteAjutePlanoVenda = (precoProdutoTemp) * freteMinimo / 100;
        }

        boolean exibirFrete = false;
        // Across the three branches, exibirFrete is false only when tipoCalculoFrete is not 3 and
        // the order adds freight to the invoice.
        if (pedido.getCliente().getTipoCalculoFrete() == 3 && !pedido.isSomaFrete())
            exibirFrete = true;
        else if (pedido.getCliente().getTipoCalculoFrete() == 3 && pedido.isSomaFrete())
            exibirFrete = true;
        else if (pedido.getCliente().getTipoCalculoFrete() != 3 && !pedido.isSomaFrete())
            exibirFrete = true;


        // insentoIpi acts as the commission percentage: when it is nonzero the client's extra
        // commission is added, and when it is zero no commission is used. A factor that is not
        // positive becomes 1, and a missing embalagem counts as 1.00.
        return calculaMargemGuarani(valorBase, impostos, precoCustoTotal,
                pedido.isSomaFrete() ? valorFrete : valorFreteAjutePlanoVenda,
                despesaOperacionalTemp,
                pedido.getPercentualBonificacao(),
                insentoIpi != 0 ? insentoIpi + pedido.getCliente().
                        getPercAdicionalComissao() : 0,
                pedido.retornaFatorFinanceiro() > 0 ? pedido.retornaFatorFinanceiro() : 1,
                pedido.getCliente().getDesconto(),
                ipi * qtd, st * qtd,
                embalagem != null ?
                        embalagem.getQuantidade() : 1.00,
                qtd, casasDecimais, LucroPresumidoIR, LucroPresumidoCSLL,
                fidelidade, csll, ir, valorNaoEnviadaFereMargem, pedido.getCliente().isFreteEmbute(),
                isPessoaFisica ? ValorIcms : 0, pedido.getCliente().getDescontaComissao(),
                exibirFrete, pedido.getCliente().getBaseCalculoContrato(),
                pedido.getCliente().getTipoDescontroContrato(),
                pedido.getTipoPedido().utilizaTabelaPreco(), comissao, item, pedido.isSomaFrete());
    }


    /**
     * Order-level margin built only from totals already stored on the Pedido, plus the client's
     * pending unsent amount.
     */
    public Margem getMargemTotais(Pedido pedido) {

        double valorTotal = pedido.getValorBruto();
        // Gross minus discount becomes the base that calculaMargemTotaisGuarani works on.
        double valorTotalDesconto = pedido.getValorBruto() - pedido.getValorDesconto();
        double ImpostoPisCofinsICMS = pedido.getImpostosPisCofinsIcms();
        double valorFrete = pedido.getValorFreteTotais();
        double despesaOperacional = pedido.getDespesaOperacional();
        double tributacaoIpi = pedido.getValorIPI();
        // FCP is counted together with ST in the st value, which matters only for a non-"C"
        // contract base.
        double tributacaoSt = pedido.getValorST() + pedido.getValorFCP();
        int casasDecimais = pedido.getEmpresa().getEmpresaDecimais();
        double precoCusto = pedido.getCustoProdutos();
        // A commission amount, not a percentage, which the totals method subtracts directly.
        double percentualComissao = pedido.getValorComissao();
        double LucroPresumidoIR = pedido.getEmpresa().getLucroPresumidoIR();
        double LucroPresumidoCSLL = pedido.getEmpresa().getLucroPresumidoCSLL();
        double csll = pedido.getEmpresa().getCsll();
        double ir = pedido.getEmpresa().getIr();
        double fidelidade = pedido.getFidelidade();
        double valorNaoEnviadaFereMargem = PedidoRep.getInstance(mContext).getValorTotalNaoEnviadoFereMargem(pedido.getCliente());
        boolean isEmbute = false;

        double fator = pedido.retornaFatorFinanceiro();
        return calculaMargemTotaisGuarani(
                valorTotalDesconto,
                precoCusto,
                ImpostoPisCofinsICMS,
                valorTotal,
                valorFrete,
                despesaOperacional,
                pedido.getPercentualBonificacao(),
                percentualComissao,
                fator > 0 ? fator : 1,
                pedido.getCliente().getDesconto(),
                tributacaoIpi, tributacaoSt,
                0.00, 0, casasDecimais,
                LucroPresumidoIR, LucroPresumidoCSLL,
                fidelidade, csll, ir, valorNaoEnviadaFereMargem,
                isEmbute,
                pedido.getCliente().getBaseCalculoContrato(),
                pedido.getTipoPedido().utilizaTabelaPreco(),
                pedido.isSomaFrete());
    }

    /**
     * Ideal price for one item. It returns 0 when there is no commission or no price record.
     * Volume freight is converted into a percentage, ICMS is dropped when the tax flag asks for
     * it, and the result comes from calculaValorIdealMargemGuarani.
     */
    public double getValorIdeal(int qtdProduto, double valorMargemSeguranca,
                                Produto produto, Embalagem embalagem,
                                Pedido pedido, Comissao comissao,
                                PrecoProduto precoProduto,
                                Tributacao tributacao, ItemPedido item) {

        if (comissao == null)
            return 0;

        double csll = pedido.getEmpresa().getCsll();
        double ir = pedido.getEmpresa().getIr();
        double fidelidade = pedido.getFidelidade();

        if (precoProduto == null)
            return 0;


        // The first character of pedido.getFrete() and the company code select the client's
        // freight record, so an empty string there makes charAt throw.
        Frete frete = ProdutoFreteRep.getInstance()
                .getProdutoFrete(
                        produto,
                        pedido.getCliente(),
                        pedido.getCliente().getFrete(pedido.getFrete().charAt(0), pedido.getEmpresa().getCodigo())
                );


        double freteCalculoMin = frete.getPercentualFrete();

        double freteCalculoM3 = frete.getValorMetroCubico();

        // A negative value in the product's freight record means the order's own percentage or
        // price per m3 is used instead.
        freteCalculoMin = freteCalculoMin < 0 ? pedido.getPercentualFrete() : freteCalculoMin;
        freteCalculoM3 = freteCalculoM3 < 0 ? pedido.getVrMetroCubicoFrete() : freteCalculoM3;

        if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
            freteCalculoMin = 0.0;
            freteCalculoM3 = 0.0;
        }

        double valorBaseFrete = FreteRep.getInstance(GuaApp.getInstance()).getValorBaseFrete(pedido, item, frete.getTipoBaseFrete());

        double qtd = qtdProduto;
        // Example: 2 percent × 4 units × a base of 50 gives 4.
        double freteValor = freteCalculoMin / 100 * qtd * valorBaseFrete;
        // Volume freight for a single item, without package quantity. The package quantity is
        // applied when it becomes a percentage below.
        double freteValorM3 = StringUtils.isNullOrEmpty(produto.getVolume()) ? 0.0 : Double.parseDouble(produto.getVolume()) * freteCalculoM3;
        // When volume freight wins, freteCalculoMin takes the share of the sale price that the
        // volume freight of one package makes, as a percentage like the other costs it is summed
        // with. Example: 0.1 m3 at 50.00 per m3 on a price of 100.00 gives 5.
        if (Param.getParam().getCalculoFrete().equals("0")
                ? (freteCalculoM3 > 0) && (freteValorM3 > freteValor)
                : (freteCalculoM3 > 0) && (freteValorM3 < freteValor)) {
            freteCalculoMin = freteValorM3 * (embalagem != null ? embalagem.getQuantidade() : 0.0) / valorMargemSeguranca * 100;
        }

        // Se for REDUZIR ICMS (NotaFiscal)
        if (tributacao.getRetiraICSMSPisCofins().equals("S"))
            tributacao.setIcms(0.0);

        // The condition's factor is divided by 100 before it is added. Example: despesa 10 with a
        // factor of 3 becomes 10.03 points.
        double despesaoperacional = produto.getDespesaOperacional();
        double percFatorFinanceiro = pedido.getCondicaoPagto() != null ? pedido.getCondicaoPagto().getPercFatorFinancdeiro() : 0.00;
        double fator = (percFatorFinanceiro / 100);
        despesaoperacional = despesaoperacional + fator;

        // FOB orders count no freight. The product's minimum contribution is the target margin,
        // and the unscaled factor percentage goes in separately.
        return calculaValorIdealMargemGuarani(produto.getContribuicaoMinima(), precoProduto.getValorTabela(qtd),
                valorMargemSeguranca, tributacao, produto.getPrecoCusto(),
                pedido.isFreteFob() ? 0.0 : freteCalculoMin,
                despesaoperacional,
                pedido.getPercentualBonificacao(), comissao.getPercentualComissao(),
                percFatorFinanceiro,
                embalagem != null ? embalagem.getQuantidade() : 0.0,
                qtdProduto, 0.0, csll, ir, fidelidade);
    }

    /**
     * Variant for fractional quantities. The unit price is first rounded to casasDecimais, and the
     * quantity, 2.5 for example, reaches calculaMargemGuarani as it is.
     */
    public Margem getMargem(double qtd, double valorBase, double ipi, double st,
                            Produto produto, Embalagem embalagem,
                            Pedido pedido,
                            double percentualComissao, Tributacao tributacao,
                            int casasDecimais, Comissao comissao, ItemPedido item) {

        double valorUnitario = MathUtil.Arre(valorBase, casasDecimais);
        double LucroPresumidoIR = pedido.getEmpresa().getLucroPresumidoIR();
        double LucroPresumidoCSLL = pedido.getEmpresa().getLucroPresumidoCSLL();
        double csll = pedido.getEmpresa().getCsll();
        double ir = pedido.getEmpresa().getIr();
        double fidelidade = pedido.getFidelidade();
        double valorNaoEnviadaFereMargem = PedidoRep.getInstance(mContext).getValorTotalNaoEnviadoFereMargem(pedido.getCliente());
        // Flags that decide whether FCP and DIFAL reduce the PIS and COFINS bases.
        boolean bParametroReduzirFcpBase = tributacao.getReduzFcpBasePisCofins().equals("S");
        boolean bParametroReduzirDifalBase = tributacao.getReduzDifalBasePisCofins().equals("S");
        double percentualFrete = pedido.getPercentualFrete();
        double valorMetroCubico = pedido.getVrMetroCubicoFrete();

        if (percentualFrete < 0) {
            percentualFrete = pedido.getPercentualFrete();
        }

        if (valorMetroCubico < 0) {
            valorMetroCubico = pedido.getVrMetroCubicoFrete();
        }
        // Same zeroing as in the integer overload when the client's freight is manual or not
        // calculated.
        if (pedido.getCliente().isFreteManual() || pedido.getCliente().isFreteNaoCalcula()) {
            percentualFrete = 0.0;
            valorMetroCubico = 0.0;
        }
        double valorBaseFrete = FreteRep.getInstance(GuaApp.getInstance()).getValorBaseFrete(pedido, item, pedido.getTipoBaseFrete());
        // Without embalagem the package quantity is 0.0, which also zeroes volume freight below.
        // The integer overload uses item.getQuantidadeEmbalagem() instead.
        double quantidadeEmbalagem = embalagem != null ? embalagem.getQuantidade() : 0.0;

        double freteEmb = StringUtils.isNullOrEmpty(produto.getVolume()) ? 0.0
                : MathUtil.Arre(Double.parseDouble(produto.getVolume()) * valorMetroCubico * quantidadeEmbalagem, 6);
        // Percentage freight for the line. Example: 2 percent of 500 gives 10.
        double freteValor = MathUtil.Arre(percentualFrete / 100 * valorBaseFrete, 6);

        double freteTemp;
        if (Param.getParam().getCalculoFrete().equals("0"))
            freteTemp = (valorMetroCubico > 0) && (freteEmb > freteValor) ? freteEmb : freteValor;
        else
            freteTemp = (valorMetroCubico > 0) && (freteEmb < freteValor) ? freteEmb : freteValor;

        // true when the volume based freight is the one applied
        boolean bValorVolume = freteTemp == freteEmb;

        boolean bZerarIcms = tributacao.getRetiraICSMSPisCofins().equals("S");
        // Embedded freight contributes 0. Otherwise the line gets the percentage freight, or the
        // per-package volume freight times qtd. Example: 24 × 2.5 gives 60.
        double valorFrete = MathUtil.Arre(!pedido.getCliente().isFreteEmbute() ? (!bValorVolume ? freteValor : freteEmb * qtd) : 0, 6);
        boolean isPessoaFisica = pedido.getCliente().getTipoPessoa().equals("F");
        double DIFAL = tributacao.getDifal();
        double FCP = tributacao.getFcp();

        // INFORMAÇÕES IPI
        IpiPisCofinsMargem ipiPisCofinsMargem = TributacaoIpiRep.getInstance(mContext).getIpiBasePisCofins(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto.getNcm(), pedido.getFidelidade(), produto.getCodigo());

        boolean incluirIpiBasePisCofins = ipiPisCofinsMargem.getIncluiIpiBaseCofins().equals("S");
        boolean bPessoaSomarIpiBaseIcms = ipiPisCofinsMargem.getPessoaSomaIpiBaseICMS().equals("S");

        boolean bIpi = ipiPisCofinsMargem.getAliquotaIPI() > 0;
        boolean bSomaIpiCFOP = ipiPisCofinsMargem.getCfopSomaIpiBaseICMS().equals("S");
        boolean bSOMARECST = ipiPisCofinsMargem.getIncluiipiBasePis().equals("S");

        // Same IPI-in-ICMS rule as the integer overload.
        boolean bSoma = (bIpi && bSomaIpiCFOP) || (bIpi && bPessoaSomarIpiBaseIcms) || (bIpi && pedido.getCliente().getTipoPessoa().equals("C")) || (bIpi && pedido.getCliente().getTipoPessoa().equals("P"));

        double aliquotaIcms = MathUtil.Arre(tributacao.getIcms() > 0 ? tributacao.getIcms() : 0, 2);

        // Uses the unit price after casasDecimais. Example: 3.333 at 2 places gives 3.33, and ×
        // 2.5 gives 8.325.
        double valorTotal = valorUnitario * qtd;
        double ValorTotalIpi = MathUtil.Arre(MathUtil.Arre(pedido.getFidelidade() * valorTotal / 100, 2) * ipiPisCofinsMargem.getAliquotaIPI() / 100, 2);
        double ValorIpi = bSoma ? ValorTotalIpi : 0;

        // Fidelidade-scaled line value that every base below starts from.
        double pVlTotal = pedido.getFidelidade() / 100 * valorUnitario * qtd;

        double BaseIcmsDouble = MathUtil.Arre(ValorIpi + (MathUtil.Arre(pVlTotal, 2) + MathUtil.Arre(pedido.isSomaFrete() ? valorFrete : 0, 2)), 2);

        double ValorIcms = MathUtil.Arre(BaseIcmsDouble * aliquotaIcms / 100, 2);

        double valorFCP = MathUtil.Arre(bParametroReduzirFcpBase ? FCP * BaseIcmsDouble / 100 : 0, 2);

        double valorDIFAL = MathUtil.Arre(bParametroReduzirDifalBase ? DIFAL * BaseIcmsDouble / 100 : 0, 2);

        double BasePis = MathUtil.Arre(MathUtil.Arre(pVlTotal, 2) + MathUtil.Arre(pedido.isSomaFrete() ? valorFrete : 0, 2)
                - (bZerarIcms ? ValorIcms : 0.00)
                + (bSOMARECST ? ValorTotalIpi : 0.00)
                - valorFCP
                - valorDIFAL, 2);

        double BaseCofins = MathUtil.Arre(MathUtil.Arre(pVlTotal, 2) + MathUtil.Arre(pedido.isSomaFrete() ? valorFrete : 0, 2)
                - (bZerarIcms ? ValorIcms : 0.00)
                + (!incluirIpiBasePisCofins ? 0 : ValorTotalIpi)
                - valorFCP
                - valorDIFAL, 2);

        double aliquotaPIS = MathUtil.Arre(ipiPisCofinsMargem.getAliquotaPIS() > 0 ? ipiPisCofinsMargem.getAliquotaPIS() : 0.00, 2);

        double aliquotaCOFINS = MathUtil.Arre(ipiPisCofinsMargem.getAliquotaCOFINS() > 0 ? ipiPisCofinsMargem.getAliquotaCOFINS() : 0.00, 2);

        // Tax total: ICMS plus PIS on BasePis plus COFINS on BaseCofins, each part taken
        // separately before summing.
        double impostos = MathUtil.Arre(ValorIcms + MathUtil.Arre(aliquotaPIS * BasePis / 100, 2) + MathUtil.Arre(BaseCofins * aliquotaCOFINS / 100, 2), 2);

        double fator = FatorFinanceiro.getFatorMargem(
                pedido.getCliente(),
                pedido.getCondicaoPagto(),
                null,
                pedido.getPrazoMedio(),
                pedido.isFreteEmbute(),
                pedido.getPercentualFrete(),
                pedido.getEmpresa(),
                pedido.getTipoPedido());

        // Same conversion as in the integer overload. Example: 1.02 gives 2 points, reduced by
        // percentualFrete when tipoCalculoFrete is 3 and volume freight applies.
        fator = fator != 0 ? MathUtil.Arre((MathUtil.Arre(fator, 4) * 100 - 100), 2)
                - (pedido.getCliente().getTipoCalculoFrete() == 3 && bValorVolume ? percentualFrete : 0) : 0;

        double desconto = pedido.getCliente().getDesconto();

        // Example: 3 percent of (300 − 40) gives 7.80.
        double valorRoyalties = MathUtil.Arre(produto.getRoyalties() / 100 * (MathUtil.Arre(valorTotal, 2) - impostos), 6);

        double baseCalculoContrato = MathUtil.Arre(valorTotal - (isPessoaFisica ? ValorIcms : 0), 6);

        // Type "A" only. Base "C" takes the discount off the contract base itself, so 40.00 with 5
        // percent gives 38.00. The other base discounts the unit price including ipi and st, then
        // multiplies by qtd.
        if (pedido.getCliente().getTipoDescontroContrato().equals("A")) {
            if (pedido.getCliente().getBaseCalculoContrato().equals("C")) {
                baseCalculoContrato = MathUtil.Arre(baseCalculoContrato - MathUtil.Arre(baseCalculoContrato * (desconto / 100), 6), 2);
            } else {
                baseCalculoContrato = MathUtil.Arre(MathUtil.Arre(valorUnitario - (valorUnitario + ipi + st) * (desconto / 100), casasDecimais) * qtd, 2)
                        - (isPessoaFisica ? ValorIcms : 0);
            }
        }

        // Same expense sum as the integer overload, applied to this method's contract base.
        double despesaOperacionalTemp = MathUtil.Arre((MathUtil.Arre(baseCalculoContrato, 2) * MathUtil.Arre(((produto.getDespesaOperacional() + pedido.getCliente().getComissaoRepAdicional() + Param.getParam().getPercAdicionalFormacaoPreco()) / 100), 6))
                + ((MathUtil.Arre(baseCalculoContrato, 2) * MathUtil.Arre(fator / 100, 6))
                + (pedido.isFreteEmbute() ? freteEmb * qtd : 0.00))
                + valorRoyalties, 6);

        // Cost uses the item's package quantity, not the embalagem argument.
        double precoCustoTotal = MathUtil.Arre(produto.getPrecoCusto() * item.getQuantidadeEmbalagem() * qtd, 6);

        // A nonzero commission gets the client's extra percentage added. Zero means no commission
        // at all.
        double percentualComissaoTotal = percentualComissao != 0 ? percentualComissao + pedido.getCliente().getPercAdicionalComissao() : 0;

        double descontoValor = desconto / 100 * valorUnitario;

        // freteEmb is reused as the freight passed on. It is 0 when freight is added to the
        // invoice and not embedded, stays as per-package volume freight when volume wins, and
        // otherwise becomes a percentage of the discounted unit price. Example: 10 less 5 percent
        // at 2 percent gives 0.19.
        if (!pedido.getCliente().isFreteEmbute() && pedido.isSomaFrete()) {
            freteEmb = 0.0;
        } else if (!bValorVolume) {
            freteEmb = MathUtil.Arre(valorUnitario - (isPessoaFisica ? ValorIcms : 0) - descontoValor, casasDecimais) * percentualFrete / 100;
        }

        boolean exibirFrete = false;
        if (pedido.getCliente().getTipoCalculoFrete() == 3 && !pedido.isSomaFrete())
            exibirFrete = true;
        else if (pedido.getCliente().getTipoCalculoFrete() == 3 && pedido.isSomaFrete())
            exibirFrete = true;
        else if (pedido.getCliente().getTipoCalculoFrete() != 3 && !pedido.isSomaFrete())
            exibirFrete = true;

        // IPI and ST are multiplied by qtd.
        return calculaMargemGuarani(valorUnitario, impostos, precoCustoTotal, freteEmb,
                despesaOperacionalTemp,
                pedido.getPercentualBonificacao(),
                percentualComissaoTotal,
                pedido.retornaFatorFinanceiro() > 0 ? pedido.retornaFatorFinanceiro() : 1,
                pedido.getCliente().getDesconto(),
                ipi * qtd, st * qtd,
                quantidadeEmbalagem,
                qtd, casasDecimais, LucroPresumidoIR, LucroPresumidoCSLL,
                fidelidade, csll, ir, valorNaoEnviadaFereMargem, pedido.getCliente().isFreteEmbute(),
                isPessoaFisica ? ValorIcms : 0.0, pedido.getCliente().getDescontaComissao(),
                exibirFrete, pedido.getCliente().getBaseCalculoContrato(),
                pedido.getCliente().getTipoDescontroContrato(),
                pedido.getTipoPedido().utilizaTabelaPreco(), comissao, item, pedido.isSomaFrete());
    }
}
