/*
 * Callbacks reporting a missing balance, a price below the flex floor, a negative balance or a
 * margin conflict.
 */
package br.com.midatec.afv.pedido.item.verba;

public interface ErroAplicaItemVerba {
    void onErrorSaldoVerbaNaoEncontrado();
    void onErrorDescontoFlex(double valor);
    void onErrorSaldoNegativo(double valor, double valorTotal,  double tolerancia);
    void onErrorItemMargem();
}
