/*
 * Filters a list of billing records with a Filtro on a background task and sorts the matches when
 * the filter has an order. The presenter builds the input with param(filtro, list) and receives
 * the result in onSuccess.
 */
package br.com.midatec.afv.faturamento;

import br.com.midatec.afv.dados.Faturamento;
import br.com.midatec.async.SingleAsynchronous;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FiltraFaturamentosTask extends SingleAsynchronous<FiltraFaturamentosTask.Param, List<Faturamento>> {


    public Param param(Filtro f, List<Faturamento> faturamentos) {
        return new Param(f, faturamentos);
    }

    @Override
    public List<Faturamento> doInBackground(Param param) {

        List<Faturamento> faturamentos = param.faturamentos;
        final Filtro filtro = param.filtro;

        // An empty input, or a filter with no criteria, returns the same list object without
        // filtering or sorting it.
        if (faturamentos == null || faturamentos.isEmpty()) {
            return faturamentos;
        } else if (filtro == null || filtro.isEmpty()) {
            return faturamentos;
        }

        // Collections2.filter gives a lazy view over the input; copying it into an ArrayList makes
        // a separate list, so the sort below leaves the caller's list unchanged.
        ArrayList<Faturamento> result = new ArrayList<>(Collections2.filter(faturamentos, new Predicate<Faturamento>() {
            @Override
            public boolean apply(Faturamento faturamento) {
                return filtro.apply(faturamento);
            }
        }));

        if (filtro.hasOrder()) {
            Collections.sort(result, filtro.getSort().getComparator());
        }

        return result;
    }

    static class Param {
        Filtro filtro;
        List<Faturamento> faturamentos;

        public Param(Filtro f, List<Faturamento> faturamentos) {
            filtro = f;
            this.faturamentos = faturamentos;
        }
    }


}
