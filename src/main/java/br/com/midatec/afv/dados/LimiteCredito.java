/*
 * Plain serializable record of a client's credit: its client code, the total credit limit and the
 * amount still available, each set and read through plain accessors with no checks or derived
 * values.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class LimiteCredito implements Serializable {
	private static final long serialVersionUID = 1L;
	private String codigoCliente;
	private double limiteCredito;
	private double limiteDisponivel;
	
	public String getCodigoCliente() {
		return codigoCliente;
	}
	
	public double getLimiteCredito() {
		return limiteCredito;
	}
	
	public double getLimiteDisponivel() {
		return limiteDisponivel;
	}
	
	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}
	
	public void setLimiteCredito(double limiteCredito) {
		this.limiteCredito = limiteCredito;
	}
	
	public void setLimiteDisponivel(double limiteDisponivel) {
		this.limiteDisponivel = limiteDisponivel;
	}	
}
