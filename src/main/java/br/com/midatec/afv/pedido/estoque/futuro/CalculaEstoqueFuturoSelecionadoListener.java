/*
 * Callback that a stock row fires after each edit of its quantity, so the owner can recompute the
 * total selected stock.
 */
package br.com.midatec.afv.pedido.estoque.futuro;

@FunctionalInterface
interface CalculaEstoqueFuturoSelecionadoListener {
    void onCalculaTotalEstoqueSelecionado();
}
