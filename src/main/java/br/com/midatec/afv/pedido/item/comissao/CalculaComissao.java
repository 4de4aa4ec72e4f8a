/*
 * Computes the commission on one order item and writes the base, value, percentage and flags onto
 * the ItemPedido. A Comissao rule is looked up in the order's rule map, either by a key chosen
 * from the client's and product's ideal margins or by the item's commission code, with a lookup by
 * that code as fallback. Margin rules place the margin percentage from MargemService into a band.
 * Other rules place the variation of the sale value against the list value into a discount or
 * increase band. The band percentage is interpolated, the package percentage is added, and the
 * result is applied to a base chosen by a base code.
 */
package br.com.midatec.afv.pedido.item.comissao;

import android.content.Context;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ComissaoAcrescimoDesconto;
import br.com.midatec.afv.dados.IFrete;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Tributacao;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.afv.pedido.MargemService;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.persistence.ComissaoRep;
import br.com.midatec.afv.persistence.FreteRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.afv.persistence.TributacaoMargemRep;
import br.com.midatec.util.MathUtil;
import br.com.midatec.util.StringUtils;

import java.util.HashMap;

public class CalculaComissao implements AplicaComissao {

    @Override
    public void aplicar(ItemPedido itemPedido, Comissao comissao, double fatorDescontoPromocional, Pedido pedido, int casasDecimais, Context context) {
        Param param = Param.getParam();
        // Every later step, including each write to the item, runs only when margin calculation is
        // on; otherwise the item keeps its commission fields.
        if (param.isCalculaMargem()) {
            double percentualFrete = pedido.getPercentualFrete();
            double metroCubico = pedido.getVrMetroCubicoFrete();
            boolean freteEmbute = pedido.getTipoCalculoFrete() == IFrete.TIPOFRETE_EMBUTE;
            // The freight base, freight percentage and cubic-metre rate are used only by the
            // non-margin path with base code 1.
            double valorBaseFrete = FreteRep.getInstance(GuaApp.getInstance()).getValorBaseFrete(pedido, itemPedido, pedido.getTipoBaseFrete());

            Cliente cliente = pedido.getCliente();
            TipoPedido tipoPedido = pedido.getTipoPedido();
            HashMap<String, Comissao> comissoes = ComissaoRep.getInstance(context).getComissaoPedido(pedido);
            double percentualComissaoItem = 0D;
            double margemIdealClienteFinal = cliente != null ? cliente.getMargemIdeal() : 0D;
            ProdutoRep produtoRep = ProdutoRep.sInstance;
            Produto produto = produtoRep.getProduto(itemPedido.getCodigoProduto(), pedido.getEmpresa().getCodigo());
            double margemIdealProduto = produto != null ? produto.getContribuicaoIdeal() : 0D;
            String chaveComissao;
            // The key is chosen from the ideal margins. When they are equal, the client's code
            // wins and the product's is the fallback; when the client's is lower, only the
            // client's code counts; when it is higher, only the product's. For example, client 20
            // and product 25 takes the client's code, and a missing code leaves an empty key.
            if (margemIdealClienteFinal == margemIdealProduto) {
                if (cliente != null && !StringUtils.isNullOrEmpty(cliente.getCodComissao()))
                    chaveComissao = cliente.getCodComissao();
                else if (produto != null && !StringUtils.isNullOrEmpty(produto.getCodComissao()))
                    chaveComissao = produto.getCodComissao();
                else
                    chaveComissao = "";
            } else if (margemIdealClienteFinal < margemIdealProduto) {
                if (cliente != null && !StringUtils.isNullOrEmpty(cliente.getCodComissao()))
                    chaveComissao = cliente.getCodComissao();
                else
                    chaveComissao = "";
            } else {
                if (produto != null && !StringUtils.isNullOrEmpty(produto.getCodComissao()))
                    chaveComissao = produto.getCodComissao();
                else
                    chaveComissao = "";
            }

            // Manual freight is spread evenly over the order's item count, so 30 over 3 items
            // gives 10; non-manual or zero freight gives 0. Only base code 8 uses this share.
            double freteRateado = pedido.isFreteManual() ? pedido.getFreteValor() == 0 ? 0 : pedido.getFreteValor() / (pedido.getQuantidadeItens()) : 0;


            Comissao comissaoMargem = new Comissao();
            // Order types without a price table use the margin-chosen key; the others use the
            // item's own commission code.
            if (!tipoPedido.utilizaTabelaPreco()) {
                comissaoMargem = comissoes.get(chaveComissao);
            } else {
                comissaoMargem = comissoes.get(itemPedido.getCodigoComissao());
            }
            // If the map has no entry for the key, the rule is loaded by the item's commission
            // code; if that also yields null, the item is left untouched.
            if (comissaoMargem == null)
                comissaoMargem = ComissaoRep.getInstance(context).getById(itemPedido.getCodigoComissao());


            if (comissaoMargem != null) {
                if (comissaoMargem.isMargem()) {
                    // Without a product no margin can be computed, so this path writes nothing.
                    if (produto != null) {
                        TributacaoMargemRep tributacaoRepository = TributacaoMargemRep.getInstance(context);
                        Tributacao tributacaoMargem = tributacaoRepository.getTributacaoMargem(pedido.getEmpresa(), pedido.getTipoPedido().getCodigo(), pedido.getCliente(), produto, pedido.getFidelidade());
                        Margem margem = MargemService.getInstance(context).getMargem(itemPedido.getQuantidadeVendida(), itemPedido.getValorVenda(), itemPedido.getValorIPI(), itemPedido.getValorST() + itemPedido.getValorFCP(), produto, itemPedido.getEmbalagem(), pedido, 0d, tributacaoMargem, casasDecimais, comissaoMargem, itemPedido);
                        // Results are stored only when the rule has a positive percentage;
                        // otherwise the item keeps its previous values.
                        if (comissaoMargem.getPercentualComissao() > 0) {
                            percentualComissaoItem = comissaoMargem.getPercentualComissao();
                            // The charged price leaves out return times markup (passed through
                            // MathUtil.Arre with casasDecimais) before it is scaled by quantity.
                            double valorVendaCobrado = itemPedido.getValorVenda() - MathUtil.Arre(itemPedido.getRetorno() * itemPedido.getRetornoMarkup(), casasDecimais);
                            double valorVenda = valorVendaCobrado * itemPedido.getQuantidadeVendida();
                            // Here the client discount is taken when the client discounts
                            // commission or has contract type A; the non-margin path checks only
                            // the first condition.
                            if (cliente != null && (cliente.isDescontaComissao() || cliente.getTipoDescontroContrato().equals("A")))
                                valorVenda = valorVenda - ((cliente.getDesconto() * valorVenda) / 100);
                            double valorOriginal = itemPedido.getValorOriginal() * itemPedido.getQuantidadeVendida();
                            double valorTabela = itemPedido.getValorTabela() * itemPedido.getQuantidadeVendida();
                            double valorPromocional = itemPedido.getFatorDescontoPromocional() * valorOriginal;
                            double valorBaseComissao = 0d;
                            double percentualComissao = 0d;
                            Double percentualMargem = margem.getPercentual();
                            ComissaoAcrescimoDesconto cd = comissaoMargem.getComissaoMargemFaixa(percentualMargem);
                            if (cd == null) {
                                percentualComissao = 0d;
                            } else {
                                // Interpolates linearly inside the margin band. A band from 10 to
                                // 20 with percentages 1 to 3 and a margin of 15 gives 1 + 0.5 × 2
                                // = 2. A zero-width band gives a factor of 0, so its initial
                                // percentage is used.
                                double divisor = cd.getFaixaFinal() - cd.getFaixaInicial();
                                double fatorFaixa = percentualMargem - cd.getFaixaInicial();
                                double percentualFatorFaixa = divisor > 0 ? fatorFaixa / divisor : divisor;
                                double percentualDivisor = cd.getPercentualFinal() - cd.getPercentualInicial();
                                double percentualAcrescimo = percentualFatorFaixa * percentualDivisor;
                                percentualComissao = cd.getPercentualInicial() + percentualAcrescimo;

                            }
                            // The rule's own base code overrides the global parameter unless it is
                            // 0.
                            int baseComissao = comissaoMargem.getLocalBaseComissao() == 0 ? param.getBaseComissao() : comissaoMargem.getLocalBaseComissao();
                            switch (baseComissao) {
                                // Case 1 reads the client without a null check, so this base needs
                                // an order with a client.
                                case 1:
                                    // The discount already taken above is not taken again.
                                    valorBaseComissao = cliente.isDescontaComissao() || cliente.getTipoDescontroContrato().equals("A") ? valorVenda : valorVenda - ((cliente.getDesconto() * valorVenda) / 100);
                                    // In this path every base is net of the item's freight, except
                                    // code 8 with freight not embedded.
                                    valorBaseComissao -= itemPedido.getFrete();
                                    break;
                                case 2:
                                    valorBaseComissao = valorOriginal - itemPedido.getFrete();
                                    break;
                                case 3:
                                    valorBaseComissao = valorTabela - itemPedido.getFrete();
                                    break;
                                case 6:
                                    valorBaseComissao = valorPromocional - itemPedido.getFrete();
                                    break;
                                case 7:
                                    valorBaseComissao = (itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida()) - itemPedido.getFrete();
                                    break;
                                case 8:
                                    valorBaseComissao = itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida();
                                    // Case 8 grosses the sale up by IPI, ST and FCP. Freight not
                                    // embedded in the price is added, as the manual share or the
                                    // item's own freight, and embedded freight is subtracted.
                                    valorBaseComissao += itemPedido.getValorIPI() + itemPedido.getValorST() + itemPedido.getValorFCP();
                                    if (!pedido.isFreteEmbute()) {
                                        if (pedido.isFreteManual()) {
                                            valorBaseComissao += freteRateado;
                                        } else {
                                            valorBaseComissao += itemPedido.getFrete();
                                        }
                                    } else {
                                        valorBaseComissao -= itemPedido.getFrete();
                                    }
                                    break;
                                // Any other code gives a base of 0, and so a commission of 0.
                                default:
                                    valorBaseComissao = 0D;
                                    break;
                            }
                            // The package's percentage is added after the band; for example, band
                            // 2 plus package 0.5 on a base of 1000 gives 25.
                            percentualComissao += itemPedido.getEmbalagem() != null ? itemPedido.getEmbalagem().getPercentualComissao() : 0D;
                            double valorComissao = percentualComissao * valorBaseComissao / 100;

                            // The item is locked only when a band was found and that band blocks.
                            itemPedido.setComissaoBloqueado(cd != null && cd.bloqueia());
                            itemPedido.setValorBaseComissao(valorBaseComissao);
                            itemPedido.setValorComissao(valorComissao);
                            itemPedido.setPercentualComissao(percentualComissao);
                            itemPedido.setComissaoUltimaLinha(comissaoMargem.getFlexivelUltimaLinha());
                            itemPedido.setUtilizaVerba(comissaoMargem.isVerba() ? "S" : "N");
                        }
                    }

                } else {
                    // Non-margin rules start from the same charged value as the margin path.
                    double valorVendaCobrado = itemPedido.getValorVenda() - MathUtil.Arre(itemPedido.getRetorno() * itemPedido.getRetornoMarkup(), casasDecimais);
                    double valorVenda = valorVendaCobrado * itemPedido.getQuantidadeVendida();
                    if (cliente != null && cliente.isDescontaComissao())
                        valorVenda = valorVenda - ((cliente.getDesconto() * valorVenda) / 100);
                    double valorOriginal = itemPedido.getValorOriginal() * itemPedido.getQuantidadeVendida();
                    double valorTabela = itemPedido.getValorTabela() * itemPedido.getQuantidadeVendida();
                    double valorPromocional = itemPedido.getFatorDescontoPromocional() * valorOriginal;

                    double valorBaseComissao = 0d;
                    int baseComissao = comissaoMargem.getLocalBaseComissao() == 0 ? param.getBaseComissao() : comissaoMargem.getLocalBaseComissao();
                    // Unlike the margin path, these bases are not reduced by freight, and a code
                    // not listed leaves the base at 0.
                    switch (baseComissao) {
                        case 1:
                            // Case 1 subtracts the client discount only when it was not already
                            // taken above, so it is applied once at most; with no client the sale
                            // value is used as it is.
                            valorBaseComissao = cliente == null || cliente.isDescontaComissao() ? valorVenda : valorVenda - ((cliente.getDesconto() * valorVenda) / 100);
                            break;
                        case 2:
                            valorBaseComissao = valorOriginal;
                            break;
                        case 3:
                            valorBaseComissao = valorTabela;
                            break;
                        case 6:
                            valorBaseComissao = valorPromocional;
                            break;
                        case 7:
                            double valorVendaItem = itemPedido.getValorVenda();
                            valorBaseComissao = valorVendaItem * itemPedido.getQuantidadeVendida();
                            break;
                        case 8:
                            valorBaseComissao = itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida();
                            valorBaseComissao += itemPedido.getValorIPI() + itemPedido.getValorST() + itemPedido.getValorFCP();
                            // Case 8 adds freight that is not embedded; embedded freight causes no
                            // adjustment here, unlike the margin path.
                            if (!pedido.isFreteEmbute()) {
                                if (pedido.isFreteManual()) {
                                    valorBaseComissao += freteRateado;
                                } else {
                                    valorBaseComissao += itemPedido.getFrete();
                                }
                            }

                            break;
                    }

                    // Variation of the sale against the list value, in percent: 95 against 100
                    // gives 0.95 × 100 - 100 = -5, which then goes through MathUtil.Arre with 2. A
                    // list value of 0 yields Infinity or NaN.
                    double percentualVariacao = valorVenda / valorOriginal;
                    percentualVariacao = (percentualVariacao * 100) - 100;
                    percentualVariacao = MathUtil.Arre(percentualVariacao, 2);

                    if (comissaoMargem.getPercentualComissao() > 0) {
                        percentualComissaoItem = comissaoMargem.getPercentualComissao();

                        double percentualComissao = 0d;
                        double valorComissao = 0d;
                        ComissaoAcrescimoDesconto cd = null;
                        // Verba rules skip the bands, and the rule's percentage plus the package's
                        // is applied straight to the base.
                        if (comissaoMargem.isVerba()) {
                            percentualComissao = percentualComissaoItem + (itemPedido.getEmbalagem() != null ? itemPedido.getEmbalagem().getPercentualComissao() : 0D);
                            valorComissao = percentualComissao * valorBaseComissao / 100;
                        } else {
                            // A zero or negative variation selects a discount band (D) by its
                            // magnitude, and finding no band gives 0%. With a band from 0 to 10,
                            // percentages 5 to 3 and a variation of -5, the factor 0.5 times -2
                            // gives 4%, cut to 2 decimals by MathUtil.truncate.
                            if (percentualVariacao <= 0) {
                                cd = comissaoMargem.getComissaoAcrescimoDescontoEntreFaixa("D", percentualVariacao * -1);
                                if (cd == null) {
                                    percentualComissao = 0d;
                                } else {
                                    double divisor = cd.getFaixaFinal() - cd.getFaixaInicial();
                                    double fatorFaixa = percentualVariacao * -1 - cd.getFaixaInicial();
                                    double percentualFatorFaixa = divisor > 0 ? fatorFaixa / divisor : divisor;
                                    double percentualDivisor = cd.getPercentualFinal() - cd.getPercentualInicial();
                                    double percentualAcrescimo = percentualFatorFaixa * percentualDivisor;
                                    percentualComissao = MathUtil.truncate(cd.getPercentualInicial() + percentualAcrescimo, 2);
                                }
                            } else {
                                // A positive variation selects an increase band (A). When none
                                // matches, the final percentage of the band returned by
                                // getComissaoAcrescimoDescontoMaxima for A is used, so that call
                                // must not return null.
                                cd = comissaoMargem.getComissaoAcrescimoDescontoEntreFaixa("A", percentualVariacao);
                                if (cd == null) {
                                    cd = comissaoMargem.getComissaoAcrescimoDescontoMaxima("A");
                                    percentualComissao = cd.getPercentualFinal();
                                } else {
                                    double divisor = cd.getFaixaFinal() - cd.getFaixaInicial();
                                    double fatorFaixa = percentualVariacao - cd.getFaixaInicial();
                                    double percentualFatorFaixa = divisor > 0 ? fatorFaixa / divisor : divisor;
                                    double percentualDivisor = cd.getPercentualFinal() - cd.getPercentualInicial();
                                    double percentualAcrescimo = percentualFatorFaixa * percentualDivisor;
                                    percentualComissao = cd.getPercentualInicial() + percentualAcrescimo;
                                }
                            }

                            baseComissao = comissaoMargem.getLocalBaseComissao() == 0 ? param.getBaseComissao() : comissaoMargem.getLocalBaseComissao();
                            // For base 1 the base is made net of freight. With a cubic-metre rate,
                            // rate × volume / quantity is subtracted when freight is embedded.
                            if (baseComissao == 1) {
                                if (metroCubico > 0) {
                                    valorBaseFrete = metroCubico * itemPedido.getVolume() / itemPedido.getQuantidadeVendida();
                                    if (freteEmbute) {
                                        valorBaseComissao = MathUtil.Arre(valorBaseComissao - valorBaseFrete, casasDecimais);
                                    }
                                } else if (freteEmbute) {
                                    // Without that rate, embedded percentage freight is divided
                                    // out: 5% on a freight base of 1 turns 105 into 105 / 1.05 =
                                    // 100.
                                    valorBaseComissao = valorBaseComissao / ((percentualFrete / 100) * valorBaseFrete + 1);
                                    valorBaseComissao = MathUtil.Arre(valorBaseComissao, casasDecimais);
                                }
                            }
                            // As in the margin path, the package percentage is added after the
                            // band.
                            percentualComissao += itemPedido.getEmbalagem() != null ? itemPedido.getEmbalagem().getPercentualComissao() : 0D;
                            valorComissao = percentualComissao * valorBaseComissao / 100;

                        }

                        if (!tipoPedido.utilizaTabelaPreco() || !comissaoMargem.isMargem()) { // valida se utiliza tabela e se é calculo por margem
                            // Flexible rules keep whatever lock flag the item already had.
                            if (!comissaoMargem.isFlexivel())
                                itemPedido.setComissaoBloqueado(cd != null && cd.bloqueia());
                            itemPedido.setValorBaseComissao(valorBaseComissao);
                            itemPedido.setValorComissao(valorComissao);
                            itemPedido.setPercentualComissao(percentualComissao);
                            itemPedido.setComissaoUltimaLinha(comissaoMargem.getFlexivelUltimaLinha());
                            itemPedido.setUtilizaVerba(comissaoMargem.isVerba() ? "S" : "N");
                        }
                    }
                }
            }
        }
    }
}
