package br.com.midatec.afv.cortes;

/**
 * One cut product of an order (row of GUA_CORTES): what was cut, how many units and at what unit
 * value.
 */
public class ItemCorte {

	private final String descricao;
	private final String codigo;
	private final int quantidade;
	private final String embalagem;
	private final double valor;
	private final String marca;

	public ItemCorte(String descricao, String codigo, int quantidade, String embalagem, double valor, String marca) {
		this.descricao = descricao;
		this.codigo = codigo;
		this.quantidade = quantidade;
		this.embalagem = embalagem;
		this.valor = valor;
		this.marca = marca;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public String getEmbalagem() {
		return embalagem;
	}

	public double getValor() {
		return valor;
	}

	public String getMarca() {
		return marca;
	}
}
