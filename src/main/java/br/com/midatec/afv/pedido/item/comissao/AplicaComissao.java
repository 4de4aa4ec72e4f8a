/*
 * Declares the single operation that computes and stores the commission on one order item within
 * its order.
 */
package br.com.midatec.afv.pedido.item.comissao;

import android.content.Context;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;

public interface AplicaComissao {

    void aplicar(ItemPedido itemPedido, Comissao comissao, double fatorPromocional, Pedido pedido, int casasDecimais, Context context);
}
