/*
 * Carries one set of eleven figures for a personalized report, filled by position in the
 * constructor and then exposed through individual getters and setters with no calculation between
 * them. Apart from the single String field, values use boxed Double and Integer, so each can be
 * absent. The class is Serializable so an instance can be passed or stored whole.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class RaioXPersonalizado  implements Serializable {

	/**
	 * Deserialization compares this number with the one stored alongside the data and rejects the
	 * data on a mismatch.
	 */
	private static final long serialVersionUID = 1L;

	private String estDatabase;
	/**
	 * Boxed types let a figure be null; unboxing a null returned by one of these getters into a
	 * primitive double or int throws NullPointerException.
	 */
	private Double estMetaFaturamento;
	private Double estFaturado;
	private Double estVendaDia;
	private Double estDevolucoes;
	private Double estSaldoVerba;
	private Double estTitulosVencer;
	private Double estTitulosVencidos;
	private Integer estPosCliente;
	private Integer estPosItens;
	private Double  estMarcaPropria;
	
	/**
	 * Parameters are positional, and seven of them are consecutive Doubles from estMetaFaturamento
	 * through estTitulosVencidos, so a swapped argument compiles and goes unnoticed.
	 */
	public RaioXPersonalizado(String estDatabase, Double estMetaFaturamento,
			Double estFaturado, Double estVendaDia, Double estDevolucoes,
			Double estSaldoVerba, Double estTitulosVencer,
			Double estTitulosVencidos, Integer estPosCliente,
			Integer estPosItens, Double estMarcaPropria) {
		this.estDatabase = estDatabase;
		this.estMetaFaturamento = estMetaFaturamento;
		this.estFaturado = estFaturado;
		this.estVendaDia = estVendaDia;
		this.estDevolucoes = estDevolucoes;
		this.estSaldoVerba = estSaldoVerba;
		this.estTitulosVencer = estTitulosVencer;
		this.estTitulosVencidos = estTitulosVencidos;
		this.estPosCliente = estPosCliente;
		this.estPosItens = estPosItens;
		this.estMarcaPropria = estMarcaPropria;
	}

	/**
	 * Getters return the stored object itself, null included.
	 */
	public String getEstDatabase() {
		return estDatabase;
	}

	public Double getEstDevolucoes() {
		return estDevolucoes;
	}

	public Double getEstFaturado() {
		return estFaturado;
	}

	public Double getEstMarcaPropria() {
		return estMarcaPropria;
	}

	public Double getEstMetaFaturamento() {
		return estMetaFaturamento;
	}

	public Integer getEstPosCliente() {
		return estPosCliente;
	}

	public Integer getEstPosItens() {
		return estPosItens;
	}

	public Double getEstSaldoVerba() {
		return estSaldoVerba;
	}

	public Double getEstTitulosVencer() {
		return estTitulosVencer;
	}

	public Double getEstTitulosVencidos() {
		return estTitulosVencidos;
	}

	public Double getEstVendaDia() {
		return estVendaDia;
	}

	/**
	 * Setters replace a single value without checks; passing null clears it.
	 */
	public void setEstDatabase(String estDatabase) {
		this.estDatabase = estDatabase;
	}

	public void setEstDevolucoes(Double estDevolucoes) {
		this.estDevolucoes = estDevolucoes;
	}

	public void setEstFaturado(Double estFaturado) {
		this.estFaturado = estFaturado;
	}

	public void setEstMarcaPropria(Double estMarcaPropria) {
		this.estMarcaPropria = estMarcaPropria;
	}

	public void setEstMetaFaturamento(Double estMetaFaturamento) {
		this.estMetaFaturamento = estMetaFaturamento;
	}

	public void setEstPosCliente(Integer estPosCliente) {
		this.estPosCliente = estPosCliente;
	}

	public void setEstPosItens(Integer estPosItens) {
		this.estPosItens = estPosItens;
	}

	public void setEstSaldoVerba(Double estSaldoVerba) {
		this.estSaldoVerba = estSaldoVerba;
	}

	public void setEstTitulosVencer(Double estTitulosVencer) {
		this.estTitulosVencer = estTitulosVencer;
	}

	public void setEstTitulosVencidos(Double estTitulosVencidos) {
		this.estTitulosVencidos = estTitulosVencidos;
	}

	public void setEstVendaDia(Double estVendaDia) {
		this.estVendaDia = estVendaDia;
	}
	
	
}
