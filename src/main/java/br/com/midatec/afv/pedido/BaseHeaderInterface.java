/*
 * Contract for the order-header view, which a presenter drives field by field. Setters push domain
 * values such as order type, price table and payment terms. The enable* methods switch fields on
 * or off, and the provide* methods read user entries back as numbers or flags. The OnChange*List
 * methods hand over the option lists, and the showError* methods flag invalid fields.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.sinc.model.Representante;

import java.util.List;

public interface BaseHeaderInterface {

    void setRepresentante(Representante representante);

    void enableTipoPedido(boolean isEnable);

    void enableTipoFrete(boolean isEnable);

    /**
     * Takes the opposite sense of the enable* methods: true hides the price table.
     */
    void invisibleTabPreco(boolean isToInvisible);

    void setTipoPedido(TipoPedido tipoPedido);

    void setTabelaPreco(TabelaPrecos tabelaPreco);

    void setFormaPagamento(FormaPagamento formaPagamento);

    void setCondicaoPagamento(CondicaoPagamento condicaoPagamento);

    void enableFormaPagamento(boolean isEnable);
    void enableDocumento(boolean isEnable);
    void enableTabelaPreco(boolean isEnable);
    void enableBonificacao(boolean isEnable);
    void enableEmpresa(boolean isEnable);
    void enableFretePercentual(boolean isEnable);
    void enableValorFrete(boolean isEnable);
    void enableFidelidade(boolean isEnable);
    void enableDescontoGlobal(boolean isEnable);
    void enableDescontoFator(boolean isEnable);

    /**
     * Text values such as this one, discount, bonus, factor and freight percent go in as strings,
     * but their provide* counterparts return doubles.
     */
    void setPrazoAberto(String prazoAberto);

    void setDesconto(String desconto);

    void setBonificacao(String bonificacao);

    void setIsSomaFrete(boolean isSomaFrete);

    void setFidelidade(double fidelidade);

    void setFator(String fator);

    void setPercentualFrete(String frete);

    /**
     * This field is toggled by a no-argument pair, disablePrazoAberto and enablePrazoAberto,
     * rather than by a boolean.
     */
    void disablePrazoAberto();

    void enablePrazoAberto();

    void enableDescontoFinanceiro(boolean desconto);

    void setPercDescontoFinanceiro(String desconto);

    double providePercDescontoFinanceiro();

    double provideFretePercentual();

    double provideFreteValor();

    boolean provideSomaFrete();

    double provideDesconto();

    double provideBonificacao();

    double provideFator();

    void OnChangeTipoPedidoList(List<TipoPedido> tipoPedidos);

    void OnChangeTabelaPrecosList(List<TabelaPrecos> tabelaPrecos);

    void OnChangeFormaPagamentoList(List<FormaPagamento> formaPagamentos);

    void OnChangeRepresentanteList(List<Representante> representantes);

    void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> condicaoPagamentos);

    void OnChangeEmpresaList(List<Empresa> empresas);

    void OnChangeFreteList(List<Frete.TipoFrete> fretes);

    void OnChangeFidelidadeList(List<Double> percentuais);

    /**
     * The parameter is named freteCIF, but any Frete.TipoFrete value is accepted.
     */
    void setFrete(Frete.TipoFrete freteCIF);

    void enableSomaFrete(boolean value);

    void showErrorTipoPedidoInvalido();

    void showErrorRepresentanteInvalido();

    void showErrorCondicaoPagamento();

    void showErrorFormaPagamento();

    void showErrorCondicaoPagamentoInvalida();

    /**
     * Undoes showErrorCondicaoPagamentoInvalida; no other error here has a matching remove method.
     */
    void removeErrorCondicaoPagamentoInvalida();

    void showErrorTabelaPreco();

    void showErrorEmpresaInvalida();

    boolean showErrors();

    void selecionaRepresentante(boolean api_19);

    void setPermiteEntregaParcial(boolean value);

    boolean isValidState();

    void showMargemIdeal(boolean isVisible);

    double provideMargemIdeal();

    boolean provideB2B();

    void setB2B(boolean b2b);

    void listCondicaoPagamento();

    void listFormaPagamento();

    void listTabelaPreco();

    void listTipoPedido();

    void setOrdemProgramada(boolean ordemProgramada);
}
