/*
 * View contract for promotion selection: it shows promotions and their items, toggles the apply
 * and cancel buttons, and ends the flow.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.ItemPedidoProm;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface PromocaoView extends MvpView{

    void showPromocoes(List<Promocao> promocoes);

    void enableAplicaButton(boolean checked);

    void enableCancelButton(boolean checked);

    void showItensPromocao(List<ItemPedidoProm> itens);

    void finalizar();
}
