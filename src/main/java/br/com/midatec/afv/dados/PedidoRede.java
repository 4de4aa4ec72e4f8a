/*
 * Groups several Pedido orders into one network order with counts, number of installments and
 * value limits, and carries it between Android components as a Parcelable. The shorter constructor
 * creates a fresh order from Utils.getIdData(), status "N" and DataUtil.getHoje(). The full
 * constructor restores one with known values. writeToParcel and the Parcel constructor must handle
 * the fields in the same order for a round trip to work.
 */
package br.com.midatec.afv.dados;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.midatec.util.DataUtil;
import br.com.midatec.util.Utils;

import java.util.List;

public class PedidoRede implements Parcelable {
	private String codigoEmpresa;
	private String numeroPedidoRede;
	/**
	 * Status kept as a text flag; new orders created through the shorter constructor start as "N".
	 */
	private String enviado;
	private String dataPedido;
	/**
	 * These counts and totals are stored as passed in. Nothing here recomputes them from pedidos,
	 * so they can disagree with the list if callers change one and not the other.
	 */
	private int qtdeItens;
	private int qtdeClientes;
	private int numeroParcelas;
	private double valorMinimo;
	private double valorTotal;
	private List<Pedido> pedidos;

	// Novo pedido de rede: numero gerado, data de hoje e ainda nao enviado
	public PedidoRede(String codigoEmpresa, int qtdeItens, int qtdeClientes, int numeroParcelas,
					  double valorMinimo, double valorTotal, List<Pedido> pedidos){
		this(codigoEmpresa, Utils.getIdData(), "N", DataUtil.getHoje(), qtdeItens,qtdeClientes,
				numeroParcelas,valorMinimo,valorTotal,pedidos);
	}

	/**
	 * Plain field assignment with no checks; pedidos is kept by reference.
	 */
	public PedidoRede(String codigoEmpresa, String numeroPedidoRede, String enviado, String dataPedido, int qtdeItens, int qtdeClientes, int numeroParcelas, double valorMinimo, double valorTotal, List<Pedido> pedidos) {
		this.codigoEmpresa = codigoEmpresa;
		this.numeroPedidoRede = numeroPedidoRede;
		this.enviado = enviado;
		this.dataPedido = dataPedido;
		this.qtdeItens = qtdeItens;
		this.qtdeClientes = qtdeClientes;
		this.numeroParcelas = numeroParcelas;
		this.valorMinimo = valorMinimo;
		this.valorTotal = valorTotal;
		this.pedidos = pedidos;
	}

	public String getCodigoEmpresa() {
		return codigoEmpresa;
	}

	public String getDataPedido() {
		return dataPedido;
	}

	public String getEnviado() {
		return enviado;
	}

	public int getNumeroParcelas() {
		return numeroParcelas;
	}

	public String getNumeroPedidoRede() {
		return numeroPedidoRede;
	}

	public List<Pedido> getPedidos() {
		return pedidos;
	}

	public int getQtdeClientes() {
		return qtdeClientes;
	}

	public int getQtdeItens() {
		return qtdeItens;
	}

	public double getValorMinimo() {
		return valorMinimo;
	}

	public double getValorTotal() {
		return valorTotal;
	}

	public void setCodigoEmpresa(String codigoEmpresa) {
		this.codigoEmpresa = codigoEmpresa;
	}

	public void setDataPedido(String dataPedido) {
		this.dataPedido = dataPedido;
	}

	public void setEnviado(String enviado) {
		this.enviado = enviado;
	}

	public void setNumeroParcelas(int numeroParcelas) {
		this.numeroParcelas = numeroParcelas;
	}

	public void setNumeroPedidoRede(String numeroPedidoRede) {
		this.numeroPedidoRede = numeroPedidoRede;
	}

	public void setPedidos(List<Pedido> pedidos) {
		this.pedidos = pedidos;
	}

	public void setQtdeClientes(int qtdeClientes) {
		this.qtdeClientes = qtdeClientes;
	}

	public void setQtdeItens(int qtdeItens) {
		this.qtdeItens = qtdeItens;
	}

	public void setValorMinimo(double valorMinimo) {
		this.valorMinimo = valorMinimo;
	}

	public void setValorTotal(double valorTotal) {
		this.valorTotal = valorTotal;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(codigoEmpresa);
		parcel.writeString(numeroPedidoRede);
		parcel.writeString(enviado);
		parcel.writeString(dataPedido);
		parcel.writeInt(qtdeItens);
		parcel.writeInt(qtdeClientes);
		parcel.writeInt(numeroParcelas);
		parcel.writeDouble(valorMinimo);
		parcel.writeDouble(valorTotal);
		parcel.writeTypedList(pedidos);
	}

	protected PedidoRede(Parcel parcel) {
		codigoEmpresa = parcel.readString();
		numeroPedidoRede = parcel.readString();
		enviado = parcel.readString();
		dataPedido = parcel.readString();
		qtdeItens = parcel.readInt();
		qtdeClientes = parcel.readInt();
		numeroParcelas = parcel.readInt();
		valorMinimo = parcel.readDouble();
		valorTotal = parcel.readDouble();
		// createTypedArrayList uses Pedido.CREATOR to build a new ArrayList, so the restored
		// object holds new Pedido instances, not the ones that were sent.
		pedidos = parcel.createTypedArrayList(Pedido.CREATOR);
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances and arrays from a
	 * Parcel.
	 */
	public static final Creator<PedidoRede> CREATOR = new Creator<PedidoRede>() {
		@Override
		public PedidoRede createFromParcel(Parcel in) {
			return new PedidoRede(in);
		}

		@Override
		public PedidoRede[] newArray(int size) {
			return new PedidoRede[size];
		}
	};
}
