package br.com.midatec.afv.pedido;

/**
 * One instalment of an order: its number, from 1, and its value.
 */
public class Parcela {
    private final int numero;
    private final double valor;

    public Parcela(int numero, double valor) {
        this.numero = numero;
        this.valor = valor;
    }

    public int getNumero() {
        return numero;
    }

    public double getValor() {
        return valor;
    }
}
