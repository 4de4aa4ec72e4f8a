/*
 * Adds to BaseItemInterface the screen calls for showing the surcharge and discount options and
 * the item list with its order.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemInterface;

import java.util.List;

public interface ItemInterface extends BaseItemInterface {
    void showAcrescimos(boolean acrescimo, boolean desconto);
    void showItens(List<ItemPedido> itemPedidoList, Pedido pedido);
}
