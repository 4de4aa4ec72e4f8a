/*
 * Contract for setting an order item's IPI, ST and FCP tax values from the order and product.
 */
package br.com.midatec.afv.pedido.item.impostos;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;

public interface AplicaItemImpostos {
    void aplicar(Pedido mPedido, ItemPedido itemPedido, Produto produto);
}
