/*
 * Serializable holder for codigoCliente, nomeFantasia, razaoSocial, cgc and three double totals.
 * Nothing here derives total from totalVencido and totalVencer or checks them against each other,
 * so each value is stored exactly as set and callers must keep them consistent.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class ClienteTitulos implements Serializable {

	/**
	 * A fixed serial version keeps previously serialized instances readable; change it only when
	 * the field layout changes incompatibly.
	 */
	private static final long serialVersionUID = 1L;

    private String codigoCliente;
    private String nomeFantasia;
    private String razaoSocial;
    private String cgc;
    private double total;
    private double totalVencido;
    private double totalVencer;
	
	public String getCgc() {
		return cgc;
	}
	
	public String getCodigoCliente() {
		return codigoCliente;
	}
	
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	
	public String getRazaoSocial() {
		return razaoSocial;
	}
	
	public double getTotal() {
		return total;
	}
	
	public double getTotalVencer() {
		return totalVencer;
	}
	
	public double getTotalVencido() {
		return totalVencido;
	}
	
	public void setCgc(String cgc) {
		this.cgc = cgc;
	}
	
	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}
	
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
	
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	
	public void setTotalVencer(double totalVencer) {
		this.totalVencer = totalVencer;
	}
	
	public void setTotalVencido(double totalVencido) {
		this.totalVencido = totalVencido;
	}
	
}
