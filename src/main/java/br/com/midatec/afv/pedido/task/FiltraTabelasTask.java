/*
 * Filters price tables on a background thread by a case-insensitive description substring and by
 * exact matches on minimum order value and minimum instalment value, each typed as text. A
 * criterion applies only when its query is usable, and every applied criterion must hold. Empty
 * queries therefore keep every non-null table. All three query strings must be non-null because
 * they are lower-cased first.
 */
package br.com.midatec.afv.pedido.task;

import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class FiltraTabelasTask extends SingleAsynchronous<FiltraTabelasTask.Param, List<TabelaPrecos>> {

    public static class Param {

        final List<TabelaPrecos> tabelas;
        final String queryDescricao;
        final String queryVrMinPed;
        final String queryVrMinParc;

        Param(List<TabelaPrecos> tabelas, String queryDescricao, String queryVrMinPed, String queryVrMinParc) {
            this.tabelas = tabelas;
            this.queryDescricao = queryDescricao;
            this.queryVrMinPed = queryVrMinPed;
            this.queryVrMinParc = queryVrMinParc;
        }
    }

    public static Param param(List<TabelaPrecos> tabelas, String queryDescricao, String queryVrMinPed, String queryVrMinParc) {
        return new Param(tabelas, queryDescricao, queryVrMinPed, queryVrMinParc);
    }

    /**
     * Returns -1 both for a blank value and for text that Double.parseDouble rejects, logging only
     * the latter. An unparseable value query is thus ignored rather than rejecting every table.
     */
    private double convertValue(String value) {
        if (StringUtils.isNullOrEmpty(value) == false) {
            try {
                return Double.parseDouble(value);
            } catch (Exception e) {
                e.printStackTrace();
                GeradorLog.InsereLog(null, "convertValue", e);
                return -1;
            }
        }
        return -1;
    }

    @Override
    public List<TabelaPrecos> doInBackground(Param param) {

        final List<TabelaPrecos> tabelas = param.tabelas;
        final String queryVrMinParce = param.queryVrMinParc.toLowerCase();
        final String queryVrMinPedi = param.queryVrMinPed.toLowerCase();
        final String queryDescricao = param.queryDescricao.toLowerCase();

        final double vrMinPedido = convertValue(queryVrMinPedi);
        final double vrMinParcela = convertValue(queryVrMinParce);

        // The flags and parsed values are computed once per call, outside the predicate, instead
        // of once per table.
        final boolean isUsaDesc = StringUtils.isNullOrEmpty(queryDescricao) == false;
        final boolean isUsaVrMinPed = vrMinPedido != -1;
        final boolean isUsaVrMinParcela = vrMinParcela != -1;

        return new ArrayList<TabelaPrecos>(Collections2.filter(tabelas, new Predicate<TabelaPrecos>() {
            @Override
            public boolean apply(TabelaPrecos tabelaPrecos) {

                if (tabelaPrecos == null)
                    return false;

                boolean resultDesc = !isUsaDesc || tabelaPrecos.getDescricao().toLowerCase().contains(queryDescricao);
                // The match uses exact double equality: the query "100" matches a minimum of 100.0
                // but not 99.99, and a query of "-1" disables this filter.
                boolean resultVrMinPed = !isUsaVrMinPed || vrMinPedido == tabelaPrecos.getValorMinimo();
                boolean resultVrMinParcela = !isUsaVrMinParcela || vrMinParcela == tabelaPrecos.getValorParcelaMinima();

                // Example: description "atacado" with both value queries blank keeps every table
                // whose description contains "atacado", whatever its values.
                return resultDesc && resultVrMinPed && resultVrMinParcela;
            }
        }));
    }

}
