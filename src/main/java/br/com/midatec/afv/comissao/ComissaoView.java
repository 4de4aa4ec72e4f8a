/*
 * Callbacks the commission presenter uses to show the list and to fill or clear the footer totals,
 * each total passed as formatted currency text.
 */
package br.com.midatec.afv.comissao;

import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface ComissaoView extends MvpView {

    void setList(List<ComissaoFechada> itens);

    void setTotalizadorComissaoMedia(String valor);

    void setTotalizadorBaseComissao(String valor);

    void setTotalizadorValorTotal(String valor);

    void clearFooter();

}
