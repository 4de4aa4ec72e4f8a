package br.com.midatec.util;

import br.com.midatec.afv.senha.GeradorSenha;
import br.com.midatec.afv.validation.PassWordValidator;

/**
 * Base of the supervisor counter-password checks: the typed number must equal the counter-password
 * that the supervisor generates for the constant and the fields shown to the user, today.
 */
public abstract class AbstractPassValidator implements PassWordValidator {

    protected boolean verificaContraSenha(int constante, String senha, String... campos) {
        long informada;
        try {
            informada = Long.parseLong(senha.trim());
        } catch (Exception e) {
            return false;
        }
        // No date given: the generator uses today's day of month and week of year.
        return informada == GeradorSenha.getInstance().geraSenha(constante, true, "", campos);
    }
}
