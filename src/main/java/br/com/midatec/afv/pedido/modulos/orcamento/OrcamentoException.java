/*
 * Checked exception carrying only a message, raised when a saved web quote cannot be read back.
 */
package br.com.midatec.afv.pedido.modulos.orcamento;

public class OrcamentoException extends Exception {
    public OrcamentoException(String message) {
        super(message);
    }
}
