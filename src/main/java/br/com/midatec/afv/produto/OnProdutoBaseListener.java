/*
 * Actions that a product screen's host handles: information, wish list, list, comparison, sharing
 * an image and discounts. The enable flags tell the screen which of them to offer;
 * InatividadeActivity answers false for comparison and for both discount flags.
 */
package br.com.midatec.afv.produto;

import android.os.Parcelable;

import br.com.midatec.afv.dados.Produto;

import java.io.File;

public interface OnProdutoBaseListener {
    void onShowInformacoes(Parcelable object);

    void onAddWishList(Parcelable product);

    void onAdicionarLista(String codigo);

    void onAdicionarComparacao(Parcelable product);

    void onShare(File image);

    void onShare(File image, String nomeProduto);

    void onShare(File image, Produto produto);

    boolean enableAddWishList();

    boolean enableColeta();

    boolean enableComparacao();

    boolean enableDesconto();

    boolean enableDescontoProgressivo();

    void onDesconto(Parcelable product);

    void onShowDescontoProgressivo(Produto produto, double valorDesconto);
}
