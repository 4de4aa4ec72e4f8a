/*
 * Builds a ready-made suggestion list for an order from a menu id, in the background. Mix menus
 * get a set of product codes from ProdutoRep and turn each code into a list item with quantity 1.
 * Order-history menus take items for the client's last one, two or three orders from PedidoRep.
 * The result is a Lista whose id is the menu id and whose title comes from string resources.
 */
package br.com.midatec.afv.pedido.sugestao;

import br.com.midatec.afv.R;
import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.ItemLista;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BuscaListasProntasIaraTask extends SingleAsynchronous<BuscaListasProntasIaraTask.Param, Lista> {

    /**
     * A package-private inner class; callers build it through param() on a task instance.
     */
    class Param{
        public Pedido pedido;
        public String idMenu;

        public Param(Pedido pedido, String idMenu) {
            this.pedido = pedido;
            this.idMenu = idMenu;
        }
    }

    private List<ItemLista> criaListaItem(HashSet<String> stringProdutos){
        // HashSet iteration order is unspecified, so the resulting list follows no product
        // ordering.
        List<ItemLista> list = new ArrayList<>(stringProdutos.size());
        for (String codigoProduto: stringProdutos){
            ItemLista itemLista = new ItemLista(null, codigoProduto);
            itemLista.setQuantidade(1);
            list.add(itemLista);
        }
        return list;
    }

    private Lista getListaByIdMenu(Pedido pedido, String idMenu) {
        // These defaults remain when idMenu matches no case: the title "Listas prontas" and an
        // empty item list.
        String titulo = "Listas prontas";
        List<ItemLista> itens = new ArrayList<>();
        // idMenu must be non-null, because a switch on a null String throws NullPointerException.
        // Every case reads the order's client, so the client must be set.
        switch (idMenu){
            case "MIX_RAMO_ATIVIDADE":
                titulo = GuaApp.getInstance().getString(R.string.mix_ramo_atividade);
                itens = criaListaItem(ProdutoRep.getInstance(GuaApp.getInstance()).getSetMixRamoAtividade(pedido.getEmpresa(), pedido.getCliente().getRamoAtividade()));
                break;
            case "MIX_DO_CLIENTE":
                titulo = GuaApp.getInstance().getString(R.string.mix_cliente);
                itens = criaListaItem(ProdutoRep.getInstance(GuaApp.getInstance()).getSetMixCliente(pedido.getEmpresa(), pedido.getCliente()));
                break;
            case "MIX_IDEAL":
                titulo = GuaApp.getInstance().getString(R.string.mix_ideal);
                itens = criaListaItem(ProdutoRep.getInstance(GuaApp.getInstance()).getMixIdeal(pedido.getEmpresa().getCodigo(), pedido.getCliente().getRamoAtividade()));
                break;
            case "DOIS_ULTIMOS_PEDIDOS":
                titulo = GuaApp.getInstance().getString(R.string.dois_ultimos_pedidos);
                // The count argument (2 here, 3 and 1 below) is the only difference between the
                // three order-history cases.
                itens = PedidoRep.getInstance(GuaApp.getInstance()).getItensListaPedido(pedido.getCliente().getCodigoCliente(), 2);
                break;
            case "TRES_ULTIMOS_PEDIDOS":
                titulo = GuaApp.getInstance().getString(R.string.tres_ultimos_pedidos);
                itens = PedidoRep.getInstance(GuaApp.getInstance()).getItensListaPedido(pedido.getCliente().getCodigoCliente(), 3);
                break;
            case "ULTIMO_PEDIDO":
                titulo = GuaApp.getInstance().getString(R.string.ultimo_pedidos);
                itens = PedidoRep.getInstance(GuaApp.getInstance()).getItensListaPedido(pedido.getCliente().getCodigoCliente(), 1);
                break;
        }

        // The menu id is reused as the list id.
        Lista lista = new Lista(idMenu, titulo);
        lista.setItemListaList(itens);
        return lista;
    }

    public Param param(Pedido pedido, String idMenu){
        return new Param(pedido, idMenu);
    }

    @Override
    public Lista doInBackground(Param param) {
        return getListaByIdMenu(param.pedido, param.idMenu);
    }
}
