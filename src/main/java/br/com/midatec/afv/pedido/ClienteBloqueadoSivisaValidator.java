/*
 * Accepts a typed value when verificaContraSenha, inherited from AbstractPassValidator, approves
 * it against the fixed code 987 and the counter-password given at construction.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.util.AbstractPassValidator;

public class ClienteBloqueadoSivisaValidator extends AbstractPassValidator {
    private final String contraSenha;

    public ClienteBloqueadoSivisaValidator(String contraSenha) {
        this.contraSenha = contraSenha;
    }

    @Override
    public boolean accept(String input) {
        return verificaContraSenha(987, input, contraSenha);
    }
}
