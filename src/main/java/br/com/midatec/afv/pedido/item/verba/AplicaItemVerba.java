/*
 * Contract for applying an item's verba to an order and reporting failures through callbacks.
 */
package br.com.midatec.afv.pedido.item.verba;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.Pedido;

public interface AplicaItemVerba {
    void aplicar(Pedido pedido, Comissao comissao, ErroAplicaItemVerba erroAplicaItemVerba);
}
