/*
 * Holds one competitor record (numeric code, name, status, company, sent flag). Equality and
 * hashing use the code alone, and toString shows the name.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class Concorrente implements Serializable{

	private static final long serialVersionUID = 1L;
	private int codigo;
	private String nome;
	private String status; 
	private String empresa;
	private String enviado;
	
	public Concorrente() {
	}
	
	/**
	 * Builds a code-only instance, which is enough for equals-based searches such as indexOf or
	 * contains.
	 */
	public Concorrente(int codigo){
		this.codigo = codigo;
	}

	public Concorrente(String empresa, int codigo,  String nome, String status, String enviado) {
		this.empresa = empresa;
		this.codigo = codigo;
		this.nome = nome;
		this.status = status;
		this.enviado = enviado;
	}

	/**
	 * Two competitors are equal when their codes match, even if the company differs. For any other
	 * object super.equals compares identity, which is false for a different type.
	 */
	@Override
	public boolean equals(Object concorrente) {
		if (concorrente instanceof Concorrente){
			if (this.codigo == ((Concorrente) concorrente).getCodigo())
				return  true;
			else
				return false;
		}
		
		return super.equals(concorrente);
	}

	@Override
	public int hashCode() {
		// Using the code itself as the hash keeps it consistent with equals.
		return codigo;
	}
	
	public int getCodigo() {
		return codigo;
	}

	public String getEmpresa() {
		return empresa;
	}

	public String getEnviado() {
		return enviado;
	}

	public String getNome() {
		return nome;
	}
	
	public String getStatus() {
		return status;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	@Override
	public String toString() {
		return this.nome;
	}
	
}
