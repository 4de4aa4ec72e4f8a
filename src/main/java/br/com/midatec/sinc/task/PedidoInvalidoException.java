/*
 * Checked exception that only carries a message up the call chain.
 */
package br.com.midatec.sinc.task;

public class PedidoInvalidoException extends Exception {

    public PedidoInvalidoException(String msg) {
        super(msg);
    }
}
