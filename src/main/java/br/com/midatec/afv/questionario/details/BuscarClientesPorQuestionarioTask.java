/*
 * Background task that looks up the clients linked to one questionnaire through the ItemQuizRep
 * singleton; QuestionarioDetailPresenter runs it and gets the list back through its listener
 * callbacks.
 */
package br.com.midatec.afv.questionario.details;

import br.com.midatec.afv.questionario.model.ClienteQuestionario;
import br.com.midatec.afv.questionario.model.Questionario;
import br.com.midatec.afv.questionario.rep.ItemQuizRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class BuscarClientesPorQuestionarioTask extends SingleAsynchronous<Questionario, List<ClienteQuestionario>> {

    @Override
    public List<ClienteQuestionario> doInBackground(Questionario param) {
        return ItemQuizRep.getInstance().getClientesByQuestionario(param);
    }
}
