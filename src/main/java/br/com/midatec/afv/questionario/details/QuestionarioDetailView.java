/*
 * Screen contract the presenter drives: a client list, or a placeholder for no results or a failed
 * load; loading, toast and fragment-manager calls come from MvpView.
 */
package br.com.midatec.afv.questionario.details;

import br.com.midatec.afv.questionario.model.ClienteQuestionario;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface QuestionarioDetailView extends MvpView {
    void showClientes(List<ClienteQuestionario> clientes);

    void showPlaceHolderEmpty();

    void showPlaceHolderError();
}
