/*
 * Callbacks through which the suggestion presenter drives the catalogue screen: binding the
 * products, showing footer totals and counts, showing and updating the add-to-order progress,
 * showing the empty placeholder and errors, and finishing with a result.
 */
package br.com.midatec.afv.pedido.sugestao;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.MvpView;

import java.util.List;

interface CatalogoIaraView extends MvpView {
    void showAjusteTabelaPrecoFixo();

    void showErroAddItensTrocaHistorico();

    void showErroAddItensRamoExclusivo();

    void showLoadAddItensPedido(int message);

    void hideProgressAddItensPedido();

    void updateProgressAddItensPedido(Progress progress);

    void onFinalizeAndReturn();

    void bindListaProdutos(List<Produto> produtos);

    void showPlaceHolderEmpty();

    void setFooterTotal(double total);

    void setFooterQuantidadeSelecionada(int quantidade);
}
