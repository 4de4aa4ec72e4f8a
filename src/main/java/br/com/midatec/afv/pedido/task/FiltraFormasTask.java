/*
 * Filters a list of payment forms on a background thread by a case-insensitive substring of their
 * description and returns the result as a new list. The query must be non-null because it is
 * lower-cased first. An empty query keeps every non-null form.
 */
package br.com.midatec.afv.pedido.task;

import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.async.SingleAsynchronous;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.List;

public class FiltraFormasTask extends SingleAsynchronous<FiltraFormasTask.Param, List<FormaPagamento>> {

    public static class Param {

        final List<FormaPagamento> formas;
        final String queryDescricao;

        Param(List<FormaPagamento> formas, String queryDescricao) {
            this.formas = formas;
            this.queryDescricao = queryDescricao;
        }
    }

    public static Param param(List<FormaPagamento> formas, String queryDescricao) {
        return new Param(formas, queryDescricao);
    }

    @Override
    public List<FormaPagamento> doInBackground(Param param) {

        final List<FormaPagamento> formas = param.formas;
        final String descricao = param.queryDescricao.toLowerCase();

        // Collections2.filter returns a live view, so it is copied into an ArrayList to give the
        // caller a fixed snapshot; null entries are dropped. Example: the query "Bol" becomes
        // "bol" and matches the description "Boleto".
        return new ArrayList<FormaPagamento>(Collections2.filter(formas, new Predicate<FormaPagamento>() {
            @Override
            public boolean apply(FormaPagamento formas) {
                if (formas == null)
                    return false;
                if (StringUtils.isNullOrEmpty(descricao) == false)
                    return formas.getDescricao().toLowerCase().contains(descricao);
                return true;
            }
        }));
    }
}
