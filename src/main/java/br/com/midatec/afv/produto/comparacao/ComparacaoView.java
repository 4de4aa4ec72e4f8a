/*
 * Contract the comparison presenter uses to hand the built product sections to the screen.
 */
package br.com.midatec.afv.produto.comparacao;

import br.com.midatec.afv.produto.comparacao.model.Section;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface ComparacaoView extends MvpView {
    void setList(List<Section> sections);
}
