/*
 * Declares what the order-entry screen must offer to its presenter, returned by getPresenter.
 * Almost every total, discount, commission, margin-breakdown, weight and volume value reaches the
 * screen as a finished String, so numbers are formatted before these setters are called. The
 * boolean show methods toggle whole sections or states. The list-taking methods hand over price
 * tables, installments, delivery addresses and items to render. A few methods return data
 * (getPedido, provideOrcamento, getIsDuplicacao, getRelatorioVisita), so the caller can read the
 * order and mode the screen currently holds.
 */
package br.com.midatec.afv.pedido;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.EnderecoAdicional;
import br.com.midatec.afv.dados.EnderecoEntregaPedido;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.ItemRelatorioVisita;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedido.view.dialog.EstoqueEmpresaFuturoResumo;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface PedidoView extends BasePedidoView {
    /**
     * Gives access to the presenter paired with this view, so other screen parts can reach order
     * logic through the view.
     */
    PedidoPresenter getPresenter();

    /**
     * Redeclared from BasePedidoView: starts the screen for the given class, passing the int and
     * Bundle through.
     */
    @Override
    void requestForAction(Class<?> cls, int i, Bundle bundle);

    /**
     * Shows a notice picked by the int, with a click listener for the dialog buttons and extra
     * arguments passed with it.
     */
    void showAviso(int i, DialogInterface.OnClickListener onClickListener, Object... objArr);

    void showMargem(boolean z);

    void showDescontoFiscal(boolean z);

    void showDescontoSuframa(boolean z);

    void showRetorno(boolean z);

    void showAsMais(boolean z);

    /**
     * These setters, like the others taking a String, only display text; any parsing or rounding
     * has already been done by the caller.
     */
    void setRetornoPago(String str);

    void setRetornoCobrado(String str);

    void setQuantidadePecas(String str);

    void setQuantidadeVolumes(String str);

    void setValorBruto(String str);

    void setValorDescontoFinanceiro(String str);

    void setValorTaxaFinanceira(String str);

    void setValorDesconto(String str);

    void setValorIpi(String str);

    void setValorSt(String str);

    void setValorFcp(String str);

    void setValorFrete(String str);

    void setVerbaSaldoAnterior(String str);

    void setVerbaBonificadaSaldoAnterior(String str);

    void setVerbaCredito(String str);

    void setVerbaDebito(String str);

    void setVerbaBonificaSaldoOrdem(String str);

    void setVerbaCreditoGeral(String str);

    void setValorMercadoria(String str);

    void setTotalAsMais(String str);

    void setValorLiquido(String str);

    void setPedidoMix(String str);

    void setPedidoMixComImpostos(String str);

    void setValorComissao(String str);

    void setDescontoCliente(String str);

    void setDescontoFidelidade(String str);

    void setDescontoAcumulado(String str);

    void setDescontoFiscal(String str);

    void setDescontoFormaPagamento(String str);

    void setDescontoCondicaoPagamento(String str);

    void setDescontoFaixaValor(String str);

    void setPercentualClienteComissao(String str);

    void setMargemContribuicao(String str);

    void setValorTotalComTaxaFinanceira(String str);

    void setVerbaSaldoOrdem(String str);

    void setPercentualDescontoCliente(String str);

    void setPercentualComissao(String str);

    void setPercMargem(String str);

    void setDescontoPorcentagem(String str);

    void setPercentualDescontoConcebido(String str);

    void setPercentualFreteTotal(String str);

    /**
     * Unlike setPercentualMargem, this one only toggles visibility and receives no value.
     */
    void setPercentualMargemVisibility(boolean show);

    void setLucroOperacionalMargem(String str);

    void setPrecoBrutoVendaMargem(String str);

    void setPrecoVendaMargem(String str);

    void setDespesasOperacionaisMargem(String str);

    void setComissaoMargem(String str);

    void setDescontoMargem(String str);

    void setImpostosMargem(String str);

    void setFreteMargem(String str);

    void setBonificacaoMargem(String str);

    void setCSLLMargem(String str);

    void setLucroBrutoMargem(String str);

    void setIRMargem(String str);

    void setLucroLiquidoMargem(String str);

    void setCustoTotalMargem(String str);

    void setPesoLiquido(String str);

    void setPesoTotal(String str);

    void setMetrosCubicos(String str);

    void setNumeroCliente(String str);

    /**
     * Receives the price tables the user can choose from; setValoresTabelasPreco later supplies
     * values keyed by String for them.
     */
    void setTabelasPreco(List<TabelaPrecos> list);

    void setPercentualMargem(String str);

    /**
     * Installments are passed as a list, while setNumeroParcelas only reports their count.
     */
    void setDesdobramentos(List<Parcela> list);

    void setQuantidadeItens(String str);

    void setNumeroParcelas(int i);

    void setDataPrevistaEntrega(String str);

    void setValorBaseComissao(String str);

    void setPercentualDesconto(String str);

    void setVerbaSaldoFuturo(String str);

    void onChangeEnderecoEntregaList(List<EnderecoAdicional> list);

    /**
     * restorePedido loads an existing order into the screen; getPedido below reads back the order
     * the screen currently holds.
     */
    void restorePedido(Pedido pedido);

    Pedido getPedido();

    void onNovoPedido(Pedido pedido);

    /**
     * provideOrcamento reads the screen's current quote flag, and setOrcamento sets it.
     */
    boolean provideOrcamento();

    void setOrcamento(boolean z);

    void showPedido(Pedido pedido);

    void showOrdemVendaObrigatoria();

    void showOrdemVendaObrigatoriaOrcamento();

    void showRestricaoAlert();

    void showPedidoOpcoes();

    /**
     * The order is passed with its items so the item list can be rendered in context.
     */
    void showItens(List<ItemPedido> list, Pedido pedido);

    boolean getIsDuplicacao();

    ItemRelatorioVisita getRelatorioVisita();

    @Override
    void selecionaRepresentante(boolean z);

    void requestEmailOptions(int i);

    void requestChooser(Intent intent);

    void onPedidoSalvo(String str);

    /**
     * Overload of onPedidoSalvo that also passes an int along with the String.
     */
    void onPedidoSalvo(String str, int i);

    void onCadastroPreCliente(Cliente cliente);

    void onB2BEnviado();

    void onAplicaPercVerbaAvulsa(Pedido pedido, int i);

    void onOrcamentoSalvo(String str, boolean z);

    void finaliza(String str);

    void enableOrcamento(boolean z);

    void enableEnderecoAdicional(boolean z);

    void setEnderecoEntrega(EnderecoAdicional enderecoAdicional);

    void setNomeComprador(String str);

    void OnChangeEnderecoList(List<EnderecoAdicional> list);

    void setEnderecoEntregaPedido(EnderecoEntregaPedido enderecoEntregaPedido);

    /**
     * Overload of showPedido that takes a carrier and an int, not a whole order.
     */
    void showPedido(Transportadora transportadora, int i);

    void highlightsColorLineGroups();

    /**
     * showInnerLoad and hideInnerLoad are meant to be called in pairs around a background step.
     */
    void showInnerLoad();

    void hideInnerLoad();

    void showAcrescimos();

    void hideAcrescimos();

    void showAlertaEdicao();

    void showErrorMunicio();

    void showErrorPrazoEntregaCliente(int i);

    void showErrorPrazoEntregaPassado();

    void showErrorPrevisaoEntrega();

    void setTitleEdicao();

    void showErrorDataPrevistaInvalida();

    /**
     * Overload that, unlike the no-argument version, carries a message text.
     */
    void showErrorPrevisaoEntrega(String str);

    void showErrorEnderecoEntrega();

    @Override
    void showErrorOpTriangularClienteObrigatorio();

    @Override
    void showOpTriangularClienteField(boolean z);

    @Override
    void setOpTriangularClientesId(String str);

    @Override
    void showNaoVendaAlerta(int i, ProdutoCatalogoPresenter.SEARCH_TYPE search_type);

    /**
     * Each String key maps to a list of Double values for price table display.
     */
    void setValoresTabelasPreco(HashMap<String, ArrayList<Double>> hashMap);

    void showNumerodeOrdemObrigatorio();

    void onCadastroClienteIncompleto(int i, String str);

    void setValidaMinimoTabelasPreco(boolean z);

    void setTotaisPorEstoque(List<EstoqueEmpresaFuturoResumo> list);

    void showNumeroDeOrdemUtilizada();

    void showErrorEnviarPdf(Exception exc);

    /**
     * Takes a status from Margem.STATUS, not a formatted string like the other margin setters.
     */
    void setMargemStatus(Margem.STATUS status);

    void setStatusComissaoAviso(boolean z);
}
