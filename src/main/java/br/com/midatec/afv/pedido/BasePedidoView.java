/*
 * Defines what the order screen's view must offer to the code that drives it, on top of MvpView.
 * Calls run in both directions: set* and enable* methods push values and field states into the
 * screen, while provide* and the get/is methods read the user's current input back. The list* and
 * OnChange* methods feed choice lists, and show* methods report numeric error and warning codes or
 * errors on single fields. Actions that need an answer from the user go through requestForAction
 * or showInputCondicaoAberta, which return that answer through the nested callback interfaces.
 */
package br.com.midatec.afv.pedido;

import android.content.Intent;
import android.os.Bundle;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.afv.dados.Frete;
import br.com.midatec.afv.dados.Observacao;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.dados.Transportadora;
import br.com.midatec.afv.pedidomultiloja.ClienteInvalido;
import br.com.midatec.afv.produto.ProdutoCatalogoPresenter;
import br.com.midatec.sinc.MvpView;
import br.com.midatec.sinc.model.Representante;

import java.util.List;

public interface BasePedidoView extends MvpView {

    /**
     * Error codes handed to showPedidoError. Each constant here has its own value, but declaration
     * order is not numeric order: 235 comes after 236, and 461 is declared after 462. A new code
     * must be checked against the whole list, not just the last line.
     */
    int ERRO_BONIFICACAO_VALOR = 222;
    int ERRO_TABELA_DOCUMENTO = 223;
    int ERRO_ITENS_PRECOFIXO = 224;
    int ERRO_DESCONTO_CABECALHO = 225;
    int ERRO_COMISSAO_MINIMA = 226;
    int ERRO_CONDICAO_VALOR = 227;
    int ERRO_FRETE_EMPRESA = 228;
    int ERRO_FRETE_CLIENTE = 229;
    int ERRO_ORDEM_EXIGE_VENDA = 230;
    int ERRO_LIMITE_CREDITO = 231;
    int ERRO_LIMITE_CREDITO_BONIFICACAO = 232;
    int ERRO_INSERCAO_BANCO = 233;
    int ERRO_MARGEM_VERMELHA = 234;
    int ERRO_VALOR_MINIMO = 236;
    int ERRO_ITENS_DESCONTO_ACRESCIMO = 235;
    int ERRO_PARCELA_MINIMO = 237;
    int ERRO_COMISSAO_PCV = 238;
    /**
     * From 444 on, AVISO and ERRO constants are interleaved in one numeric range, so the value
     * alone does not separate warnings from errors.
     */
    int AVISO_LIMITE_CREDITO = 444;
    int AVISO_LIMITE_CREDITO_BONIFICACAO = 445;
    int ERRO_VALOR_MINIMO_POR_TABELA = 446;
    int AVISO_LIMITE_CREDITO_COM_DOCUMENTO = 447;
    int AVISO_LIMITE_CREDITO_SEM_DOCUMENTO = 448;
    int AVISO_LIMITE_CREDITO_BONIFICACAO_COM_DOCUMENTO = 449;
    int AVISO_LIMITE_CREDITO_BONIFICACAO_SEM_DOCUMENTO = 450;
    int ERRO_DESCONTO_CABECALHO_EXCEDIDO = 451;
    int ERRO_CONDICAO_VALOR_NAO_ENCONTRADO = 452;
    int ERRO_CONDICAO_VALOR_BRUTO = 453;
    int ERRO_VALOR_MAXIMO_POR_TABELA = 454;
    int ERRO_VALOR_MAXIMO = 455;
    int ERRO_LIMITE_BONIFICACAO_ULTRAPASSADO = 456;
    int ERRO_JA_EXISTE_PEDIDO_BONIFICACAO = 457;
    int ERRO_PROMOCAO_REPRESENTACAO_MAXIMA = 458;
    int ERRO_VERBA_INDISPONIVEL = 459;
    int ERRO_TIPO_PEDIDO = 460;
    int ERRO_ESTOQUE_FISICO_INVALIDO = 462;

    int ERRO_LIMITES_LOCAL_ESTOQUE = 461;

    boolean isValidState();

    /**
     * Takes one of the codes above plus any number of extra values for the message;
     * showPedidoWarning below takes only a code, with no such values.
     */
    void showPedidoError(int errorCode, Object... args);

    void showPedidoWarning(int warningCode);

    void enableDescontoGlobal(boolean bool);

    void setPercentualFrete(String percentualFrete);

    void setObservacao(String observacao);

    void setIsSomaFrete(boolean isSomaFrete);

    void setPermiteEntregaParcial(boolean permiteEntregaParcial);

    void setFrete(Frete.TipoFrete tipoFrete);

    void enableSomaFrete(boolean b);

    void enableFretePercentual(boolean enabled);


    void enableValorFrete(boolean enabled);

    void setOrdenacaoItens(TipoOrdenacao tipoOrdenacao);

    void setOrdemProgramada(boolean isOrdemProgramada);

    /**
     * The provide* methods return what the user has entered on the screen, as text or already as a
     * double or boolean, so the caller can read the form back before acting on it.
     */
    String provideObservacao();

    double provideDesconto();

    double provideFretePercentual();

    double provideFreteValor();

    boolean provideSomaFrete();

    void enableDescontoFinanceiro(boolean bool);

    void enableTipoPedido(boolean enabled);

    void enableTipoFrete(boolean enabled);

    void enableEmpresa(boolean enabled);

    void enableObservacao(boolean enabled);

    void showMargemIdeal(boolean b);

    void showErrorCondicaoPagamentoInvalida();

    void removeErrorCondicaoPagamentoInvalida();

