/*
 * Converts suggested item quantities into package counts, changing the items in place. Each item
 * without a package set gets its product looked up for the given company. When that product has
 * exactly one package, the item quantity is divided by the package quantity and truncated to an
 * int.
 */
package br.com.midatec.afv.pedido.sugestao;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class AjusteEmbalagemTask extends SingleAsynchronous<AjusteEmbalagemTask.Param, Void> {

    /**
     * An inner, non-static class, so an instance needs an enclosing task; param() supplies it.
     */
    public class Param{
        private final String codigoEmpresa;
        private final List<ItemLista> itemListas;

        public Param(String codigoEmpresa, List<ItemLista> itemListas) {
            this.codigoEmpresa = codigoEmpresa;
            this.itemListas = itemListas;
        }
    }

    public Param param(String codigoEmpresa, List<ItemLista> itemListas){
        return new Param(codigoEmpresa, itemListas);
    }

    @Override
    public Void doInBackground(Param param) {
        for (ItemLista itemLista: param.itemListas){
            // Items that already have a package are left exactly as they are.
            if (itemLista.getEmbalagem()!= null){
                continue;
            }

            Produto produto = ProdutoRep.getInstance(GuaApp.getInstance()).getProduto(itemLista.getCodigoProduto(), param.codigoEmpresa);
            if (produto!= null && produto.getListaEmbalagens()!= null && produto.getListaEmbalagens().size() == 1){
                // Example: quantity 25 with a package of 12 gives 2, and the remainder is dropped.
                itemLista.setQuantidade((int) (itemLista.getQuantidade() / produto.getListaEmbalagens().get(0).getQuantidade()));
            }

        }
        return null;
    }
}
