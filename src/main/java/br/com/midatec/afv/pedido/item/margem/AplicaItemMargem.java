/*
 * Contract for computing an order item's margin from the order, product, commission and tax data
 * and storing it on the item.
 */
package br.com.midatec.afv.pedido.item.margem;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.Tributacao;

public interface AplicaItemMargem {
    void aplicar(Pedido mPedido, ItemPedido itemPedido, Produto produto, Comissao comissao, Tributacao tributacao);
}
