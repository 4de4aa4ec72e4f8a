/*
 * Contract the presenter drives: footer setters for average commission, commission and total, the
 * item list, and empty or error placeholders.
 */
package br.com.midatec.afv.faturamento.details;

import br.com.midatec.afv.dados.ItemFaturamento;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface DetailsFaturamentoView extends MvpView {

    void clearFooter();

    void setFooterComissaoMedia(String value);

    void setFooterVrComissao(String value);

    void setFooterVrTotal(String value);

    void showItens(List<ItemFaturamento> faturamentos);

    void showPlaceHolderEmpty();

    void showPlaceHolderError();

}
