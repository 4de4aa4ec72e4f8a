/*
 * Contract through which the product catalog logic drives its screen. It can show, update and hide
 * a blocking loading screen, raise alerts, hand over string sets for the mix, coleta and grupo
 * econômico, and push product lists to be ordered, filtered or replaced. It also updates the typed
 * and wish counters and asks the screen to open other screens, with or without a request code.
 */
package br.com.midatec.afv.produto;

import android.os.Bundle;

import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.MvpView;

import java.util.List;
import java.util.Set;

public interface ProdutoCatalogoView extends MvpView {

    /**
     * Sort options as distinct int codes from 0 to 8. A new option needs a code not yet used.
     */
    int ORDER_DESCRICAO = 0;
    int ORDER_CODIGO = 1;
    int ORDER_PRECO = 2;
    int ORDER_VENDIDO = 3;
    int ORDER_VENDIDO_RAMO = 4;
    int ORDER_VENDIDO_CIDADE = 5;
    int ORDER_VENDIDO_BAIRRO = 6;
    int ORDER_MIX_EMBALAGEM_CRESCENTE = 7;
    int ORDER_MIX_EMBALAGEM_DECRESCENTE = 8;

    void showLoadBlockScreen(int mensagemResId, int titleResId);

    void hideLoadBlockScreen();

    void updateProgressBlockScreen(Progress progress);

    void showAlertOk(int messageResId, int titleResId);

    void startActivity(Object intent);

    void setMixSet(Set<String> mixSet);

    void setColetaSet(Set<String> coletaSet);

    void setListGuarani(List<Produto> guaraniList);

    void setMixGrupoEconomicoSet(Set<String> mixGrupoEconomicoSet);

    void setSearch(String search);

    void orderProdutoList(List<Produto> produtoList, Produto produto);

    void filterProdutoList(List<Produto> produtoList);

    void filterProdutoList(List<Produto> produtoList, Produto produto);

    void updateProdutoList(List<Produto> produtoList, Produto produto);

    void updateDigitadosCount(int count);

    void updateWishCount(int count);

    void requestEditColeta(ColetaItem coletaItem);

    void requestColeta(Coleta coleta, Produto produto);

    void requestForAction(Class<?> clazz, Bundle bundle, int requestCode);

    void showErrorSemPreco();

    void updateProdutoList(List<Produto> produtoList);

    void showErrorAdicionarTudoALista();

}
