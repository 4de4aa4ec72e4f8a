/*
 * Callbacks of a product filter: onDone delivers the filtered products, the others report filters
 * and group items being chosen, removed or cleared, and onShowProgress asks whether progress is
 * shown.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Filtro;

import java.util.ArrayList;

public interface OnDoneListener {
    void onDone(ArrayList<AbsProduto> result);

    boolean onShowProgress();

    void onClearFilter(Filtro filtro);
    void onSelectFilter(Filtro filtro);
    void onRemoveItem(Filtro filtro, AbstractGrupo<AbsProduto> item);
    void onSelectItem(Filtro filtro, AbstractGrupo<AbsProduto> item);
}
