/*
 * Contract for freight on an order item: aplicar writes the freight amount into the item, and
 * retornaFrete returns the freight rates for one product.
 */
package br.com.midatec.afv.pedido.item.frete;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.pedido.BasePedido;

import java.util.List;

public interface AplicaFrete {
    void aplicar(Pedido mPedido, ItemPedido itemPedido);

    List<Double> retornaFrete(BasePedido mPedido, String codigoProduto);
}
