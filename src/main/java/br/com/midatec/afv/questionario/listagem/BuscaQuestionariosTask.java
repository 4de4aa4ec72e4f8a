/*
 * Background task that loads every questionnaire from the QuestionarioRep singleton; it takes no
 * input and hands the resulting list to its listener.
 */
package br.com.midatec.afv.questionario.listagem;

import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.afv.questionario.rep.QuestionarioRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class BuscaQuestionariosTask extends SingleAsynchronous<Void,List<Questionario>> {

    @Override
    public List<Questionario> doInBackground(Void param) {

        return QuestionarioRep.getInstance().getAll();
    }

}
