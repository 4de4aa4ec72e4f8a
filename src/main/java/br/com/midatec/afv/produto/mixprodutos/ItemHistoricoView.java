/*
 * Screen contract for the mix history: the presenter pushes the loaded entries through setList and
 * a summed value through setValorTotal.
 */
package br.com.midatec.afv.produto.mixprodutos;

import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.sinc.MvpView;

import java.util.ArrayList;

interface ItemHistoricoView extends MvpView {
    void setList(ArrayList<ItemHistoricoMensalProduto> result);

    void setValorTotal(double valorTotal);
}
