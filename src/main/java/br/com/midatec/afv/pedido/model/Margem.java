/*
 * Holds a margin percentage and a commission margin and classifies the percentage as a
 * traffic-light status; subclasses override the classification.
 */
package br.com.midatec.afv.pedido.model;

public class Margem {

    public enum STATUS {VERMELHO, AMARELO, VERDE};

    private Double percentual, margemComissao;

    public Margem(final Double percentual, final Double margemComissao) {
        this.percentual = percentual;
        this.margemComissao = margemComissao;
    }

    public Double getMargemComissao() {
        return margemComissao;
    }

    public Double getPercentual() {
        return percentual;
    }

    /**
     * Divides the red limit by 100 before comparing, so 25 means 0.25, and returns only VERDE or
     * VERMELHO.
     */
    public STATUS getStatus(double maxLimiteVermelho, double maxLimiteVerde) {
        if (percentual >= maxLimiteVermelho / 100d) {
            return Margem.STATUS.VERDE;
        }
        return Margem.STATUS.VERMELHO;
    }

    public void setMargemComissao(Double margemComissao) {
        this.margemComissao = margemComissao;
    }

    public void setPercentual(Double percentual) {
        this.percentual = percentual;
    }
}
