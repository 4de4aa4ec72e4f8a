/*
 * Screen contract for questionnaire entry: besides MvpView, it shows the questions or an empty or
 * error placeholder.
 */
package br.com.midatec.afv.questionario.digitacao;

import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.sinc.MvpView;

import java.util.List;

/**
 * View do digitação questionário
 */

public interface DigitacaoQuestionarioView extends MvpView {

    void showPlaceHolderEmpty();

    void showPlaceHolderError();

    void showPerguntas(List<Pergunta> perguntas);
}
