/*
 * Screen contract for the movement list: show results, an empty placeholder, or a formatted total
 * in the footer.
 */
package br.com.midatec.afv.verba.movimentacao;

import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface MovimentacaoVerbaView extends MvpView {

    void showPlaceholderEmpty();
    void showMovimentacoes(List<MovimentacaoVerba> movimentacaoVerbas);
    void setFooterValorTotal(String valorFormatado);

}
