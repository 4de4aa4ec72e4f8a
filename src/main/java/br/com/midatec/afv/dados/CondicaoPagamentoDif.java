/*
 * Serializable record of codigo, numeroDias, percDebitoVerba and a utilizado flag, with plain
 * accessors and no logic of its own.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class CondicaoPagamentoDif implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values for utilizado; the setter accepts any string, so these constants are the convention,
     * not a check.
     */
    public static final String DESMARCADO = "N";
    public static final String MARCADO = "S";

    private String codigo;
    private Integer numeroDias;
    private Double percDebitoVerba;
    private String utilizado;//S ou N

    public String getCodigo() {
        return codigo;
    }

    public Integer getNumeroDias() {
        return numeroDias;
    }

    public Double getPercDebitoVerba() {
        return percDebitoVerba;
    }

    public String getUtilizado() {
        return utilizado;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setNumeroDias(Integer numeroDias) {
        this.numeroDias = numeroDias;
    }

    public void setPercDebitoVerba(Double percDebitoVerba) {
        this.percDebitoVerba = percDebitoVerba;
    }

    public void setUtilizado(String utilizado) {
        this.utilizado = utilizado;
    }

}
