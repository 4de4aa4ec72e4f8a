/*
 * Extends ItemAdicionar, passing the callback, order and balances to its constructor. Its
 * adicionar only calls addItemPedido with the product details and the item, without reading the
 * package, price, quantity or value arguments.
 */
package br.com.midatec.afv.pedido.item;

import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.PrecoProduto;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.dados.SaldoVerbaBonificacao;

/**
 * Implementação para validar item do pedido.
 */
public class ItemValidar extends ItemAdicionar {

    public ItemValidar(ItemAdicionarValidator.Callback callback, Pedido pedido, SaldoVerba saldoVerba, SaldoVerbaBonificacao saldoVerbaBonificacao) {
        super(callback, pedido, saldoVerba, saldoVerbaBonificacao);
    }

    @Override
    protected void adicionar(ItemPedido itemPedido, Produto produtoDetalhes, double embalagemPadrao, PrecoProduto precoProduto, double quantidadeEmbalagem, ItemValor itemValor) {
        addItemPedido(produtoDetalhes, itemPedido);
    }
}
