/*
 * Serializable record of a sales goal: a numeric code, description, representative, content type,
 * and start and end dates kept as plain strings. It also holds a minimum percentage, the target
 * value and the amount achieved. It only stores values; no progress or percentage is computed
 * here.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class Meta implements Serializable {
    private static final long serialVersionUID = 1L;
    private int codigo;
    private String descricao;
    /**
     * Dates are stored as text exactly as set; nothing here parses or checks their format, so
     * comparing them is up to the caller.
     */
    private String dtFinal;
    private String dtInicial;
    private double percentualMinimo;
    private String representante;
    private String tipoConteudo;
    /**
     * The target and achieved amounts are independent doubles; neither setter checks one against
     * the other.
     */
    private double valorMeta;
    private double valorRealizado;


    public int getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getDtFinal() {
        return dtFinal;
    }

    public String getDtInicial() {
        return dtInicial;
    }

    public double getPercentualMinimo() {
        return percentualMinimo;
    }

    public String getRepresentante() {
        return representante;
    }

    public String getTipoConteudo() {
        return tipoConteudo;
    }

    public double getValorMeta() {
        return valorMeta;
    }

    public double getValorRealizado() {
        return valorRealizado;
    }

    public void setCodigo(int codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setDtFinal(String dtFinal) {
        this.dtFinal = dtFinal;
    }

    public void setDtInicial(String dtInicial) {
        this.dtInicial = dtInicial;
    }

    public void setPercentualMinimo(double percentualMinimo) {
        this.percentualMinimo = percentualMinimo;
    }

    public void setRepresentante(String representante) {
        this.representante = representante;
    }

    public void setTipoConteudo(String tipoConteudo) {
        this.tipoConteudo = tipoConteudo;
    }

    public void setValorMeta(double valorMeta) {
        this.valorMeta = valorMeta;
    }

    public void setValorRealizado(double valorRealizado) {
        this.valorRealizado = valorRealizado;
    }

    /**
     * Shows only the description, e.g. Meta{descrição='X'}; codes, dates and values are left out.
     */
    @Override public String toString() {
        return "Meta{" +
                "descrição='" + descricao + '\'' +
                '}';
    }
}
