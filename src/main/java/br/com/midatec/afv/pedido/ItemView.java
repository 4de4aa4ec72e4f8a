/*
 * The contract a product-item screen in order entry must fulfil, extending BaseItemView. It has
 * five kinds of member. Queries let the caller read back what the user entered: commission, markup
 * return, TRTP return and the consumption flag. Setters receive mostly pre-formatted strings, so
 * the screen only displays them. Show and hide hooks drive the purchase history, group history and
 * future stock panels. Error, warning and dialog callbacks report validation outcomes. An
 * implementation has to provide every method here.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.EstoqueEmpresaFuturo;
import br.com.midatec.afv.dados.HistoricoPedidosItem;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.historico.ItemHistoricoGrupo;
import br.com.midatec.afv.pedido.model.Margem;
import br.com.midatec.afv.pedidomultiloja.BaseItemView;

import java.util.List;

public interface ItemView extends BaseItemView {
    /**
     * These four queries return primitives, so an implementation must supply a number or boolean
     * even when the corresponding field is empty.
     */
    double provideComissao();
    double provideRetornoMarkup();
    double provideRetornoTrtp();
    boolean provideIsConsumo();

    /**
     * Most setters take display-ready strings, so formatting decisions stay with the caller.
     */
    void setCaminhoImagem(String caminhoImagem);
    void setCla(String cla);
    void setCodigoMarca(String codigo);
    void setCodigoProduto(String codigo);
    void setComissao(String comissao);
    void setComissaoVisibility(boolean visibility);
    void setDescricao(String descricao);
    void setDun14(String dun14);
    void setEan13(String ean13);
    void setGrupo(String grupo);
    /**
     * The three month slots each take a month label, quantity, unit value and total as strings,
     * one slot per setter.
     */
    void setHistoricoMes1(String monthExample, String mainValueQuantity, String unitValue, String totalValue);
    void setHistoricoMes2(String monthExample, String mainValueQuantity, String unitValue, String totalValue);
    void setHistoricoMes3(String monthExample, String mainValueQuantity, String unitValue, String totalValue);
    /**
     * Takes the raw monthly history list, unlike the three fixed month setters above.
     */
    void setHistoricoProduto(List<ItemHistoricoMensalProduto> historico);
    void setInputDesconto(String desconto);
    void setInputUnitario(String unitario);
    void setIpi(String ipi);
    void setLinha(String linha);
    void setMargemVisibility(boolean visibility);
    void setMarkup(String markup);
    void setNcm(String ncm);
    void setPercentualComissao(String percentual);
    void setPercentualMargem(String percentual);
    void setPercentualMargemVisibility(boolean visibility);
    void setPesoBruto(String pesoBruto);
    void setProdutoConsumo(boolean isConsumo);
    void setProdutoConsumoVisibility(boolean visibility);
    void setQtdeEmbalagem(String qtdeEmbalagem);
    void setQuantideSugerida(String quantidadeSugerida);
    void setQuantidadeEstoqueColetado(String estoqueColetado);
    void setReferencia(String referencia);
    void setRetorno(String retorno);
    void setRetornoTotal(String retornoTotal);
    void setRetornoMarkupEnable(boolean isSelecionado);
    /**
     * Takes the list of markup return options. setRetornoMarkup further down takes a single
     * Double, and setRetornoMarkupEnable toggles whether the option is enabled.
     */
    void setRetornoMarkupList(List<Double> list);
    void setRetornoVisibility(boolean visibility);
    void setSegmento(String segmento);
    /**
     * Takes a Margem.STATUS value rather than a string, leaving the visual mapping of each status
     * to the screen.
     */
    void setStatusMargem(Margem.STATUS status);
    void setSubgrupo(String subgrupo);
    void setTempoValidade(String tempoValidade);
    /**
     * One of the few setters that take a domain object, here the last sold item plus a currency
     * symbol string.
     */
    void setUltimaVenda(HistoricoPedidosItem itemVenda, String simbolo);
    void setValorComImposto(String valorComImposto);
    void setValorComIpi(String valorComIpi);
    void setValorComissao(String valorComissao);
    void setValorFcp(String fcp);
    void setValorGondola(String valorGondola);
    void setValorIpi(String valorIpi);
    void setValorMargem(String margem);
    void setValorMargemIdeal(String margemIdeal);
    void setValorMix(String valorMix);
    void setValorMixComImpostos(String mixImposto);
    void setValorOriginal(String valorOriginal);
    void setValorSt(String valorSt);
    void setValorTotal(String total);
    void setValorTotalComImposto(String totalComImposto);
    void setValorTotalImpostos(String totalImpostos);
    void setVolume(String volume);
    void setRetornoMarkup(Double retornoMarkup);
    void setRetornoTrtp(String retornoTrtp);

    /**
     * Presentation hooks for history. showLoadHistorico and hideLoadHistorico bracket a load, and
     * hideHistorico hides the panel itself.
     */
    void highlightsColorLineGroups();
    void hideHistorico();
    void showLoadHistorico();
    void hideLoadHistorico();
    /**
     * Receives the group history rows to display. hideHistoricoGrupo and hideButtonHistoricoGrupo
     * hide the panel and its trigger separately.
     */
    void showHistoricoGrupo(List<ItemHistoricoGrupo> listaHistoricoGrupo);
    void hideHistoricoGrupo();
    void hideButtonHistoricoGrupo();
    /**
     * Passes product code, description, group, subgroup and list position to whatever opens the
     * group history.
     */
    void startHistoricoGrupo(String codigo, String descricao, String grupo, String subgrupo, int position);
    /**
     * Receives product, packaging, the quantities to pick up and to sell, and per-company future
     * stock entries.
     */
    void showEstoqueFuturo(Produto produto, Embalagem embalagem, double quantidadeRetira, double quantidadeVender, List<EstoqueEmpresaFuturo> listaEstoqueEmpresaFuturo);

    /**
     * Error callbacks. Some carry a message; others carry numeric context, such as the quantity
     * and two balances for a negative balance, a maximum percentage, or the minimum and entered
     * commission.
     */
    void onErrorQuantidadeMaxima(String msg);
    void onErrorQuantidadeSegregacaoMultiplo();
    void onErrorQuantidadeSegregacaoDiferente();
    void onErrorPrecoBloqueado();
    void onErrorSaldoNegativo(double quantidade, double saldoVerbaBti, double saldoVerbaBn);
    void onErrorSaldoVerbaBonifUltrapassado(double porcentagemMaxima);
    void onErrorMargem();
    void onErrorItemMargem();
    void onErrorRetorno();
    void onErrorLimite(String msg);
    void onErrorDescontoFlex(String msg);
    void onErrorComissaoInvalida(double comissaoMinima, double comissaoInformada);

    /**
     * Warning callbacks carry a message plus quantity strings. The maximum-reached variant also
     * carries the maximum quantity.
     */
    void onWarningCorrigirMultipla(String msg, String quantidade);
    void onAvisoQuantidadeAlterada(String msg, String qtdeAtualizada);
    void onAvisoQuantidadeAlteradaQtdMaximaAtingida(String msg, String qtdeAtualizada, String qtdeMaxima);
    void onAvisoAddCarrinho();
    void onAvisoSemHistoricoPedido();

    /**
     * Each dialog receives its message text ready to show.
     */
    void showDialogSenha(String mensagem);
    void showDialogMedicamentoSivisa(String msgError);
    void showDialogDescAcrecMaxUltrapassado(String mensagem);

    /**
     * Exposes the GuaApp instance to callers that hold only this interface.
     */
    GuaApp getContextApplication();

}
