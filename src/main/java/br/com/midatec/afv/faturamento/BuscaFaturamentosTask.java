/*
 * Fetches the faturamento list to show: doInBackground ignores its Void input and returns
 * getAllToShow from the repository obtained through FaturamentosRep.getInstance.
 */
package br.com.midatec.afv.faturamento;

import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.persistence.FaturamentosRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class BuscaFaturamentosTask extends SingleAsynchronous<Void, List<Faturamento>> {

	public BuscaFaturamentosTask(){
	}

	@Override
	public List<Faturamento> doInBackground(Void values) {
		FaturamentosRep repository = FaturamentosRep.getInstance();
		return repository.getAllToShow();
	}
}