    boolean isVerificaRascunho();

    void setB2B(boolean isB2b);

    void enableObservacaoPorTipo(boolean enabled);

    void enableFormaPagamento(boolean enabled);

    void showErrorEmpresaInvalida();

    void showErrorRepresentanteInvalido();

    void showErrorEstoqueFisicoInvalido();

    void showErrorTipoPedidoInvalido();

    void setDataBaseFat(String dataBaseFat);

    void setDesconto(String desconto);

    void setTabelaPreco(TabelaPrecos tabelaPreco);

    void listTabelaPreco();

    void setTipoPedido(TipoPedido tipoPedido);

    void listTipoPedido();

    void setRepresentante(Representante representante);

    void enableDescontoFator(boolean enabled);

    void setFator(String fator);

    void enableTabelaPreco(boolean enabled);

    void invisibleTabPreco(boolean b);

    void enableDocumento(boolean enabled);

    Empresa getEmpresa();

    void setOpTriangularClientesId(String codigo);

    void setTranportadora(Transportadora transportadora);

    void setFormaPagamento(FormaPagamento formaPagamento);

    void listFormaPagamento();

    void disablePrazoAberto();

    void enablePrazoAberto();

    String provideObservacaoInterna();

    void setObservacaoInterna(String observacoes);

    void setFidelidade(double fidelidade);

    void enableFidelidade(boolean b);

    List<Observacao> provideObservacoes();

    void setObservacoes(List<Observacao> observacoes);

    String provideDataBaseFat();

    double provideFator();

    void setCondicaoPagamento(CondicaoPagamento condicaoPagamentoCursor);

    void enableBonificacao(boolean enableBonificacao);

    void setPrazoAberto(String prazo);

    void showErrorCondicaoPagamento();

    void showErrorFormaPagamento();

    void setBonificacao(String percBonif);

    void setPercDescontoFinanceiro(String valor);

    void showErrorLimite(String msg);

    void showErrorTabelaPreco();

    void showErrorTransportadora();

    boolean showErrors();

    void showErrorDescontoFinanceiro();

    void selecionaRepresentante(boolean b);

    void finaliza();

    void showErrorFatorDescontoFaixa();

    void showErrorFatorDesconto();

    void listCondicaoPagamento();

    /**
     * Takes the class to open, a request code and a Bundle of extras; it is the only
     * requestForAction overload with no callback parameter.
     */
    void requestForAction(Class<?> classUnidadeNegocioDialog, int REQ_SELECTS_UN, Bundle bundle);

    void showAboutB2B();

    void OnChangeCondicaoPagamentoList(List<CondicaoPagamento> condicaoPagamentoList);

    void OnChangeTabelaPrecosList(List<TabelaPrecos> tabelaPrecosList);

    void OnChangeFormaPagamentoList(List<FormaPagamento> formaPagamentoList);

    void OnChangeTipoPedidoList(List<TipoPedido> tipoPedidoList);

    void OnChangeRepresentanteLis(List<Representante> representanteList);

    void OnChangeEmpresaList(List<Empresa> empresaList);

    void OnChangeFreteList(List<Frete.TipoFrete> tipoFreteList);

    void OnChangeFidelidadeList(List<Double> fidelidadeList);

    void onChangeTransportadoraList(List<Transportadora> transportadoras);

    void showAlertaNaoSalvo();

    void startForResult(Intent intent, int requestCode);

    void showDialogLimiteBonificacaoLiberaSenha(Pedido pedido, String contraSenha, String mContraSenha, String supervisorResponse);

    void showViewError(int msgID, String supervisorNome);

    void showNaoVendaAlerta(String mEditText, ProdutoCatalogoPresenter.SEARCH_TYPE searchType);


    void showNaoVendaAlerta(int msgID, ProdutoCatalogoPresenter.SEARCH_TYPE searchType);

    void showOpTriangularClienteField(boolean bool);

    void showErrorDataBaseFatInvalida();
    void showErrorDataBaseFatUltrapassada();

    void showErrorOpTriangularClienteObrigatorio();

    void showInputCondicaoAberta(RequestCondicaoAberta requestCondicaoAberta);

    /**
     * valorMinimo is a boxed Double while TIPO and MODO are plain ints, so only the minimum value
     * can be passed as null.
     */
    void showPedidoValorMinimo(String codTabela, int TIPO, Double valorMinimo, int MODO, String unidadeDemanda);

    /**
     * The two overloads below differ only in the listener type. A call with a literal null as the
     * third argument would not compile, because neither overload is more specific than the other.
     */
    void requestForAction(int messageCode, int requestCode, RequestForActionInterface requestForActionInterface);

    void requestForAction(int messageCode, int requestCode, RequestForOptionInterface  requestForActionInterface);

    /**
     * Callback for an open payment condition: it receives the chosen condition and the term as a
     * boxed Integer, so the term can arrive as null.
     */
    interface RequestCondicaoAberta {
        void onResult(CondicaoPagamento condicaoPagamento, Integer prazo);
    }

    /**
     * Callback for a yes/no answer, with one method for each outcome.
     */
    interface RequestForActionInterface {
        void onAccept();
        void onReject();
    }

    /**
     * Callback for a choice among several options; the chosen option arrives as its index.
     */
    interface RequestForOptionInterface {
        void onAccept(int optionIndex);
    }

    /**
     * Receives the ClienteInvalido list, an int size and a boolean flag. dataSize is passed
     * separately from the list, so it need not equal the list's size.
     */
    void showDialogPedidosNaoGerados(List<ClienteInvalido> clienteInvalidoDialog, int dataSize, boolean b);
}
