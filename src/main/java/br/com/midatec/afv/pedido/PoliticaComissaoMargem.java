/*
 * Decides whether an order's commission rules block it, doing both checks in one pass over the
 * items. Items whose commission is margin-based and flexible, in an order type that uses price
 * tables, are pooled per commission code. Any other item blocks the order as soon as its own flag
 * says so. After the pass, each pool's sales-weighted margin selects a band from its Comissao, and
 * one blocking band blocks the whole order.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Comissao;
import br.com.midatec.afv.dados.ComissaoAcrescimoDesconto;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.dados.TipoPedido;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calcula o bloqueio por comissao-margem sobre o total do pedido (margem ponderada
 * pelo valor de venda, por grupo de comissao) para os grupos que usam a curva no total.
 * Os grupos por item sao avaliados na regra de cada item (ItemPedido#isComissaoBloqueado).
 */
final class PoliticaComissaoMargem {

    private PoliticaComissaoMargem() {
    }

    static boolean bloqueia(List<ItemPedido> itens, Map<String, Comissao> comissoes, TipoPedido tipoPedido) {
        // An order type without rules is never blocked, whatever its items hold.
        if (tipoPedido.isPoliticaSemRegras()) {
            return false;
        }
        boolean tabela = tipoPedido.utilizaTabelaPreco();

        Map<String, MargemGrupo> porGrupo = null;
        for (ItemPedido item : itens) {
            Comissao comissao = comissoes != null ? comissoes.get(item.getCodigoComissao()) : null;
            // Items outside the total-curve rule are judged alone, and the first blocked one ends
            // the loop with true.
            if (!usaFaixaTotal(comissao, tabela)) {
                if (item.isComissaoBloqueado()) {
                    return true;
                }
                continue;
            }
            if (porGrupo == null) {
                porGrupo = new HashMap<>();
            }
            MargemGrupo margemGrupo = porGrupo.get(item.getCodigoComissao());
            if (margemGrupo == null) {
                margemGrupo = new MargemGrupo();
                porGrupo.put(item.getCodigoComissao(), margemGrupo);
            }
            // Example: items selling 100 at margin 20 and 300 at margin 10 pool to (2000 + 3000) /
            // 400 = 12.5 in the band lookup.
            double totalDoItem = item.getValorVenda() * item.getQuantidadeVendida();
            margemGrupo.venda += totalDoItem;
            margemGrupo.margemPonderada += item.getMargemContribuicao() * totalDoItem;
        }
        // No item used the total curve and none blocked on its own.
        if (porGrupo == null) {
            return false;
        }

        for (Map.Entry<String, MargemGrupo> entry : porGrupo.entrySet()) {
            MargemGrupo margemGrupo = entry.getValue();
            // A group with zero sales is skipped, so the division below never runs with a zero
            // divisor.
            if (margemGrupo.venda == 0) {
                continue;
            }
            // comissoes is non-null here, because only a non-null Comissao could have created a
            // group.
            Comissao comissao = comissoes.get(entry.getKey());
            ComissaoAcrescimoDesconto faixa = comissao.getComissaoMargemFaixa(margemGrupo.margemPonderada / margemGrupo.venda);
            if (faixa != null && faixa.bloqueia()) {
                return true;
            }
        }
        return false;
    }

    static boolean usaFaixaTotal(Comissao comissao, boolean tabela) {
        // All four must hold; a null Comissao always falls back to the per-item check.
        return tabela && comissao != null && comissao.isMargem() && comissao.isFlexivel();
    }

    private static final class MargemGrupo {
        double venda;

        double margemPonderada;
    }
}
