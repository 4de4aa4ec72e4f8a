/*
 * Extends the base item view contract with showItens, told whether the list is empty.
 */
package br.com.midatec.afv.pedidomultiloja;

interface PedidoMultilojaItemInterface extends BaseItemInterface {
    void showItens(boolean emptyList);
}
