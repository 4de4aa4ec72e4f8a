/*
 * Callbacks that set the items' sort order and direction and show or hide an inner loading
 * indicator.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.pedido.TipoOrdenacao;

public interface BaseItemInterface {
    void setOrdenacaoItens(TipoOrdenacao tipoOrdenacao, boolean ascendente);
    void showInnerLoad();
    void hideInnerLoad();
}
