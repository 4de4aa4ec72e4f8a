/*
 * Checks the input through verificaContraSenha with 457 and a constructor-supplied value instead
 * of the global seller code.
 */
package br.com.midatec.util;

public class ClienteInadimplenteValidator extends AbstractPassValidator {

    private final String contraSenha;

    public ClienteInadimplenteValidator(String contraSenha) {
        this.contraSenha = contraSenha;
    }

    @Override
    public boolean accept(String inputPass) {
        return verificaContraSenha(457, inputPass, contraSenha);
    }
}
