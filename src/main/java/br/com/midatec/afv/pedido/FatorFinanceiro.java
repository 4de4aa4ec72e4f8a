/*
 * Computes the price multiplier for an order item from the payment condition, client, price table,
 * freight percentage and company discount, and turns it into the item's original value. The first
 * calculaValorOriginal gets the multiplier from getFator, or uses 1 when the order type uses no
 * price table. The second calculaValorOriginal scales that multiplier by quantity and adds the
 * Param surcharge and the freight amount. getFatorMargem repeats getFator except for the gate on
 * the payment factor.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.afv.dados.Empresa;
import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.MathUtil;

public class FatorFinanceiro {
    /**
     * The fatorFrete argument is not the freight share computed inside getFator; it is passed
     * straight through and added later as an amount.
     */
    public static double calculaValorOriginal(Cliente cliente, CondicaoPagamento condicaoPagamento, TabelaPrecos tabelaPrecos, Integer prazo, boolean isFreteItem, double percentualFrete, Empresa empresa, double percentualFixoItem, double quantidade, double fatorFrete, BasePedido pedido) {
        double fator = pedido.getTipoPedido().utilizaTabelaPreco()? getFator(cliente, condicaoPagamento, tabelaPrecos, prazo, isFreteItem, percentualFrete, empresa, pedido.getTipoPedido()): 1;
        return calculaValorOriginal(fator, isFreteItem, percentualFixoItem, quantidade, fatorFrete, pedido.getTipoPedido());
    }

    public static double getFator(Cliente cliente, CondicaoPagamento condicaoPagamento, TabelaPrecos tabelaPrecos, Integer prazo, boolean isFreteItem, double percentualFrete, Empresa empresa, TipoPedido tipoPedido) {
        // For a price-table order type, a missing payment condition, price table or client yields
        // the neutral factor 1 before any of them is read.
        if (tipoPedido.utilizaTabelaPreco() && (condicaoPagamento == null || tabelaPrecos == null || cliente == null)) {
            return 1;
        }

        double fator = 1;
        // Proportional conditions take the factor from prazo when isPrazoAberto is on and from the
        // condition alone otherwise; other conditions use the stored factor as is.
        if (condicaoPagamento.getFatorFinanceiro() > 0 && condicaoPagamento.aplicaAFV()) {
            if (condicaoPagamento.isProporcional()) {
                if (Param.getParam().isPrazoAberto()) {
                    fator = condicaoPagamento.calculaFatorFinanceiro(prazo);
                } else {
                    fator = condicaoPagamento.calculaFatorFincanceiro();
                }
            } else {
                fator = condicaoPagamento.getFatorFinanceiro();
            }
        }

        // Exemption resets only the payment factor, and freight, the client percentage and the
        // company discount still apply on top of it.
        if (cliente.isFinanceiroIsento() || (tabelaPrecos != null && tabelaPrecos.isIsenta()) || cliente.isVip()) {
            fator = 1;
        }

        double percSalvamento = Param.getParam().isDesembuteFreteItem() ? 0 : isFreteItem ? percentualFrete : 0;

        // Each percentage compounds on the running factor: 1.05 with 10% freight gives 1.155, a
        // client percentage of 2 makes it 1.1781, and a company discount of 5 then gives 1.119195.
        double fatorFrete = fator * (percSalvamento / 100);
        fator += fatorFrete;

        if (cliente.aplicaPercentualTabela()) {
            fator += fator * (cliente.getPercentualTabela() / 100);
        }

        if (empresa != null && empresa.getPercDesconto() != 0) {
            fator += fator * (empresa.getPercDesconto() / 100) * -1;
        }

        // A factor that ends at exactly 0 falls back to 1 before MathUtil.Arre is applied with 4.
        return MathUtil.Arre((fator != 0 ? fator : 1), 4);
    }

    // Mesmo cálculo de getFator, mas condicionado a aplicaAFVMargem
    public static double getFatorMargem(Cliente cliente, CondicaoPagamento condicaoPagamento, TabelaPrecos tabelaPrecos, Integer prazo, boolean isFreteItem, double percentualFrete, Empresa empresa, TipoPedido tipoPedido) {
        if (tipoPedido.utilizaTabelaPreco() && (condicaoPagamento == null || tabelaPrecos == null || cliente == null)) {
            return 1;
        }

        double fator = 1;
        // Only this gate differs from getFator, so the two factors differ only for conditions
        // where aplicaAFV and aplicaAFVMargem disagree.
        if (condicaoPagamento.getFatorFinanceiro() > 0 && condicaoPagamento.aplicaAFVMargem()) {
            if (condicaoPagamento.isProporcional()) {
                if (Param.getParam().isPrazoAberto()) {
                    fator = condicaoPagamento.calculaFatorFinanceiro(prazo);
                } else {
                    fator = condicaoPagamento.calculaFatorFincanceiro();
                }
            } else {
                fator = condicaoPagamento.getFatorFinanceiro();
            }
        }

        if (cliente.isFinanceiroIsento() || (tabelaPrecos != null && tabelaPrecos.isIsenta()) || cliente.isVip()) {
            fator = 1;
        }

        double percSalvamento = Param.getParam().isDesembuteFreteItem() ? 0 : isFreteItem ? percentualFrete : 0;

        double fatorFrete = fator * (percSalvamento / 100);
        fator += fatorFrete;

        if (cliente.aplicaPercentualTabela()) {
            fator += fator * (cliente.getPercentualTabela() / 100);
        }

        if (empresa != null && empresa.getPercDesconto() != 0) {
            fator += fator * (empresa.getPercDesconto() / 100) * -1;
        }

        return MathUtil.Arre((fator != 0 ? fator : 1), 4);
    }

    public static double calculaValorOriginal(double fator, boolean isFreteItem, double percentualFixoItem, double quantidade, double fatorFrete, TipoPedido tipoPedido) {
        // percentualFixoItem is used as a fraction, not divided by 100: quantity 10, factor 1.1
        // and 0.05 give 10 × 1.155 = 11.55, and a 2% surcharge below makes it 11.781.
        double original = quantidade * (fator + ((percentualFixoItem) * fator));
        double percentual = Param.getParam().getAcrescimoTabelaPreco();

        if (Param.getParam().isPermiteAcrescTabPrecoOriginal()) {
            original = original + (percentual / 100) * original;
        }
        // Freight is added once, without scaling by quantity, and only for freight items on
        // price-table orders while isDesembuteFreteItem is off.
        if (tipoPedido.utilizaTabelaPreco() && !Param.getParam().isDesembuteFreteItem() && isFreteItem && fatorFrete > 0) {
            original += fatorFrete;
        }

        return original;
    }
}
