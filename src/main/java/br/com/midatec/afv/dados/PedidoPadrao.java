/*
 * Serializable holder of default values for a new order: company, order type, freight, price
 * table, payment form, payment condition and carrier, all as text codes, plus a nullable
 * fidelidade value. The constructor fills every field at once; each setter then replaces one field
 * without any validation.
 */
package br.com.midatec.afv.dados;

import java.io.Serializable;

public class PedidoPadrao implements Serializable {

	/**
	 * Fixed at 1L. Serialized copies stay readable after field changes unless this value changes;
	 * fields added later read back as their default values.
	 */
	private static final long serialVersionUID = 1L;
	private String codigoEmpresa;
	private String tipoPedido;
	private String frete;
	private String codigoTabelaPreco;
	private String codigoFormaPagamento;
	private String codigoCondicaoPagamento;
	private String codigoTranportadora;
	/**
	 * A wrapper Double, so it can be null, and callers that unbox it to a primitive then get a
	 * NullPointerException.
	 */
	private Double fidelidade;
	

	
	/**
	 * Arguments are stored exactly as given, with no null checks or validation.
	 */
	public PedidoPadrao(String codigoEmpresa, String tipoPedido, String frete,
			String codigoTabelaPreco, String codigoFormaPagamento,
			String codigoCondicaoPagamento, String codigoTranportadora,
			Double fidelidade) {
		super();
		this.codigoEmpresa = codigoEmpresa;
		this.tipoPedido = tipoPedido;
		this.frete = frete;
		this.codigoTabelaPreco = codigoTabelaPreco;
		this.codigoFormaPagamento = codigoFormaPagamento;
		this.codigoCondicaoPagamento = codigoCondicaoPagamento;
		this.codigoTranportadora = codigoTranportadora;
		this.fidelidade = fidelidade;
	}
	public String getCodigoCondicaoPagamento() {
		return codigoCondicaoPagamento;
	}
	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}
	public String getCodigoFormaPagamento() {
		return codigoFormaPagamento;
	}
	public String getCodigoTabelaPreco() {
		return codigoTabelaPreco;
	}
	public String getCodigoTranportadora() {
		return codigoTranportadora;
	}
	public Double getFidelidade() {
		return fidelidade;
	}
	public String getFrete() {
		return frete;
	}
	public String getTipoPedido() {
		return tipoPedido;
	}
	public void setCodigoCondicaoPagamento(String codigoCondicaoPagamento) {
		this.codigoCondicaoPagamento = codigoCondicaoPagamento;
	}
	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}
	public void setCodigoFormaPagamento(String codigoFormaPagamento) {
		this.codigoFormaPagamento = codigoFormaPagamento;
	}
	public void setCodigoTabelaPreco(String codigoTabelaPreco) {
		this.codigoTabelaPreco = codigoTabelaPreco;
	}
	public void setCodigoTranportadora(String codigoTranportadora) {
		this.codigoTranportadora = codigoTranportadora;
	}
	public void setFidelidade(Double fidelidade) {
		this.fidelidade = fidelidade;
	}
	public void setFrete(String frete) {
		this.frete = frete;
	}
	public void setTipoPedido(String tipoPedido) {
		this.tipoPedido = tipoPedido;
	}
	
	
	
	
}
