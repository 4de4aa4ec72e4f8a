/*
 * Callback reporting that a bonus debit exceeds the available balance, passing the rounded
 * balance.
 */
package br.com.midatec.afv.pedido.item.verbabonif;

public interface ErroAplicaItemVerbaBonif {
    void onErrorSaldoVerbaBonifUltrapassado(double valor);
}
