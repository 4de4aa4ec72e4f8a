/*
 * Fetches the movements matching a Filtro on a SingleAsynchronous worker thread.
 */
package br.com.midatec.afv.verba.movimentacao;

import br.com.midatec.afv.dados.MovimentacaoVerba;
import br.com.midatec.afv.persistence.MovimentacaoVerbaRep;
import br.com.midatec.async.SingleAsynchronous;

import java.util.List;

/**
 * Loads the verba movements that match the filter.
 */
public class BuscaMovimentacoesTask extends SingleAsynchronous<Filtro, List<MovimentacaoVerba>> {

    @Override
    public List<MovimentacaoVerba> doInBackground(Filtro filtro) {
        // Any exception from the repository is caught by SingleAsynchronous and reported through
        // onError instead of a result.
        return MovimentacaoVerbaRep.getInstance().getAllByFiltro(filtro);
    }
}
