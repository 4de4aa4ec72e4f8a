/*
 * Declares the screen contract for editing one order item. The caller pushes product, price table,
 * packaging, quantity, stock and payment-condition values in through set methods, and reads the
 * user's current entries back through the provide methods. Each rejected business rule is reported
 * through its own onError method, some carrying the limit or message to show. Input modes, field
 * enablement and visibility are switched by separate calls, and lists such as packagings,
 * suggested products, price tables and multi-instance items are handed over whole.
 */
package br.com.midatec.afv.pedidomultiloja;

import android.content.Intent;

import br.com.midatec.afv.dados.Embalagem;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface BaseItemView extends MvpView {

    /**
     * Input mode passed to changeInputQuantidade and changeInputExpressa; how each constant maps
     * to a keyboard is left to the implementation.
     */
    enum InputType {INPUT_DECIMAL, INPUT_NUMBER, INPUT_ALPHANUMERIC, INPUT_USER_CHOOSE}

    void onScanResult(String contents, boolean isPersistente);
    void enableQuantity(boolean isEnable);
    void changeInputQuantidade(InputType inputType);
    void changeInputExpressa(InputType inputType);
    void onErrorProdutoNaoAutorizado();
    void setSaldoEstoque(String mensagem);
    void onErrorQuantidadeTabelaMinimo(double quantidadeMinima);
    void onErrorQuantidadeTabelaMaximo(double quantidadeMaxima);
    void onErrorProdutoSuspenso(String motivoSuspensao);
    void OnErrorPreco();
    void onErrorTabelaNaoPermiteDescAcresCab(String mensagemErro);
    void OnErrorSemSegregacao();
    void onErrorSegregacaoQuantidade(double quantidade, double numeroQuantidade);
    void onErrorSegregacao(int quantidade);
    void onErrorPrazoNaoPermitido();
    void invisibleTabPreco(boolean invisible);
    void visibleLimites(boolean visible);
    void onErrorSemPreco();
    void setTabelaPreco(TabelaPrecos tabelaPrecos);
    void onErroSemTabelaPrecoMargem();
    void onErrorSemEstoque(String produtoSemEstoque);
    void onErrorTroca();
    void onErrorTrocaHistorico();
    void enableSegregacao(boolean enable);
    void requestFocusQuantidade();
    void selectTabelaFirst();
    void setEmbalagem(Embalagem produtoEmbalagem);
    /**
     * Along with provideQuantidade, provideValorUnitario, providePercDesconto and
     * provideTabelaPreco, lets the caller read what is currently entered on screen; quantity, unit
     * value and discount come back as double rather than text.
     */
    Embalagem provideEmbalagem();
    void setQuantidade(String quantidade);
    double provideQuantidade();
    void setValorUnitario(String valorUnitario);
    double provideValorUnitario();
    void setValorOriginalVisibility(boolean visible);
    void enableValorUnitario(boolean isEnabled);
    /**
     * Unlike the other dialog-style calls, this returns a boolean, so the caller can branch on its
     * outcome.
     */
    boolean openDialogRamoAtividadeExclusivo();
    void setPercentualDesconto(String percDesc);
    double providePercDesconto();
    void visibleExcluir(boolean visible);
    void enablePercentualDesconto(boolean enabled);
    void setRecyclerViewEtiquetas(Produto produto);
    void setProdutoDescricao(String produtoRef, String produtoDescricao);
    void setCondicaoPagamento(String condicaoText);
    void setCondicaoVisibility(boolean visible);
    void onErrorQuantidadeInvalida();
    void setProdutoMarca(String marca);
    void setMultiploEmbalagemVisibility(boolean visible);
    void setQuantidadeMultipla(String multiple);
    void onErrorValorUnitarioInvalido();
    void requestFocusSearch();
    TabelaPrecos provideTabelaPreco();
    void onErrorEmbalagem();
    void onErrorTabelaEmbalagem();
    void onErrorTabelaFator();
    void onErrorTabelaExclusiva(TabelaPrecos tabelaPreco);
    void onErrorPrecoMinimo(double valorUnitarioMinimo);
    void onErrorQtdeMinimaEmbalagem(double quantidadeMinima);
    void onErrorEstoqueFuturo();
    void goToDetalhesActivity(Produto produto);

    void showLoad();

    void onSuccessSaveOrUpdate(Produto produto, boolean isUpdate);

    void onErrorVendaNaoAutorizadaComissaoValidade();

    void onSuccessDelete(Produto produto);

    /**
     * Takes an Android Intent and request code, matching the start-for-result pattern of Android
     * activities.
     */
    void startForResult(Intent intent, int requestCode);

    void onErrorEmbalagemSemCadastro();

    void onChangeEmbalagemList(List<Embalagem> embalagemList);

    void setQuantidadeProximasEntradas(String proximaEntrada);

    void setQuantidadeEstoque(String quantidadeEstoque);

    void setEditorActionListener();

    void setEstoqueVisibility(boolean b);

    /**
     * Passes back the product and a result code, so an implementation can end the screen with a
     * result for whoever opened it.
     */
    void finishResult(Produto produto, int resultCode);

    void showEstoqueFuturoActivity(boolean b);

    void addFocusChangeSearchView();

    void showLoadSugestaoProduto();

    void onChangeSugestaoProdutoList(List<Produto> produtoList);

    void onAvisoSemEntradaProduto();

    void onChangeTabelaPrecoList(List<TabelaPrecos> tabelaPrecos);

    /**
     * Hands over the whole list at once; showDialogMultiItem is a separate call, so showing the
     * list and opening the dialog are not tied together here.
     */
    void showMultiItens(List<ItemPedidoMultiInstancia> itemPedidoMultiInstanciaList);

    void showDialogMultiItem();
}
