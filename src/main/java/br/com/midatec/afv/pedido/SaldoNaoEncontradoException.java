/*
 * Checked exception signalling that no balance record was found for a Verba.
 */
package br.com.midatec.afv.pedido;

public class SaldoNaoEncontradoException extends Exception {

    public SaldoNaoEncontradoException(String mensagem) {
        super("Cadastro de Saldo não encontrado para a Verba.");
    }
}
