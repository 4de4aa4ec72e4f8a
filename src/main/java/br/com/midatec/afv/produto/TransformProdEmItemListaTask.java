/*
 * Background task that turns products into ItemLista entries, seeding each from the order when one
 * is given. For each product it looks up the order item by product code. Only an ItemPedido
 * supplies quantity, packaging and sale price; otherwise the entry gets quantity 1 and null
 * packaging and price. Progress is published once per product against a total equal to the list
 * size.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.BasePedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.async.SingleAsynchronous;

import java.util.ArrayList;
import java.util.List;

public class TransformProdEmItemListaTask extends SingleAsynchronous<TransformProdEmItemListaTask.Param, ArrayList<ItemLista>>{

    /**
     * Immutable holder for the order and product list, built through param().
     */
    static class Param{
        final BasePedido<BaseItemPedido> pedido;
        final List<Produto> produtos;
        public Param(BasePedido<BaseItemPedido> pedido, List<Produto> produtos){
            this.pedido = pedido;
            this.produtos = produtos;
        }
    }

    public Param param(BasePedido<BaseItemPedido> pedido, List<Produto> produtos){
        return new Param(pedido, produtos);
    }

    @Override
    public ArrayList<ItemLista> doInBackground(Param param) {
        progress.setMessage(getString(R.string.preparando_busca));
        BasePedido<BaseItemPedido> pedido = param.pedido;
        List<Produto> produtos = param.produtos;
        ArrayList<ItemLista> itemListaList = new ArrayList<>();
        boolean isPedido = pedido != null;
        // A null or empty product list yields an empty result without progress updates.
        if(produtos != null && !produtos.isEmpty()) {
            progress.setTotal(produtos.size());
            for (Produto prod : produtos) {
                BaseItemPedido pedidoItem = null;
                if (isPedido) {
                    pedidoItem = pedido.getItem(prod.getCodigo());
                }
                boolean isItemPedido = pedidoItem instanceof ItemPedido;

                ItemLista itemLista = new ItemLista(null, prod.getCodigo());
                // The quantity is truncated to int: 2.7 sold becomes 2.
                itemLista.setQuantidade(isItemPedido ? (int) pedidoItem.getQuantidadeVendida() : 1);
                itemLista.setEmbalagem(isItemPedido ? pedidoItem.getEmbalagem() : null);
                itemLista.setPrecoVenda(isItemPedido ? pedidoItem.getValorVenda() : null);
                itemListaList.add(itemLista);
                progress.setPercentage(1);
                publishProgress(progress);
            }
        }
        return itemListaList;
    }
}
