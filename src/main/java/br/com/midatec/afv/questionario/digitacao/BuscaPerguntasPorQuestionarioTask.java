/*
 * Runs through SingleAsynchronous with a Questionario as input and returns that questionnaire's
 * questions, read from the PerguntaRep singleton through getAllItens.
 */
package br.com.midatec.afv.questionario.digitacao;

import br.com.midatec.afv.questionario.model.Pergunta;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.afv.questionario.rep.PerguntaRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

/**
 * Busca as perguntas de um Questionário
 */

public class BuscaPerguntasPorQuestionarioTask extends SingleAsynchronous<Questionario, List<Pergunta>> {

    @Override
    public List<Pergunta> doInBackground(Questionario questionario) {
        return PerguntaRep.getInstance().getAllItens(questionario);
    }


}
