/*
 * Filters payment conditions on a background thread by a case-insensitive description substring
 * and by an exact average term typed as text, returning a new list. With both queries given, a
 * condition must meet both. With only one given, it must meet that one. With neither given,
 * nothing matches. The description query must be non-null since it is lower-cased first.
 */
package br.com.midatec.afv.pedido.task;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.log.GeradorLog;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class FiltraPrazosTask extends SingleAsynchronous<FiltraPrazosTask.Param, List<CondicaoPagamento>> {

    public static class Param {

        final List<CondicaoPagamento> condicoes;
        final String queryDescricao;
        final String queryPrazoMedio;

        Param(
                List<CondicaoPagamento> condicoes,
                String queryDescricao,
                String queryPrazoMedio
        ) {
            this.condicoes = condicoes;
            this.queryDescricao = queryDescricao;
            this.queryPrazoMedio = queryPrazoMedio;
        }
    }

    public static Param param(
            List<CondicaoPagamento> condicoes,
            String queryDescricao,
            String queryPrazoMedio
    ) {
        return new Param(condicoes, queryDescricao, queryPrazoMedio);
    }

    @Override
    public List<CondicaoPagamento> doInBackground(Param param) {

        final List<CondicaoPagamento> condicoes = param.condicoes;
        final String query = param.queryPrazoMedio;
        final String descricao = param.queryDescricao.toLowerCase();

        return new ArrayList<CondicaoPagamento>(Collections2.filter(condicoes, new Predicate<CondicaoPagamento>() {
            @Override
            public boolean apply(CondicaoPagamento condicoes) {
                if (condicoes == null)
                    return false;
                // -1 means "no term filter", so typing -1 as the term acts as if no term had been
                // entered.
                int prazoMedio = -1;
                if (StringUtils.isNullOrEmpty(query) == false) {
                    try {
                        // Parsing is repeated for every condition, so a non-numeric query such as
                        // "30d" fails each time, logs each failure and rejects every condition.
                        prazoMedio = Integer.parseInt(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GeradorLog.InsereLog(null, "doFilter", e);
                        return false;
                    }
                }
                // Both filters set means AND. Example: description "vista" with term "0" keeps
                // only conditions whose description contains "vista" and whose average term is 0.
                if ((StringUtils.isNullOrEmpty(descricao) == false) && prazoMedio != -1)
                    return condicoes.getDescricao().toLowerCase().contains(descricao) &&
                            prazoMedio == condicoes.getPrazoMedio();
                // With only one filter set, the other side of the OR is false, so this reduces to
                // that single test.
                return ((StringUtils.isNullOrEmpty(descricao) == false && condicoes.getDescricao().toLowerCase().contains(descricao)) ||
                        (prazoMedio != -1 && condicoes.getPrazoMedio() == prazoMedio));
            }
        }));
    }
}
