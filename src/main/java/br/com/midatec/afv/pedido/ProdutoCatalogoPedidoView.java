/*
 * Extends the product catalog view and the quick-sale view with callbacks used while adding
 * products to an order. It adds error displays for exclusive-segment and trade-history rules, a
 * reset of restrictions, an update of lists, and sales-suggestion and assistant hooks. Some
 * callbacks return a boolean so the caller can learn what the view decided.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Lista;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.pedido.item.VendaRapidaView;
import br.com.midatec.afv.produto.ProdutoCatalogoView;

import java.util.ArrayList;

public interface ProdutoCatalogoPedidoView extends ProdutoCatalogoView, VendaRapidaView {

    void showErroAddItensRamoExclusivo();

    void showErroAddItensTrocaHistorico();

    void setIsShowingDigitados(boolean isDigitados);

    void resetRestricoes();

    void updateListasGuarani(ArrayList<Lista> lista);

    /**
     * Receives the codes to add, the codes cancelled and the codes already typed. The returned
     * boolean reports the view's decision to the caller.
     */
    boolean onRamoExclusivo(ArrayList<String> listAdicionarPedido, ArrayList<String> listCan, ArrayList<String> digitados);

    boolean showErroMedicamentoSivisa(String message, Produto produto, int quantSaldo);

    void openIara();

    void onSuccessSugestaoVenda();
}
