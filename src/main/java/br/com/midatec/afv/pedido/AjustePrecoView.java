/*
 * Declares the calls the price-adjustment presenters make on their screen: delivering the item
 * list, finishing with an order, and reading the intent extras.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.sinc.MvpView;

import java.util.List;

interface AjustePrecoView extends MvpView {
    void setList(List<ItemPedidoAjuste> itemPedidoAjustes);

    void finaliza(BasePedido pedido);

    Cabecalho getExtraCabecalho();

    boolean getExtraDuplicacao();

    boolean getExtraVerificaItens();

    int getExtraCasasDecimais();
}
