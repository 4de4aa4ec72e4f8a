/*
 * Computes a suggested unit sale price for one product in an order by grossing up its cost: the
 * percentage charges (taxes, target margin, operating expense, commission, client contract
 * discount, freight) are summed, subtracted from 100, and the cost is divided by what remains. The
 * public calculation reads the order, client, company and product, takes freight figures from
 * CalculaFrete and rates from the tributação, IPI/PIS/COFINS and commission repositories, and
 * picks a target margin and commission code through three branches. A first pass estimates a price
 * only to turn per-volume freight into a percentage, a second pass gives the price, and a third
 * runs for contract base "F" because ST and FCP depend on the price itself. Instances come only
 * from a lazy synchronized singleton that keeps the application context for the repository
 * lookups.
 */
package br.com.midatec.afv.pedido.service;

import android.content.Context;
import android.util.Pair;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.IpiPisCofinsMargem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedido.FatorFinanceiro;
import br.com.midatec.afv.pedido.item.frete.CalculaFrete;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TributacaoIpiRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.afv.persistence.TributacaoRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.log.MyLog;

import java.util.ArrayList;
import java.util.List;

public class FormaPrecoVendaService {

    /**
     * Set by getInstance; the calculation reads the context through this field, which is always
     * set because the private constructor is reachable only from getInstance.
     */
    private static FormaPrecoVendaService sInstance;
    /**
     * Application context passed to every repository getInstance call in the calculation.
     */
    private Context mContext;

