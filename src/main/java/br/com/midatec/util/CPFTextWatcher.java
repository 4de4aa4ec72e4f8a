/*
 * Each edit runs in a fixed order: internal changes are skipped, the field is capped at fourteen
 * characters, the base watcher rebuilds the text over the mask, and atualizaTexto validates with
 * the shared ValidadorCPF and writes the result back.
 */
package br.com.midatec.util;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.watcher.BaseCanarinhoTextWatcher;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

/**
 * Masks CPF input as ###.###.###-## and validates it with ValidadorCPF.
 */
public class CPFTextWatcher extends BaseCanarinhoTextWatcher {

    private static final char[] CPF = "###.###.###-##".toCharArray();
    private static final InputFilter FILTRO_CPF[] = {new InputFilter.LengthFilter(CPF.length)};

    private final Validador validador = ValidadorCPF.getInstance();
    private final Validador.ResultadoParcial resultadoParcial = new Validador.ResultadoParcial();

    @Override
    public void afterTextChanged(Editable editable) {
        if (isMudancaInterna()) {
            return;
        }

        editable.setFilters(FILTRO_CPF);

        // Example: typing the digits 12345 gives "123.45", with the dot inserted from the mask.
        final StringBuilder strBuilder = trataAdicaoRemocaoDeCaracter(editable, CPF);

        // The same ResultadoParcial object is filled again on each edit instead of a new one being
        // created.
        atualizaTexto(validador, resultadoParcial, editable, strBuilder);
    }

    public CPFTextWatcher() {
    }

    public CPFTextWatcher(final EventoDeValidacao eventoValidacao) {
        setEventoDeValidacao(eventoValidacao);
    }
}
