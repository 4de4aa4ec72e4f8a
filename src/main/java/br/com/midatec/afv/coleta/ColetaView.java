/*
 * Contracts that collection screens fulfil for ColetaPresenter, split by screen so the presenter
 * can cast to the sub-interface each action needs.
 */
package br.com.midatec.afv.coleta;

import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.afv.dados.ColetaFoto;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface ColetaView extends MvpView {

    ColetaPresenter getPresenter();


    /**
     * Needed for the competitor lookup, for deleting competitors and items, and for
     * saveConcorrente.
     */
    interface MainView extends ColetaView{
        void showDialogConcorrentes(List<ColetaConcorrente> data);
        void finishConcorrente();
        void excluirConcorrente(int position);
        void excluirItem(int position);

    }

    /**
     * Extends MainView, so a list screen can also show and delete competitors and items.
     */
    interface ListColetaView extends MainView{
        void setList(List<Coleta> data);
        void excluirColeta(int position);
    }

    /**
     * Needed by the form actions: saving, editing, loading a coleta and adding competitors.
     */
    interface CadastroColetaView extends ColetaView{
        void finishCadastro();
        void setColeta(Coleta data);
        void setQuantidade(String quantidade);
        void setValor(double preco);
        void changeDecimal(boolean decimal);
        void addConcorrente(ColetaConcorrente concorrente);
        void setFotosItens(List<ColetaFoto> coletaItemFotoList);
        void finishEdicao(List<ColetaItem> coletaItemList);
    }
}
