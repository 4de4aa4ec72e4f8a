/*
 * Holds fifteen text values for one report screen. All of them are supplied at once through the
 * constructor, and each can then be read or replaced one by one through plain getters and setters.
 * The class keeps no logic and no links between fields, and it is Serializable so an instance can
 * be passed or stored as a whole.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class RaioXAsMais  implements Serializable {

	/**
	 * Java serialization checks this number when reading an instance back; if the stored value
	 * differs from the class's, reading fails with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is kept as a String exactly as given, with no parsing or formatting, so counts
	 * and totals arrive here already as text and any field may be null.
	 */
	private String pedSupermercado;
	private String pedPresentes;
	private String pedInstitucional;
	private String novosClientes;
	private String tituloAtraso;
	private String tituloPerda;
	private String semConexao;
	private String clienteInativo;
	private String diasSemVenda;
	private String tituloResposta;
	private String totalPontos;
	private String cabecalho01;
	private String cabecalho02;
	private String cabecalho03;
	private String cabecalho04;

	/**
	 * All fifteen parameters are Strings taken by position, so swapping two arguments still
	 * compiles and silently stores values in the wrong fields; callers must follow this exact
	 * order.
	 */
	public RaioXAsMais(String pedSupermercado, String pedPresentes, String pedInstitucional, String novosClientes, String tituloAtraso, String tituloPerda, String semConexao, String clienteInativo, String diasSemVenda, String tituloResposta, String totalPontos, String cabecalho01, String cabecalho02, String cabecalho03, String cabecalho04) {
		this.pedSupermercado = pedSupermercado;
		this.pedPresentes = pedPresentes;
		this.pedInstitucional = pedInstitucional;
		this.novosClientes = novosClientes;
		this.tituloAtraso = tituloAtraso;
		this.tituloPerda = tituloPerda;
		this.semConexao = semConexao;
		this.clienteInativo = clienteInativo;
		this.diasSemVenda = diasSemVenda;
		this.tituloResposta = tituloResposta;
		this.totalPontos = totalPontos;
		this.cabecalho01 = cabecalho01;
		this.cabecalho02 = cabecalho02;
		this.cabecalho03 = cabecalho03;
		this.cabecalho04 = cabecalho04;
	}

	/**
	 * Getters return the stored String as is, null included, with no default substituted.
	 */
	public String getCabecalho01() {
		return cabecalho01;
	}

	public String getCabecalho02() {
		return cabecalho02;
	}

	public String getCabecalho03() {
		return cabecalho03;
	}

	public String getCabecalho04() {
		return cabecalho04;
	}

	public String getClienteInativo() {
		return clienteInativo;
	}

	public String getDiasSemVenda() {
		return diasSemVenda;
	}

	public String getNovosClientes() {
		return novosClientes;
	}

	public String getPedInstitucional() {
		return pedInstitucional;
	}

	public String getPedPresentes() {
		return pedPresentes;
	}

	public String getPedSupermercado() {
		return pedSupermercado;
	}

	public String getSemConexao() {
		return semConexao;
	}

	public String getTituloAtraso() {
		return tituloAtraso;
	}

	public String getTituloPerda() {
		return tituloPerda;
	}

	public String getTituloResposta() {
		return tituloResposta;
	}

	public String getTotalPontos() {
		return totalPontos;
	}

	/**
	 * Setters overwrite one field without validation and leave the other fourteen untouched.
	 */
	public void setCabecalho01(String cabecalho01) {
		this.cabecalho01 = cabecalho01;
	}

	public void setCabecalho02(String cabecalho02) {
		this.cabecalho02 = cabecalho02;
	}

	public void setCabecalho03(String cabecalho03) {
		this.cabecalho03 = cabecalho03;
	}

	public void setCabecalho04(String cabecalho04) {
		this.cabecalho04 = cabecalho04;
	}

	public void setClienteInativo(String clienteInativo) {
		this.clienteInativo = clienteInativo;
	}

	public void setDiasSemVenda(String diasSemVenda) {
		this.diasSemVenda = diasSemVenda;
	}

	public void setNovosClientes(String novosClientes) {
		this.novosClientes = novosClientes;
	}

	public void setPedInstitucional(String pedInstitucional) {
		this.pedInstitucional = pedInstitucional;
	}

	public void setPedPresentes(String pedPresentes) {
		this.pedPresentes = pedPresentes;
	}

	public void setPedSupermercado(String pedSupermercado) {
		this.pedSupermercado = pedSupermercado;
	}

	public void setSemConexao(String semConexao) {
		this.semConexao = semConexao;
	}

	public void setTituloAtraso(String tituloAtraso) {
		this.tituloAtraso = tituloAtraso;
	}

	public void setTituloPerda(String tituloPerda) {
		this.tituloPerda = tituloPerda;
	}

	public void setTituloResposta(String tituloResposta) {
		this.tituloResposta = tituloResposta;
	}

	public void setTotalPontos(String totalPontos) {
		this.totalPontos = totalPontos;
	}

	
	
}
