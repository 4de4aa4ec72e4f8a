/*
 * Holds a client-specific discount for one product, price table and sale unit, and is Parcelable
 * for passing between Android components. equals and hashCode use only the four key strings, not
 * desconto. Two entries that differ only in discount therefore count as equal, and in a HashSet or
 * as map keys the second one collides with the first.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.Objects;

public class PrecoCliente implements Parcelable {
	private String produto;
	private String tabelaPreco;
	private String uniVenda;
	private String cliente;
	private double desconto;

	/**
	 * Leaves all strings null and desconto at 0 until the setters are called.
	 */
	public PrecoCliente() {

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		PrecoCliente precoCliente = (PrecoCliente) o;
		return Objects.equals(produto, precoCliente.produto) &&
				Objects.equals(tabelaPreco, precoCliente.tabelaPreco) &&
				Objects.equals(uniVenda, precoCliente.uniVenda) &&
				Objects.equals(cliente, precoCliente.cliente);
	}

	public String getCliente() {
		return cliente;
	}

	public double getDesconto() {
		return desconto;
	}

	public String getProduto() {
		return produto;
	}

	public String getTabelaPreco() {
		return tabelaPreco;
	}

	public String getUniVenda() {
		return uniVenda;
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps the two consistent.
		return Objects.hash(produto, tabelaPreco, uniVenda, cliente);
	}

	public void setCliente(String cliente) {
		this.cliente = cliente;
	}

	public void setDesconto(double desconto) {
		this.desconto = desconto;
	}

	public void setProduto(String produto) {
		this.produto = produto;
	}

	public void setTabelaPreco(String tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public void setUniVenda(String uniVenda) {
		this.uniVenda = uniVenda;
	}

	public PrecoCliente(String produto, String tabelaPreco, String uniVenda, String cliente, double desconto) {
		super();
		this.produto = produto;
		this.tabelaPreco = tabelaPreco;
		this.uniVenda = uniVenda;
		this.cliente = cliente;
		this.desconto = desconto;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(produto);
		parcel.writeString(tabelaPreco);
		parcel.writeString(uniVenda);
		parcel.writeString(cliente);
		parcel.writeDouble(desconto);
	}

	protected PrecoCliente(Parcel parcel) {
		produto = parcel.readString();
		tabelaPreco = parcel.readString();
		uniVenda = parcel.readString();
		cliente = parcel.readString();
		desconto = parcel.readDouble();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 */
	public static final Creator<PrecoCliente> CREATOR = new Creator<PrecoCliente>() {
		@Override
		public PrecoCliente createFromParcel(Parcel in) {
			return new PrecoCliente(in);
		}

		@Override
		public PrecoCliente[] newArray(int size) {
			return new PrecoCliente[size];
		}
	};
}
