/*
 * Checked exception with no fields or message; only its type carries meaning.
 */
package br.com.midatec.afv.pedido.exeptions;

public class DuplicaPedidoEditavelException extends Exception {
}
