/*
 * Callbacks the presenter uses to update the screen: the list or its empty or error placeholder,
 * the total footer, and the row selection.
 */
package br.com.midatec.afv.faturamento;

import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface FaturamentoView extends MvpView {
    void showPlaceHolderEmpty();

    void showPlaceHolderError();

    void showFaturamentos(List<Faturamento> faturamentos);

    void setFooterVrTotal(String format);

    void clearFooter();

    void clearSelected();
}
