/*
 * Screen contract for the questionnaire list: show loaded items, or an empty or error placeholder.
 */
package br.com.midatec.afv.questionario.listagem;

import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.sinc.MvpView;

import java.util.List;

public interface QuestionarioListView extends MvpView {

    void showQuestionarios(List<Questionario> list);

    void showPlaceHolderEmpty();

    void showPlaceHolderError();

}
