/*
 * Holds one cut order: its number, order and cancel dates, reason, and a list of ItemCorte
 * entries, and derives the cut totals from that list. CorteAdapter reads its package-private
 * fields directly.
 */
package br.com.midatec.afv.cortes;

import java.util.ArrayList;
import java.util.List;

public class Corte {

	/**
	 * Starts empty so addItem works without setItemCorteList. setItemCorteList swaps in the given
	 * list object itself, so later addItem calls add to the caller's list.
	 */
	List<ItemCorte> 	itemCorteList = new ArrayList<>();
	String              numeroPedido;
    String              dataPedido;
    String              dataCancelado;
	String              motivo;
	String              embalagem;
	int                 quantidade;
	double 	        	valorUnitario;

	public Corte() {
	}

	public Corte(String numeroPedido, String dataPedido, String dataCancelado, String motivo) {
		this();
		this.numeroPedido = numeroPedido;
		this.dataPedido = dataPedido;
		this.dataCancelado = dataCancelado;
		this.motivo = motivo;
	}
	
	public void addItem(ItemCorte item) {
        itemCorteList.add(item);
	}
	
	public String getDataPedido() {
		return dataPedido;
	}

	public String getEmbalagem() {
		return embalagem;
	}

	public String getNumeroPedido() {
		return numeroPedido;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public double getValorUnitario() {
		return valorUnitario;
	}

	/**
	 * Sums the item quantities into a double; an empty list gives 0. The Corte's own quantidade
	 * field is not part of this sum.
	 */
	public double quantidadeCortada() {
		double qtde = 0;
		for (ItemCorte itemCorte: itemCorteList) {
            int qtdeCorte = itemCorte.getQuantidade();
            qtde += qtdeCorte;
        }
		return qtde;
	}

	public void setDataPedido(String dataPedido) {
		this.dataPedido = dataPedido;
	}

	public void setEmbalagem(String embalagem) {
		this.embalagem = embalagem;
	}

	public void setItemCorteList(List<ItemCorte> itemCorteList) {
		this.itemCorteList = itemCorteList;
	}

	public void setNumeroPedido(String numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	public void setValorUnitario(double valorUnitario) {
		this.valorUnitario = valorUnitario;
	}

	/**
	 * Adds valor times quantidade for each item; for example, items (2.5, 4) and (10.0, 1) give
	 * 20.0. An empty list gives 0.
	 */
	public double valorCortador() {
		double valorCortado = 0;
		for (ItemCorte corte: itemCorteList) {
			valorCortado += corte.getValor() * corte.getQuantidade();
		}
		return valorCortado;
	}
}
