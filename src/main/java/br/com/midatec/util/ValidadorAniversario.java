/*
 * Validates a day and month with no year for the canarinho framework: digits are extracted, split
 * as DD/MM, and checked by a strict date parser against a fixed year. One lazily created singleton
 * serves all callers.
 */
package br.com.midatec.util;

import android.text.Editable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import br.com.ellero.canarinho.formatador.Formatador;
import br.com.ellero.canarinho.validator.Validador;

public class ValidadorAniversario implements Validador {

    /**
     * DDMM needs four digits; fewer is treated as input still being typed.
     */
    public static final int SIZE = 4;

    private ValidadorAniversario() {

    }

    private static class SingletonHolder {
        private static final ValidadorAniversario INSTANCE = new ValidadorAniversario();
    }

    public static ValidadorAniversario getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public boolean ehValido(String text) {
        if (text == null || text.length() < SIZE)
            return false;

        // A leap year is appended so that 29/02 is accepted.
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        df.setLenient(false);
        Date date;
        try {
            // Strict parsing rejects day 31 in a 30-day month and month 13, while "29/02" passes
            // because 2000 is a leap year.
            date = df.parse(text + "/2000");
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }

        return date != null;
    }

    @Override
    public ResultadoParcial ehValido(final Editable editable, final ResultadoParcial resultadoParaReutilizar) {
        if (resultadoParaReutilizar == null || editable == null) {
            throw new IllegalArgumentException("Valores não podem ser nulos");
        }

        // Keeps only the digits, so "25/12" becomes "2512" and is split again below as "25/12".
        final String text = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(editable).replaceAll("");

        // Under four digits the raw text always fails and is reported as only partially valid;
        // four or more digits that fail are invalid outright.
        if (!ehValido(text.length() < SIZE ? text : text.substring(0, 2) + "/" + text.substring(2))) {
            return resultadoParaReutilizar
                    .parcialmenteValido(text.length() < SIZE)
                    .mensagem("data inválido")
                    .totalmenteValido(false);
        }

        return resultadoParaReutilizar
                .parcialmenteValido(true)
                .totalmenteValido(true);
    }
}