    /**
     * Returns the suggested price rounded to 6 decimals, or 0.0 when product and client both set
     * their minimum and ideal contributions to zero. The order must carry a company, a client and
     * an order type, since all three are dereferenced below; the log alone tolerates a null
     * client.
     */
    public double getPrecoVendaSugerido(BasePedido mPedido, String codigoProduto, double percentualContribuicaoIdeal,
                                        double percentualContribuicaoMinima, String codigoComissao,
                                        double custo, double despesaOperacional, String ncm, double volume) {
        final Empresa empresa = mPedido.getEmpresa();
        Cliente cliente = mPedido.getCliente();
        final TipoPedido tipoPedido = mPedido.getTipoPedido();

        MyLog.i("getPrecoVendaSugerido | Início - Produto: ?, Cliente: ?, ContribIdeal: ?, ContribMin: ?, CodComissao: ?, PrecoCusto: ?, DespesaOperacional: ?, NCM: ?, Volume: ?",
                codigoProduto,
                cliente != null ? cliente.getCodigoCliente() : "null",
                percentualContribuicaoIdeal,
                percentualContribuicaoMinima,
                codigoComissao,
                custo,
                despesaOperacional,
                ncm,
                volume);

        Produto produto = ProdutoRep.sInstance.getProduto(codigoProduto, empresa.getCodigo());
        // Financial factor for the payment terms, average term and freight settings; it is turned
        // into a percentage of financial charges below.
        double fator = FatorFinanceiro.getFator(cliente, mPedido.getCondicaoPagto(), null, mPedido.getPrazoMedio(),  mPedido.isFreteEmbute(), mPedido.getPercentualFrete(), empresa, tipoPedido);

        // Factor to percentage: a factor of 1.0525 rounds to 105.25, minus 100 gives 5.25. When
        // the order's freight type is 3, the freight percentage is subtracted because freight is
        // handled separately. A zero factor adds no charge.
        double impostoss = fator != 0.0 ? MathUtil.Arre(MathUtil.Arre(fator, 4) * 100 - 100, 2) - (mPedido.getTipoCalculoFrete() == 3 ? mPedido.getPercentualFrete() : 0.0) : 0.0;
        // Operating cost percentage combines the passed expense, the financial charge, the
        // client's extra representative commission and the global extra pricing percentage.
        double percCustoOperacional = despesaOperacional + impostoss + cliente.getComissaoRepAdicional() + Param.getParam().getPercAdicionalFormacaoPreco();

        String tipoReducaoBaseCalculo = cliente.getTipoPessoa();
        double fidelidade = mPedido.getFidelidade();

        // All eight conditions must hold to skip pricing; a zero contribution counts as "no
        // margin" only where the matching flag allows zero.
        if (percentualContribuicaoMinima == 0
                && produto.isConsideraValorContribuicaoMinZero()
                && percentualContribuicaoIdeal == 0
                && produto.isConsideraValorIdealContribuicaoZero()
                && cliente.getMargemContribuicaoMinima() == 0d
                && cliente.isConsideraValorContribuicaoMinZero()
                && cliente.getMargemIdeal() == 0d
                && cliente.isConsideraValorIdealZero()) {
            MyLog.d("getPrecoVendaSugerido | Retorno antecipado (0.0) pois contribuição e margem mínima/ideal estão configuradas como zero.");
            return 0.0;
        }

        // This condition is false only when the client's freight type is not 3 and the order sums
        // freight; every other combination treats freight as shown separately.
        boolean freteDestacado;
        if ((cliente.getTipoCalculoFrete() == 3 && !mPedido.isSomaFrete()) ||
                (cliente.getTipoCalculoFrete() == 3 && mPedido.isSomaFrete()) ||
                (cliente.getTipoCalculoFrete() != 3 && !mPedido.isSomaFrete())) {
            freteDestacado = true;
        } else {
            freteDestacado = false;
        }
        List<Double> fretes;
        boolean utilizaM3 = false;

        CalculaFrete calculaFrete = new CalculaFrete();

        // Same combinations as the freteDestacado test. Freight in the list is read at index 0 as
        // a percentage and at index 1 multiplied by volume; per-volume freight is chosen when
        // index 0 is below index 1.
        if (cliente.getTipoCalculoFrete() == 3 || (cliente.getTipoCalculoFrete() != 3 && !mPedido.isSomaFrete()) ) {
            fretes = calculaFrete.retornaFrete(mPedido, codigoProduto);

            if (fretes.get(0) < fretes.get(1)) {
                utilizaM3 = true;
            }
        }else {
            // Two zeros keep the index reads below valid and make every per-volume freight term in
            // the price pass zero.
            fretes = new ArrayList<>();
            fretes.add(0.0);
            fretes.add(0.0);

        }
        // Fetched for every order so the tax terms always see freight, even when fretes holds
        // zeros; it can also switch on per-volume freight by itself.
        List<Double> freteImpostos = calculaFrete.retornaFrete(mPedido, codigoProduto);
        if (freteImpostos.get(0) < freteImpostos.get(1)) {
            utilizaM3 = true;
        }
        MyLog.d("getPrecoVendaSugerido | Frete calculado - utilizaM3: ?, fretePreco: ?, freteImpostos: ?, freteEmbuteOuNaoDestaca: ?",
                utilizaM3, fretes.toString(), freteImpostos.toString(), freteDestacado);

        // The tax row is read without a null check, so a row must exist for this company, order
        // type, client, product and NCM.
        Tributacao tributacao = TributacaoMargemRep.getInstance(sInstance.mContext).getTributacaoMargemFormaPreco(
                empresa,
                tipoPedido.getCodigo(),
                cliente,
                codigoProduto,
                ncm,
                mPedido.getFidelidade());

        boolean retiraICSMSVrPis = tributacao.getRetiraICSMSPisCofins().equals("S");
        boolean isSuframa = cliente.getTipoPessoa().equals("F");

        double icms = tributacao.getIcms();
        double difal = 0.0;
        boolean reduzfcp_basepiscofins = tributacao.getReduzFcpBasePisCofins().equals("S");
        // DIFAL and FCP are kept only when their flags say they reduce the PIS/COFINS base;
        // otherwise they stay 0 and the base reduction factor below is 100/100.
        if (tributacao.getReduzDifalBasePisCofins().equals("S"))
            difal = tributacao.getDifal();

        double fcp = 0.0;
        if (reduzfcp_basepiscofins)
            fcp = tributacao.getFcp();

        MyLog.d("getPrecoVendaSugerido | Tributação - retiraICMSVrPis: ?, isSuframa: ?, difal: ?, fcp: ?", retiraICSMSVrPis, isSuframa, difal, fcp);

        IpiPisCofinsMargem ipiPisCofinsMargem = TributacaoIpiRep.getInstance(sInstance.mContext).getIpiBasePisCofins(
                empresa,
                tipoPedido.getCodigo(),
                cliente,
                ncm,
                fidelidade,
                codigoProduto
        );

        // Without an IPI/PIS/COFINS row every rate is zero and every flag is "N", so those taxes
        // drop out of the sums.
        if (ipiPisCofinsMargem == null) ipiPisCofinsMargem = new IpiPisCofinsMargem(0.0,0.0,0.0,"N","N","N","N");

        boolean consideraIPI = false;
        boolean pessoaSomaIpiBaseICMS = ipiPisCofinsMargem.getPessoaSomaIpiBaseICMS().equals("S");
        boolean cfopSomaIpiBaseICMS = ipiPisCofinsMargem.getCfopSomaIpiBaseICMS().equals("S");

        double cofins = ipiPisCofinsMargem.getAliquotaCOFINS();
        boolean incluiipiBasecofins = ipiPisCofinsMargem.getIncluiIpiBaseCofins().equals("S");
        double ipi = ipiPisCofinsMargem.getAliquotaIPI();
        double somarIPI = ((fidelidade * ipiPisCofinsMargem.getAliquotaIPI()) / 100);
        boolean temIpi = ipiPisCofinsMargem.getAliquotaIPI() > 0;
        boolean ipiBasePis = ipiPisCofinsMargem.getIncluiipiBasePis().equals("S");
        // IPI enters the ICMS base only when its rate is positive and either flag is "S" or the
        // client type is "C" or "P".
        if ( (temIpi && cfopSomaIpiBaseICMS) ||
                (temIpi && pessoaSomaIpiBaseICMS) ||
                (temIpi && cliente.getTipoPessoa().equals("C")) ||
                (temIpi && cliente.getTipoPessoa().equals("P"))){
            consideraIPI = true;
        }
        double somarIR = 0.0;
        double somarCSLL = 0.0;
        // Presumed-profit IR: base percentage times the rate times the fidelidade share; for
        // example 8 × (15/100) × (100/100) = 1.2. A negative company rate is clamped to zero.
        somarIR = empresa.getLucroPresumidoIR() * (Math.max(empresa.getIr(), 0.0) / 100) * (mPedido.getFidelidade() / 100);
        somarCSLL = empresa.getLucroPresumidoCSLL() * (Math.max(empresa.getCsll(), 0.0) / 100) * (mPedido.getFidelidade() / 100);
        MyLog.d("getPrecoVendaSugerido | IPI/IR/CSLL - consideraIPI: ?, ipi: ?, somatoriaIPI: ?, cofins: ?, somatoriaIR: ?, somatoriaCSLL: ?",
                consideraIPI, ipi, somarIPI, cofins, somarIR, somarCSLL);

        double margemIdeal = 0.0;
        String codComissaoAtual = codigoComissao;
        double comissionamento = 0.0;

        // These flags mark when a zero ideal margin is deliberate; a zero without its flag is read
        // as "not set" and the other side's margin is used.
        boolean clienteIdealZeraESemMargem = cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0.0;
        boolean produtoIdealZeraESemContribuicaoIdeal = produto.isConsideraValorIdealContribuicaoZero() && percentualContribuicaoIdeal == 0.0;

        // First branch: the order header carries an ideal margin value, which overrides the item
        // contributions after scaling.
        if (mPedido.getValorMargemIdealCab() > 0) {
            double indiceAjusteOperacional = Param.getParam().getIndiceAjusteOperacional();
            double valorMargemIdeal = mPedido.getValorMargemIdealCab();

            if (indiceAjusteOperacional > 0) {
                // Applied only for a positive index, so a zero index never divides; for example 20
                // / 1.25 = 16.
                valorMargemIdeal = valorMargemIdeal / Param.getParam().getIndiceAjusteOperacional();
            }

            // Client ideal unset: the header margin is used but never below the product's minimum
            // contribution, and the caller's commission code stays.
            if (!clienteIdealZeraESemMargem && cliente.getMargemIdeal() == 0.0) {
                margemIdeal = Math.max(valorMargemIdeal, percentualContribuicaoMinima);
                codComissaoAtual = codigoComissao;
                MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab > 0 | Ramo: Cliente Ideal Zero | valorMargemIdeal: ?, contriMinima: ?, margemIdeal definida: ?, comissão: ?", valorMargemIdeal, percentualContribuicaoMinima, margemIdeal, codigoComissao);
            } else if (!produtoIdealZeraESemContribuicaoIdeal && percentualContribuicaoIdeal == 0.0) {
                margemIdeal = valorMargemIdeal < cliente.getMargemContribuicaoMinima()
                        ? cliente.getMargemContribuicaoMinima() : valorMargemIdeal;
                codComissaoAtual = cliente.getCodComissao();
                MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab > 0 | Ramo: Produto Ideal Zero | valorMargemIdeal: ?, margemContribuicaoMinima: ?, margemIdeal definida: ?, comissão: ?", valorMargemIdeal, cliente.getMargemContribuicaoMinima(), margemIdeal, codComissaoAtual);
            } else {
                // Math.min equals the product ideal on a tie too, so an equal value keeps the
                // product side and the caller's commission code.
                double minimo = Math.min(percentualContribuicaoIdeal, cliente.getMargemIdeal());
                if (minimo == percentualContribuicaoIdeal) {
                    margemIdeal = Math.max(valorMargemIdeal, percentualContribuicaoMinima);
                    codComissaoAtual = codigoComissao;
                    MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab > 0 | Ramo: Minimo é ContriIdeal | valorMargemIdeal: ?, contriMinima: ?, margemIdeal definida: ?, comissão: ?", valorMargemIdeal, percentualContribuicaoMinima, margemIdeal, codigoComissao);
                } else {
                    margemIdeal = valorMargemIdeal < cliente.getMargemContribuicaoMinima()
                            ? cliente.getMargemContribuicaoMinima() : valorMargemIdeal;
                    codComissaoAtual = cliente.getCodComissao();
                    MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab > 0 | Ramo: Minimo é MargemCliente | valorMargemIdeal: ?, margemContribuicaoMinima: ?, margemIdeal definida: ?, comissão: ?", valorMargemIdeal, cliente.getMargemContribuicaoMinima(), margemIdeal, codComissaoAtual);
                }
            }

            // Only a commission of type "M" uses the value computed from the header margin; other
            // types or a missing code contribute zero before the client's extra commission is
            // added.
            Comissao comissao = ComissaoRep.getInstance(sInstance.mContext).getById(codComissaoAtual);
            double comissaoCalculada = ComissaoRep.getInstance(sInstance.mContext)
                    .getComissionamento(mPedido.getValorMargemIdealCab(), margemIdeal, comissao);

            if (comissao != null && comissao.getTipoComissao().equals("M")) {
                comissionamento = comissaoCalculada;
            }
            comissionamento = comissionamento + cliente.getPercAdicionalComissao();

        } else if ((!cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0.0)
                || (!produto.isConsideraValorIdealContribuicaoZero() && percentualContribuicaoIdeal == 0.0)) {

            // No header margin and one side's ideal is unset: when the client's is unset the
            // product ideal is taken with the caller's code, otherwise the client's ideal and code
            // are taken.
            if (!cliente.isConsideraValorIdealZero() && cliente.getMargemIdeal() == 0.0) {
                codComissaoAtual = codigoComissao;
                margemIdeal = percentualContribuicaoIdeal;
                MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab <= 0 | Ramo: Cliente Ideal Zero ou Produto Ideal Zero (Cliente) | margemIdeal definida: ?, comissão: ?", margemIdeal, codigoComissao);
            } else {
                margemIdeal = cliente.getMargemIdeal();
                codComissaoAtual = cliente.getCodComissao();
                MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab <= 0 | Ramo: Cliente Ideal Zero ou Produto Ideal Zero (Produto) | margemIdeal definida: ?, comissão: ?", margemIdeal, codComissaoAtual);
            }

            // Here a type "M" commission adds its fixed percentage, not a value computed from the
            // margin.
            Comissao comissao = ComissaoRep.getInstance(sInstance.mContext).getById(codComissaoAtual);
            if (comissao != null && comissao.getTipoComissao().equals("M")) {
                comissionamento = comissao.getPercentualComissao();
            }
            comissionamento = comissionamento + cliente.getPercAdicionalComissao();

        } else {
            // Both ideals are set: the smaller wins, and on a tie the product side keeps the
            // caller's commission code.
            double minimo = Math.min(percentualContribuicaoIdeal, cliente.getMargemIdeal());
            if (minimo == percentualContribuicaoIdeal) {
                margemIdeal = percentualContribuicaoIdeal;
                MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab <= 0 | Ramo: Minimo é ContriIdeal | margemIdeal definida: ?, comissão: ?", margemIdeal, codigoComissao);
            } else {
                margemIdeal = cliente.getMargemIdeal();
                codComissaoAtual = cliente.getCodComissao();
                MyLog.d("getPrecoVendaSugerido | MargemIdeal Cab <= 0 | Ramo: Minimo é MargemCliente | margemIdeal definida: ?, comissão: ?", margemIdeal, codComissaoAtual);
            }

            Comissao comissao = ComissaoRep.getInstance(sInstance.mContext).getById(codComissaoAtual);
            if (comissao != null && comissao.getTipoComissao().equals("M")) {
                comissionamento = comissao.getPercentualComissao();
            }
            comissionamento = comissionamento + cliente.getPercAdicionalComissao();
        }

        // From here the chosen margin replaces the incoming ideal contribution in every later
        // formula.
        percentualContribuicaoIdeal = margemIdeal;

        MyLog.d("getPrecoVendaSugerido | MargemIdeal/Comissão final - margemIdeal: ?, comissionamento: ?", margemIdeal, comissionamento);

        // Cost for the first pass, adding index-1 freight times volume when per-volume freight is
        // used; for example cost 50, freight 2 per unit and volume 3 give 56.
        double valorCusto = MathUtil.Arre(custo + ((utilizaM3) ? (freteImpostos.get(1) * volume) : 0.0), 6);

        // ICMS charged on IPI, for example 18 × 10 / 100 = 1.8.
        double ipiSugerido = !consideraIPI ? 0.0 : (icms * ipi / 100);

        // ICMS share with IPI and percentage freight, scaled by fidelidade; for example 18 + 1.8 +
        // 5% freight × 18% (0.9) = 20.7 at fidelidade 100. Freight is left out for freight type 3
        // or per-volume freight.
        double somatoriaICMSm3 = (icms + ipiSugerido +
                ((cliente.getTipoCalculoFrete() == 3 || utilizaM3) ? 0.0 : (freteImpostos.get(0) * icms / 100)))
                * fidelidade / 100;

        double pis = ipiPisCofinsMargem.getAliquotaPIS();
        double somatoriaPisFrete = 0.0;
        if (pis > 0) {
            // PIS grows with IPI and percentage freight, loses the ICMS share when its flag says
            // so (the division by fidelidade undoes the earlier scaling), and is then reduced by
            // DIFAL plus FCP.
            somatoriaPisFrete = (  (pis)
                             +  (ipiBasePis && consideraIPI ? (ipiPisCofinsMargem.getAliquotaIPI() * pis / 100) : 0.0)
                             +  (cliente.getTipoCalculoFrete() == 3 || utilizaM3 ? 0.0 : (freteImpostos.get(0) * pis / 100))
                             -  (retiraICSMSVrPis ? ((somatoriaICMSm3 / fidelidade) * 100 * pis / 100) : 0.0))
                    * fidelidade / 100
                    * (100 - (difal + fcp)) / 100;
        }

        double somatoriaCofinsM3 = 0.0;
        if (cofins > 0) {
            // Same shape as the PIS sum, using the COFINS rate and the COFINS IPI flag.
            somatoriaCofinsM3 = (  (cofins)
                                + (incluiipiBasecofins && consideraIPI ? (cofins * ipi / 100) : 0.0)
                                + (cliente.getTipoCalculoFrete() == 3 || utilizaM3 ? 0.0 : (freteImpostos.get(0) * cofins / 100))
                                - (retiraICSMSVrPis ? ((somatoriaICMSm3 / fidelidade) * 100 * cofins / 100) : 0.0))
                    * fidelidade / 100
                    * (100 - (difal + fcp)) / 100;
        }

        double desconto = cliente.getDesconto();

        // Contract discount plus its IPI share unless the contract base is "C", where it stays the
        // plain discount; for example 3 × (1 + 10/100 × 100/100) = 3.3.
        double contratoCliente = desconto * (1+ (cliente.getBaseCalculoContrato().equals("C") ? 0.0 :
                                                 ((ipiPisCofinsMargem.getAliquotaIPI() > 0 ? ipiPisCofinsMargem.getAliquotaIPI() : 0) + 0.0) / 100) * fidelidade / 100);


        // Royalties are charged net of ICMS, PIS and COFINS; for example 2% royalties with 28% in
        // taxes add 1.44.
        double despesaOperacional2 = percCustoOperacional + (produto.getRoyalties() * (100 - (icms + pis + cofins)) / 100);

        // Operating expense is cut by the ICMS share for type "F" clients and by the contract
        // discount for contract type "A" with base "C".
        double despesaOperacRed = despesaOperacional2 *
                (100 - ((isSuframa ? somatoriaICMSm3 : 0.0) +
                        (cliente.getTipoDescontroContrato().equals("A")
                                && (cliente.getBaseCalculoContrato().equals("C")) ? contratoCliente : 0.0)))
                / 100;

        // Commission is paid on the price net of the helper's deductions; for example 5%
        // commission with 20 points deducted gives 4.
        double comissionamentoRed = (100 - getComissionReductionPercentage(cliente, contratoCliente,
                isSuframa ? somatoriaICMSm3 : 0.0)) * comissionamento / 100;

        // Margin grossed up so it survives IR and CSLL; for example 10 / (1 - 2.88/100) ≈ 10.296.
        double margemIdolSomantoriaIR = percentualContribuicaoIdeal / (1 - (somarIR + somarCSLL) / 100);

        // First-pass sum of percentages; commission is divided by (100 + percentage freight)/100,
        // and base "C" adds the plain client discount.
        double partial = MathUtil.Arre(somatoriaICMSm3 + somatoriaPisFrete + somatoriaCofinsM3 + margemIdolSomantoriaIR + despesaOperacRed
                + (cliente.getBaseCalculoContrato().equals("C") ? cliente.getDesconto() : 0.0)
                + (comissionamentoRed / (((!utilizaM3 ? freteImpostos.get(0) : 0.0) + 100) / 100)),  6);
        // First-pass divisor; cost divided by it gives the estimated price used only to convert
        // per-volume freight into a percentage.
        double divisorFrete = MathUtil.Arre((100 - partial) / 100, 6);

        MyLog.d("getPrecoVendaSugerido | Cálculos Intermediários - valorCusto: ?, somatoriaICMSm3: ?, somatoriaPisFrete: ?, somatoriaCofinsm3: ?, contratoClienteAjustado: ?, despesaOperacRed: ?, comissionamentoRed: ?, divisorFrete: ?",
                valorCusto, somatoriaICMSm3, somatoriaPisFrete, somatoriaCofinsM3, contratoCliente, despesaOperacRed, comissionamentoRed, divisorFrete);

        double freteConverte;
        double icmNovo;
        // Freight is folded into the taxes only when not shown separately: the percentage at index
        // 0 if it is larger, otherwise index-1 freight times volume over the estimated price; for
        // example 10 over 200 gives 5.
        if (!freteDestacado) {
            freteConverte = freteImpostos.get(0) > freteImpostos.get(1) ? freteImpostos.get(0) : (MathUtil.Arre(freteImpostos.get(1) * volume, 2) / (valorCusto / divisorFrete)) * 100;
        } else {
            freteConverte = 0.0;
        }

        freteConverte = MathUtil.Arre(freteConverte, 2);

        ipiSugerido = !consideraIPI ? 0.0 : (icms * ipi / 100);
        // ICMS rate including the freight share and ICMS on IPI; for example 18 × 5/100 + 18 + 1.8
        // = 20.7.
        icmNovo = (icms * freteConverte / 100) + icms + ipiSugerido;

        double freteConvertido;
        // Separately shown freight as a percentage: index 0 net of ICMS for type "F" clients, or
        // per-volume freight over the first-pass estimated price.
        if (freteDestacado) {
            freteConvertido = !utilizaM3 ? (fretes.get(0) * (100 - (isSuframa ? icmNovo : 0.0)) / 100)
                    : MathUtil.Arre(fretes.get(1) * volume, 6) / (valorCusto / divisorFrete) * 100;
        } else {
            freteConvertido = 0.0;
        }

        freteConvertido = MathUtil.Arre(freteConvertido, 2);

        double pisFrete = 0.0;
        // PIS grown by freight, less the ICMS share when removed from the base, reduced by DIFAL
        // plus FCP, plus the IPI part; for example 1.65 - 1.65 × 18/100 = 1.353, then less 2%
        // gives 1.32594. Each step is rounded to 6 decimals.
        if (pis > 0) {
            pisFrete = pis + (pis * freteConverte / 100);
            pisFrete = MathUtil.Arre(pisFrete, 6);
            pisFrete = MathUtil.Arre(pisFrete - (retiraICSMSVrPis ? (pis * icmNovo / 100) : 0.0), 6);
            pisFrete = MathUtil.Arre(pisFrete - (((difal + fcp) * pisFrete) / 100), 6) + (ipiBasePis && consideraIPI ? (pis * ipi / 100) : 0.0);

            pisFrete = (MathUtil.Arre(pisFrete, 6));
        }

        double cofinsFrete = 0;
        // Same steps as PIS, with the COFINS rate and the COFINS IPI flag.
        if (cofins > 0) {
            cofinsFrete = cofins + ((cofins * freteConverte) / 100);
            cofinsFrete = MathUtil.Arre(cofinsFrete, 6);

            cofinsFrete = MathUtil.Arre(cofinsFrete - ((retiraICSMSVrPis ? ((cofins * icmNovo) / 100) : 0)), 6);
            cofinsFrete = MathUtil.Arre(cofinsFrete - (((difal + fcp) * cofinsFrete) / 100), 6) + ((incluiipiBasecofins && consideraIPI ? (cofins * ipi / 100) : 0));

            cofinsFrete = MathUtil.Arre(cofinsFrete, 6);
        }
        double desconto2 = cliente.getDesconto();
        // Recomputed from the price-side freight list, so when it holds zeros the cost is the
        // plain input cost.
        valorCusto = MathUtil.Arre(custo + ((utilizaM3) ? (fretes.get(1) * volume) : 0.0), 6);
        // Taxes scaled by fidelidade plus the grossed-up margin; reused unchanged by the base "F"
        // pass.
        double somatoriaImpostosMargem = (icmNovo + pisFrete + cofinsFrete) * fidelidade / 100 + margemIdolSomantoriaIR;
        // Second-pass sum: commission is applied over 100 minus freight, the ICMS share for type
        // "F" clients and the contract discount when it reduces commission; contract discount is
        // added unless the base is "F".
        partial = MathUtil.Arre(somatoriaImpostosMargem
                + (freteDestacado && !utilizaM3 ? freteConvertido : 0.0)
                + despesaOperacRed
                + (100 - ((mPedido.getTipoCalculoFrete() != 3 && !mPedido.isSomaFrete() ? 0.0 : freteConvertido)
                + (isSuframa ? (icmNovo) : 0.0)
                + ((cliente.getTipoDescontroContrato().equals("A") && cliente.getDescontaComissao().equals("S")) &&
                !(cliente.getBaseCalculoContrato().equals("F"))
                ? contratoCliente : 0.0)))
                * comissionamento / 100
                + ((!cliente.getBaseCalculoContrato().equals("F"))
                ? contratoCliente : 0.0), 6);
        // The price is positive only while the sum stays below 100; for example a sum of 40 gives
        // 0.6.
        double divisor = MathUtil.Arre((100 - partial) / 100, 6);

        // Per-volume freight shown separately is priced inside the cost; otherwise the plain cost
        // is divided, for example 60 / 0.6 = 100.
        double precoDinamico = MathUtil.Arre((freteDestacado && utilizaM3) ? valorCusto / divisor : custo / divisor, 6);

        MyLog.d("getPrecoVendaSugerido | Sugestão Inicial - divisor: ?, precoSugerido: ?, somatoriaPercentuais: ?",
                divisor, precoDinamico, partial);

        // Contract base "F" needs ST and FCP, which the repository computes from the price just
        // found, so one more pass recomputes the price with them.
        if (cliente.getBaseCalculoContrato().equals("F")) {
            Pair<Double,Double> valor = TributacaoRep.getInstance(sInstance.mContext).getValorStFcpPrecoDinamico(empresa, tipoPedido.getCodigo(), cliente, produto, 100.0, precoDinamico, consideraIPI);
            double total = valor.first + valor.second;
            // ST plus FCP as a percentage of the estimated price; for example 12 on a price of 100
            // gives 12.
            double totalST = (total / precoDinamico) * 100.0;
            // Discount grossed by IPI and ST; for example 3 × (1 + (10 + 12) × 1 / 100) = 3.66 at
            // fidelidade 100.
            desconto = desconto * (1 + ((ipiPisCofinsMargem.getAliquotaIPI() > 0 ? ipiPisCofinsMargem.getAliquotaIPI() : 0) + totalST) * (fidelidade / 100.0) / 100.0 );
            despesaOperacRed = despesaOperacional2 *
                    (100 - ((isSuframa ? somatoriaICMSm3 : 0.0) + ((cliente.getTipoDescontroContrato().equals("A") ) ? desconto : 0.0)))
                    / 100;

            // Here the grossed discount is always added, and reduces commission only when the
            // client's flag is "S".
            partial = MathUtil.Arre(somatoriaImpostosMargem
                            + (freteDestacado && !utilizaM3 ? freteConvertido : 0.0)
                            + (despesaOperacRed)
                            + (comissionamento * (100 - (((cliente.getTipoCalculoFrete() != 3 && !mPedido.isSomaFrete()) ? 0.0 : freteConvertido)
                    + (isSuframa ? icmNovo : 0.0)
                    + (cliente.getDescontaComissao().equals("S") ? desconto : 0.0))) / 100.0)
                            + desconto,
                    6
            );

            divisor = MathUtil.Arre((100 - partial) / 100, 6);
            precoDinamico = MathUtil.Arre((freteDestacado && utilizaM3 ? valorCusto / divisor : custo / divisor), 6);
            MyLog.d("getPrecoVendaSugerido | BaseCalculoContrato 'F' - valorFcpST: ?, contratoClienteAjustado: ?, despesaOperacRed: ?, somatoriaPercentuais: ?, divisor: ?, precoSugerido: ?",
                    (valor.first + ", " + valor.second), desconto, despesaOperacRed, partial, divisor, precoDinamico);
        }

        MyLog.i("getPrecoVendaSugerido | Fim - precoSugerido final: ?", precoDinamico);

        precoDinamico = MathUtil.Arre(precoDinamico, 6);

        return precoDinamico;
    }

    /**
     * Percentage points removed from the commission base: the ICMS share passed in, plus the
     * contract discount when the base is "C" and the client either deducts commission or has
     * contract type "A". Comparing literal first means null flags count as not set.
     */
    private static double getComissionReductionPercentage(Cliente client, double contratoCliente, double icms) {
        boolean descontaComissao = "S".equals(client.getDescontaComissao());
        boolean tipoDescontrolContrato = "A".equals(client.getTipoDescontroContrato());
        boolean baseCalculoContrato = "C".equals(client.getBaseCalculoContrato());

        double contratoClienteComissao = (descontaComissao || tipoDescontrolContrato) && baseCalculoContrato ? contratoCliente : 0d;

        return icms + contratoClienteComissao;
    }


    /**
     * Synchronized so concurrent first calls create one instance; the application context is kept
     * to avoid holding a shorter-lived context.
     */
    public static synchronized FormaPrecoVendaService getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FormaPrecoVendaService(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Requests dependency injection from the application component, so the application object must
     * exist before the first getInstance call.
     */
    private FormaPrecoVendaService(Context context) {
        mContext = context;
        GuaApp.getInstance().getAppComponent().inject(this);
    }

}
