/*
 * Adds the product codes of the order's items to the shared order fields; this is the payload
 * posted to the pre-integration endpoint.
 */
package br.com.midatec.sinc.escritorio;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;

import java.util.ArrayList;
import java.util.List;

public class ExternalPedidoPreRequest extends BaseExternalPedidoRequest {
    private List<String> produtos = new ArrayList<>();

    public ExternalPedidoPreRequest(Pedido pedido) {
        super(pedido);

        // One code per item, in item order, with duplicates kept.
        for(ItemPedido itemPedido: pedido.getItens())
            produtos.add(itemPedido.getCodigoProduto());
    }

    public List<String> getProdutos() {
        return produtos;
    }

    public void setProdutos(List<String> produtos) {
        this.produtos = produtos;
    }
}
