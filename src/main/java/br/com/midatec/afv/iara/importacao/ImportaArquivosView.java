/*
 * Defines the callbacks the presenter uses to drive the import screen: showing and hiding the
 * progress dialog, progress updates, the error-row screen and opening the catalog with the
 * imported list. ImportaArquivosActivity implements it.
 */
package br.com.midatec.afv.iara.importacao;

import br.com.midatec.afv.dados.Lista;
import br.com.midatec.async.Progress;
import br.com.midatec.sinc.MvpView;

import java.util.List;

interface ImportaArquivosView extends MvpView {

    void openCatalogo(Lista lista);

    void showLoadImportaArquivo(int mensagem);

    void hideLoadImportaArquivo();

    void updateProgress(Progress progress);

    /**
     * Receives the rejected rows plus how many items were imported, for ErroImportacaoActivity's
     * subtitle.
     */
    void showErrosImportacao(List<ItemErroImportacao> erroImportacaoList, int quantidadeImportados);
}
