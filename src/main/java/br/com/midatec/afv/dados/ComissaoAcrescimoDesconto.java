/*
 * One range row of a commission rule: a type, an inclusive range (faixaInicial to faixaFinal) that
 * Comissao matches a percentage against, a start and final percentage, and a block flag.
 * Serializable, so Comissao can write its list of rows into a Parcel.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class ComissaoAcrescimoDesconto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String codigo;
	private String tipo;
	private double faixaInicial;
	private double faixaFinal;
	private double percentualInicial;
	/**
	 * Comissao.getComissaoAcrescimoDescontoMaxima compares rows by this value to find the highest.
	 */
	private double percentualFinal;
	private String bloquear;

	public ComissaoAcrescimoDesconto() {
		
	}

	public ComissaoAcrescimoDesconto(String codigo, String tipo,
			double faixaInicial, double faixaFinal, double percentualInicial,
			double percentualFinal, String bloquear) {

        // bloquear must not be null here; an empty string becomes "N", so bloqueia returns false.
        if (bloquear.length() == 0) {
            bloquear = "N";
        }

	    this.codigo = codigo;
		this.tipo = tipo;
		this.faixaInicial = faixaInicial;
		this.faixaFinal = faixaFinal;
		this.percentualInicial = percentualInicial;
		this.percentualFinal = percentualFinal;
		this.bloquear = bloquear;
	}

	/**
	 * True only for the exact string "S"; any other value, "N" included, does not block.
	 */
	public boolean bloqueia() {

        return this.bloquear.equals("S");

    }

    public String getBloquear() {
		return bloquear;
	}
	
    public String getCodigo() {
		return codigo;
	}
    
	public double getFaixaFinal() {
		return faixaFinal;
	}

	public double getFaixaInicial() {
		return faixaInicial;
	}

	public double getPercentualFinal() {
		return percentualFinal;
	}

	public double getPercentualInicial() {
		return percentualInicial;
	}

	public String getTipo() {
		return tipo;
	}

	public void setBloquear(String bloquear) {
		this.bloquear = bloquear;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setFaixaFinal(double faixaFinal) {
		this.faixaFinal = faixaFinal;
	}

	public void setFaixaInicial(double faixaInicial) {
		this.faixaInicial = faixaInicial;
	}

	public void setPercentualFinal(double percentualFinal) {
		this.percentualFinal = percentualFinal;
	}

	public void setPercentualInicial(double percentualInicial) {
		this.percentualInicial = percentualInicial;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
}
