/*
 * Three-level status that compares the percentage with both limits as given, without dividing by
 * 100: below red is VERMELHO, at or above green is VERDE, and anything in between is AMARELO.
 */
package br.com.midatec.afv.pedido.model;

public class MargemGuarani extends Margem {

    public MargemGuarani(Double percentual, Double margemComissao) {
        super(percentual, margemComissao);
    }

    @Override
    public Margem.STATUS getStatus(double maxLimiteVermelho, double maxLimiteVerde) {
        if (getPercentual() < maxLimiteVermelho) {
            return Margem.STATUS.VERMELHO;
        } else if (getPercentual() >= maxLimiteVerde) {
            return Margem.STATUS.VERDE;
        }
        return Margem.STATUS.AMARELO;
    }

}
