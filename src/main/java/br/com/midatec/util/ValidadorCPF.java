/*
 * Checks a CPF in two forms: ehValido(String) strips non-digits and tests length, repetition and
 * both check digits. The Editable form wraps that check in a ResultadoParcial, marking short input
 * as only partially valid. A single shared instance is handed out by getInstance.
 */
package br.com.midatec.util;

import android.text.Editable;

import br.com.ellero.canarinho.formatador.Formatador;
import br.com.ellero.canarinho.validator.Validador;

/**
 * Validates a CPF: eleven digits, not all equal, with both check digits right.
 */
public class ValidadorCPF implements Validador {

    public static final int SIZE = 11;

    private ValidadorCPF() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation creates INSTANCE exactly once.
     */
    private static class SingletonHolder {
        private static final ValidadorCPF INSTANCE = new ValidadorCPF();
    }

    public static ValidadorCPF getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean ehValido(String valor) {
        if (valor == null) {
            return false;
        }
        // Mask characters are removed, so "111.444.777-35" becomes the eleven digits 11144477735.
        final String cpf = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(valor).replaceAll("");
        // All-equal numbers are rejected here because they would otherwise pass: for 11111111111
        // the first sum is 54, 54 % 11 = 10, so digit 1, which matches.
        if (cpf.length() != SIZE || cpf.matches("(\\d)\\1{10}")) {
            return false;
        }
        // Digit 9 is checked over the first nine digits, and digit 10 over the first ten, which
        // include digit 9.
        return digito(cpf, 9) == cpf.charAt(9) - '0' && digito(cpf, 10) == cpf.charAt(10) - '0';
    }

    /**
     * Check digit over the first n digits, weighted n + 1 down to 2.
     */
    private static int digito(String cpf, int n) {
        int soma = 0;
        for (int i = 0; i < n; i++) {
            // Example for 11144477735 with n = 9: weights 10 down to 2 give a sum of 162.
            soma += (cpf.charAt(i) - '0') * (n + 1 - i);
        }
        int resto = soma % 11;
        // 162 % 11 = 8, so the digit is 11 - 8 = 3. The second pass over ten digits gives 204 % 11
        // = 6, so 5. Remainders 0 and 1 map to 0.
        return resto < 2 ? 0 : 11 - resto;
    }

    @Override
    public ResultadoParcial ehValido(final Editable editable, final ResultadoParcial resultadoParaReutilizar) {
        // Null arguments throw instead of returning a result, unlike ehValido(String), which
        // returns false on null.
        if (resultadoParaReutilizar == null || editable == null) {
            throw new IllegalArgumentException("Valores não podem ser nulos");
        }

        final String text = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(editable).replaceAll("");

        if (!ehValido(text)) {
            // While fewer than eleven digits are typed the number may still become valid.
            return resultadoParaReutilizar
                    .parcialmenteValido(text.length() < SIZE)
                    .mensagem("CPF inválido")
                    .totalmenteValido(false);
        }

        return resultadoParaReutilizar
                .parcialmenteValido(true)
                .totalmenteValido(true);
    }
}
