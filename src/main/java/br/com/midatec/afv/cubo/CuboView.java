/*
 * Contract the presenter uses to update the cube screen: footer totals, rows, available steps, the
 * last breadcrumb label, the back-to-start item, the filter and breadcrumb removal.
 */
package br.com.midatec.afv.cubo;

import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.dados.ItemCubo;
import br.com.midatec.afv.persistence.CuboRep;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface CuboView extends MvpView {

    void setComissaoMedia(String comissaoMedia);

    void setValorTotal(String valorTotal );

    void setPositivacaoTotal(String totalPositivacao);

    void updateItemList(List<ItemCubo> list);

    void updateStepList(List<CuboRep.STEP> steps);

    /**
     * Receives the open step's name to replace the last breadcrumb.
     */
    void updataLastStep(String string);

    void enableLastStep(boolean enable);

    void setFiltro(Filtro filtro);

    void removeItemToolbar();
}
