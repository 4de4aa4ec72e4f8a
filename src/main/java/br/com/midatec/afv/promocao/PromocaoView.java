/*
 * Contract the promotions screen implements for its presenter: presenter access, showing
 * promotions, receiving the order, showing errors and finishing.
 */
package br.com.midatec.afv.promocao;

import br.com.midatec.afv.dados.Pedido;
import br.com.midatec.afv.dados.Promocao;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface PromocaoView extends MvpView {
    PromocaoPresenter getPresenter();

    void showPromocoes(List<Promocao> promocoes);

    void onFinish();
    void setPedido(Pedido pedido);

    void onShowError(List<String> pErroList);
}
