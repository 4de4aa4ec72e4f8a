/*
 * Declares the setters a summary screen implements so that order totals, discounts, commissions,
 * margins, weights, installments, price tables and budget balances can be pushed into it. Almost
 * every value arrives as a String, so formatting happens before the call and the implementer only
 * displays the text. The show methods take flags that switch sections on or off, and
 * highlightsColorLineGroups asks the view to color its line groups.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.afv.pedidomultiloja.BaseSummaryInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds these members to those inherited from BaseSummaryInterface, so an implementer must provide
 * both sets.
 */
public interface SummaryInterface extends BaseSummaryInterface{

    void setBonificacaoMargem(String bonificacaoMargem);

    void setCSLLMargem(String cSLLMargem);

    void setComissaoMargem(String comissaoMargem);

    void setCustoTotalMargem(String custoTotalMargem);

    void setDescontoAcumulado(String descontoAcumulado);

    void setDescontoCliente(String descontoCliente);

    void setDescontoCondicaoPagamento(String descontoCondicaoPagamento);

    void setDescontoFaixaValor(String descontoFaixaValor);

    void setDescontoFidelidade(String descontoFidelidade);

    void setDescontoFiscal(String descontoFiscal);

    void setDescontoFormaPagamento(String descontoFormaPagamento);

    void setDescontoMargem(String descontoMargem);

    void setDescontoPorcentagem(String descontoPorcentagem);

    /**
     * Receives the installment list itself rather than text, so the view decides how each Parcela
     * is rendered.
     */
    void setDesdobramentos(List<Parcela> desdobramentos);

    void setDespesasOperacionaisMargem(String despesasOperacionaisMargem);

    void setFreteMargem(String freteMargem);

    void setIRMargem(String iRMargem);

    void setImpostosMargem(String impostosMargem);

    void setLucroBrutoMargem(String lucroBrutoMargem);

    void setLucroLiquidoMargem(String lucroLiquidoMargem);

    void setLucroOperacionalMargem(String lucroOperacionalMargem);

    void setMargemContribuicao(String margemContribuicao);

    /**
     * Takes the Margem.STATUS value rather than text, leaving it to the view to map each status to
     * a presentation.
     */
    void setMargemStatus(Margem.STATUS status);

    void setMetrosCubicos(String metrosCubicos);

    /**
     * One of the few numeric setters; the count is passed as an int and formatted by the
     * implementer.
     */
    void setNumeroParcelas(int numeroParcelas);

    void setPedidoMix(String pedidoMix);

    void setPedidoMixComImpostos(String pedidoMixComImpostos);

    void setPercMargem(String percMargem);

    void setPercentualClienteComissao(String percentualClienteComissao);

    void setPercentualComissao(String percentualComissao);

    void setPercentualDesconto(String percentualDesconto);

    void setPercentualDescontoCliente( String percentualDescontoCliente);

    void setPercentualDescontoConcebido( String percentualDescontoConcebido);

    void setPercentualFreteTotal(String percentualFreteTotal);

    void setPercentualMargem(String percentualMargem);

    /**
     * Separate from setPercentualMargem, so the percentage can be hidden while its value is still
     * set.
     */
    void setPercentualMargemVisibility( boolean visibility );

    void setPesoLiquido(String pesoLiquido);

    void setPesoTotal(String pesoTotal);

    void setPrecoBrutoVendaMargem(String precoBrutoVendaMargem);

    void setPrecoVendaMargem(String precoVendaMargem);

    void setQuantidadeItens(String qtdItens);

    void setQuantidadePecas(String qtdPecas);

    void setQuantidadeVolumes(String qtdVolumes);

    void setRetornoCobrado(String retornoCobrado);

    void setRetornoPago(String retornoPago);

    void setStatusComissaoAviso(boolean verificaStatusComissao);

    /**
     * Takes TabelaPrecos objects, not text; setValoresTabelasPreco and setValidaMinimoTabelasPreco
     * take values and a validity flag related to price tables.
     */
    void setTabelasPreco(List<TabelaPrecos> tabelas);

    /**
     * Per-stock totals arrive as EstoqueEmpresaFuturoResumo objects for the view to lay out.
     */
    void setTotaisPorEstoque(List<EstoqueEmpresaFuturoResumo> totais);

    void setTotalAsMais(String totalAsMais);

    void setValidaMinimoTabelasPreco(boolean valido);

    void setValorBaseComissao(String valorBaseComissao);

    void setValorBruto(String valorBruto);

    void setValorComissao(String aValueOf);

    void setValorDesconto(String descontos);

    void setValorDescontoFinanceiro(String descontoFinanceiro);

    void setValorDescontoSuframa(String descontoSuframa);

    void setValorFCP(String valorFCP);

    void setValorFrete(String freteTotal);

    void setValorIpi(String ipi);

    void setValorLiquido(String valorLiquido);

    void setValorMercadoria(String mercadoria);

    void setValorSt(String valorSt);

    void setValorTaxaFinanceira(String taxa);

    void setValorTotalComTaxaFinanceira(String valorTotal);

    /**
     * A map keyed by String with a list of Double per key; the keys and the meaning of each list
     * position come from the caller.
     */
    void setValoresTabelasPreco(Map<String, ArrayList<Double>> valores);

    void setVerbaBonificaSaldoOrdem(String verbaBonificaSaldoVO);

    void setVerbaBonificadaSaldoAnterior(String verbaBonificaSaldoAnterior);

    void setVerbaCredito(String verbaCreditoVO);

    void setVerbaCreditoGeral(String verbaCreditoGeral);

    void setVerbaDebito(String verbaDebitoVO);

    void setVerbaSaldoAnterior(String verbaSaldoAnterior);

    void setVerbaSaldoFuturo(String verbaSaldoFuturo);

    void setVerbaSaldoOrdem(String verbaSaldoOrdem);

    /**
     * Each show method below takes a flag that the implementer uses to display or hide the related
     * section.
     */
    void showAsMais(boolean asmais);

    void showDescontoFiscal(boolean desconto);

    void showDescontoSuframa(boolean descontoSuframa);

    void showMargem(boolean margem);

    void showRetorno(boolean mostraRetorno);

    /**
     * Takes no data; it only asks the implementer to apply its color highlighting to line groups.
     */
    void highlightsColorLineGroups();
}
