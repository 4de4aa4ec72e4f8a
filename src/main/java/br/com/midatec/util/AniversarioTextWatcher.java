/*
 * Each edit runs in a fixed order: changes flagged as internal are skipped, the field is capped at
 * the mask's length, the text is rebuilt over the mask by the base watcher, and atualizaTexto
 * validates and writes it back. One ResultadoParcial is kept and reused for every edit.
 */
package br.com.midatec.util;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.watcher.BaseCanarinhoTextWatcher;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

/**
 * Masks a birthday as ##/## (day and month) and validates it with ValidadorAniversario.
 */
public class AniversarioTextWatcher extends BaseCanarinhoTextWatcher {

    private static final char[] ANIVERSARIO = "##/##".toCharArray();
    private static final InputFilter FILTRO_ANIVERSARIO[] = {new InputFilter.LengthFilter(ANIVERSARIO.length)};

    private final Validador validador = ValidadorAniversario.getInstance();
    private final Validador.ResultadoParcial resultadoParcial = new Validador.ResultadoParcial();

    @Override
    public void afterTextChanged(Editable editable) {
        // Changes the base watcher flags as internal are skipped, so the rewrite done by
        // atualizaTexto does not start this method again.
        if (isMudancaInterna()) {
            return;
        }

        // Caps the field at five characters, the mask's length, so "12/05" is the longest text it
        // keeps.
        editable.setFilters(FILTRO_ANIVERSARIO);

        final StringBuilder strBuilder = trataAdicaoRemocaoDeCaracter(editable, ANIVERSARIO);

        atualizaTexto(validador, resultadoParcial, editable, strBuilder);
    }

    public AniversarioTextWatcher() {
    }

    public AniversarioTextWatcher(final EventoDeValidacao eventoValidacao) {
        setEventoDeValidacao(eventoValidacao);
    }
}
