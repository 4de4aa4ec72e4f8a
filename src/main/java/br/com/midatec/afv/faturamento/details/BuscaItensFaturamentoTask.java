/*
 * Background job for SingleAsynchronous that takes one Faturamento and returns its billed items
 * from the ItemFaturamentoRep singleton.
 */
package br.com.midatec.afv.faturamento.details;

import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.afv.dados.ItemFaturamento;
import br.com.midatec.afv.persistence.ItemFaturamentoRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

public class BuscaItensFaturamentoTask extends SingleAsynchronous<Faturamento, List<ItemFaturamento>>    {
    @Override
    public List<ItemFaturamento> doInBackground(Faturamento faturamento) {
        return ItemFaturamentoRep.getInstance().getByFaturamento(faturamento);
    }
}
