/*
 * Base for one order line in the integration JSON. It holds the sold quantity and the sale, ST and
 * FCP values that every item kind carries. Gson uses these field names as the JSON keys, so
 * renaming a field changes the output.
 */
package br.com.midatec.sinc.escritorio;

import java.math.BigDecimal;

public abstract class ItemIntegracao {

    /**
     * Protected, unlike the monetary fields, so subclasses can reach the quantity directly.
     */
    protected double quantidadeVendida;

    private BigDecimal valorVenda;

    private BigDecimal valorSt;

    private BigDecimal valorFcp;

    public double getQuantidadeVendida() {
        return quantidadeVendida;
    }

    public BigDecimal getValorVenda() {
        return valorVenda;
    }

    public BigDecimal getValorFcp() {
        return valorFcp;
    }

    public BigDecimal getValorSt() {
        return valorSt;
    }

    public void setQuantidadeVendida(double quantidadeVendida) {
        this.quantidadeVendida = quantidadeVendida;
    }

    public void setValorVenda(BigDecimal valorVenda) {
        this.valorVenda = valorVenda;
    }

    public void setValorSt(BigDecimal valorSt) {
        this.valorSt = valorSt;
    }

    public void setValorFcp(BigDecimal valorFcp) {
        this.valorFcp = valorFcp;
    }
}
