/*
 * Callback that receives the chosen grouping step, period filter and order types for a cube
 * search.
 */
package br.com.midatec.afv.cubo;

import br.com.midatec.afv.dados.FiltroSpinner;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.persistence.CuboRep;

import java.util.List;

public interface OnSearchListener {
    void onSearch(CuboRep.STEP agrupador, FiltroSpinner periodo, List<TipoPedido> tipoPedido);
}
