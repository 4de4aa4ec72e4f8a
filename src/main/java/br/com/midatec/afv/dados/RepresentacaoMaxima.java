/*
 * Immutable holder set once in the constructor: a map from order items to decimal amounts, a
 * decimal total for those items and a promotion percentage, all read back only through getters.
 */
package br.com.midatec.afv.dados;

import java.math.BigDecimal;
import java.util.Map;

public class RepresentacaoMaxima {
    private final Map<ItemPedido, BigDecimal> itens;
    private final BigDecimal itensValorTotal;
    private final double promocaoPercentual;

    public RepresentacaoMaxima(Map<ItemPedido, BigDecimal> itens,
                               BigDecimal itensValorTotal,
                               double promocaoPercentual) {
        // The caller's map is stored as passed, not copied, so later changes to it show through
        // getItens.
        this.itens = itens;
        this.itensValorTotal = itensValorTotal;
        this.promocaoPercentual = promocaoPercentual;
    }

    public Map<ItemPedido, BigDecimal> getItens() {
        return itens;
    }

    public BigDecimal getItensValorTotal() {
        return itensValorTotal;
    }

    public double getPromocaoPercentual() {
        return promocaoPercentual;
    }
}
