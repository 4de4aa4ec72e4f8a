/*
 * RG validator for the canarinho framework. Validity depends only on digit count: at least nine
 * digits once non-digits are removed. One singleton instance serves all callers.
 */
package br.com.midatec.util;

import android.text.Editable;

import br.com.ellero.canarinho.formatador.Formatador;
import br.com.ellero.canarinho.validator.Validador;

public class ValidadorRG implements Validador {

    public static final int DIGITOS = 9;

    private ValidadorRG() {

    }

    private static class SingletonHolder {
        private static final ValidadorRG INSTANCE = new ValidadorRG();
    }

    public static ValidadorRG getInstance() {
        return ValidadorRG.SingletonHolder.INSTANCE;
    }

    @Override
    public boolean ehValido(String text) {
        // Counts the characters of the string as given, so callers pass digits only; more than
        // nine is also accepted.
        return (text != null && text.length() >= DIGITOS);
    }

    @Override
    public Validador.ResultadoParcial ehValido(final Editable editable, final Validador.ResultadoParcial resultadoParaReutilizar) {
        if (resultadoParaReutilizar == null || editable == null) {
            throw new IllegalArgumentException("Valores não podem ser nulos");
        }

        final String text = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(editable).replaceAll("");

        if (!ehValido(text)) {
            // Fewer than nine digits is reported as partially valid, so the user can keep typing.
            return resultadoParaReutilizar
                    .parcialmenteValido(text.length() < DIGITOS)
                    .mensagem("RG inválido")
                    .totalmenteValido(false);
        }

        return resultadoParaReutilizar
                .parcialmenteValido(true)
                .totalmenteValido(true);
    }

}
