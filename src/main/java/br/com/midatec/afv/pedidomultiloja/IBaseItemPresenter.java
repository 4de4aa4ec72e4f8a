/*
 * Presenter contract for an item screen, generic over its MvpView: looks up a product by code,
 * deletes the current item, and shows prices for a package, price table and quantity, limits and
 * the latest entries.
 */
package br.com.midatec.afv.pedidomultiloja;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.sinc.MvpView;
import br.com.midatec.util.Presenter;

public interface IBaseItemPresenter<T extends MvpView> extends Presenter<T> {

    void buscarProduto(String codigoProduto);

    void excluirItem();

    void showPrecos(Embalagem embalagem, TabelaPrecos tabelaPreco, double qtd);

    void showLimites(String codigoProduto, double qtd);

    void showUltimasEntradas();

}
