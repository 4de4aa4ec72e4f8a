/*
 * Contract for applying an item's bonus verba to an order.
 */
package br.com.midatec.afv.pedido.item.verbabonif;

import br.com.midatec.afv.dados.Pedido;

public interface AplicaItemVerbaBonif {
    void aplicar(Pedido pedido, ErroAplicaItemVerbaBonif erro);
}
