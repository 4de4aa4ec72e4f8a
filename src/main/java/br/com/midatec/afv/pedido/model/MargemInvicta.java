/*
 * Margin whose commission margin is fixed at 0, plus two net sale values that are only stored and
 * returned. Its status uses both limits unscaled: below red is VERMELHO, at or above green is
 * VERDE, and otherwise AMARELO.
 */
package br.com.midatec.afv.pedido.model;

public class MargemInvicta extends Margem {

    Double netSale, netSale2;
    public MargemInvicta(final Double percentual, Double netSale, Double netSale2) {
        super(percentual, 0d);
        this.netSale = netSale;
        this.netSale2 = netSale2;
    }

    public Double getNetSale() {
        return netSale;
    }

    public Double getNetSale2() {
        return netSale2;
    }

    @Override
    public STATUS getStatus(double maxLimiteVermelho, double maxLimiteVerde) {
        // Example: limits 10 and 20 with a percentage of 15 give AMARELO.
        if (getPercentual() < maxLimiteVermelho) {
            return STATUS.VERMELHO;
        } else if (getPercentual() >= maxLimiteVerde) {
            return STATUS.VERDE;
        }
        return STATUS.AMARELO;
    }

    public void setNetSale(Double netSale) {
        this.netSale = netSale;
    }

    public void setNetSale2(Double netSale2) {
        this.netSale2 = netSale2;
    }
}
