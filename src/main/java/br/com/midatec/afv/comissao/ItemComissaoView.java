/*
 * Callbacks the item presenter uses to show a commission's items and the distinct event filters
 * built from them.
 */
package br.com.midatec.afv.comissao;

import br.com.midatec.afv.comissao.filtro.Filtro;
import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.sinc.MvpView;

import java.util.ArrayList;
import java.util.List;

public interface ItemComissaoView extends MvpView {

    void setList(List<ItemComissao> itens);
    void setFilter(ArrayList<Filtro> itens);

}
