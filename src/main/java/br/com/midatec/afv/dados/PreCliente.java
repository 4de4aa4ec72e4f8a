/*
 * Serializable record of a prospective client, whose enviado flag decides whether it can still be
 * edited. New instances start as EDICAO, and setEnviado moves them to ENVIAR or ENVIADO.
 * permiteEditar is true only in the EDICAO state. toString returns razaoSocial, so lists and
 * spinners that call toString show the company name.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class PreCliente implements Serializable {

	/**
	 * Status values for enviado: "S" sent, "N" waiting to be sent, "E" still being edited.
	 */
	public static final String ENVIADO = "S";
	public static final String ENVIAR = "N";
	public static final String EDICAO = "E";
	/**
	 * Holds "S", the same text as ENVIADO; unlike the constants above it is not final.
	 */
	public static String SIM = "S";
	
	private static final long serialVersionUID = 1L;
	
	private String cnpj;
	private String codigo;
	private String razaoSocial;
	private String uf;
	private String municipio;
	private String telefone;
	private String email;
	private String representante;
	private String tipoPessoa;
	/**
	 * Starts as EDICAO, so an instance that was just created is editable.
	 */
	private String enviado = EDICAO;

	public String getCnpj() {
		return cnpj;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getEmail() {
		return email;
	}

	public String getEnviado() {
		return enviado;
	}

	public String getMunicipio() {
		return municipio;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public String getRepresentante() {
		return representante;
	}

	public String getTelefone() {
		return telefone;
	}

	public String getTipoPessoa() {
		return tipoPessoa;
	}

	public String getUF() {
		return uf;
	}

	public boolean permiteEditar(){
		// Compares exactly with "E". If setEnviado was given null, this throws
		// NullPointerException.
		return getEnviado().equals(EDICAO);
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

	public void setMunicipio(String municipio) {
		this.municipio = municipio;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public void setRepresentante(String representante) {
		this.representante = representante;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
	}

	public void setUF(String uf) {
		this.uf = uf;
	}
	
	@Override
	public String toString() {
		// Returns null when razaoSocial was never set.
		return razaoSocial;
	}
}
