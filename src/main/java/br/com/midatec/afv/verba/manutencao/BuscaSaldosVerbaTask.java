package br.com.midatec.afv.verba.manutencao;

import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

/**
 * Loads the representatives' verba balances, net of the movements not sent yet, filtered by name
 * and leaving out the origin of a transfer when one is given.
 */
public class BuscaSaldosVerbaTask extends SingleAsynchronous<BuscaSaldosVerbaTask.Param, List<SaldoVerba>> {

    @Override
    public List<SaldoVerba> doInBackground(Param param) {
        return SaldoRep.getInstance(getContext()).getAllComMovimentacao(param.query, param.origem);
    }

    public Param param(String query, SaldoVerba origem) {
        return new Param(query, origem);
    }

    public static class Param {
        final String query;
        final SaldoVerba origem;

        public Param(String query, SaldoVerba origem) {
            this.query = query;
            this.origem = origem;
        }
    }
}
