/*
 * Formats an RG field as the user types, using the mask below through the base watcher and
 * reporting validity through the RG validator.
 */
package br.com.midatec.util;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.watcher.BaseCanarinhoTextWatcher;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

public class RgTextWatcher extends BaseCanarinhoTextWatcher {

    /**
     * Mask of twelve characters; its length also sets the input limit applied in afterTextChanged.
     */
    private static final char[] RG = "##.###.###-#".toCharArray();
    private static final InputFilter FILTRO_RG[] = {new InputFilter.LengthFilter(RG.length)};

    private final Validador validador = ValidadorRG.getInstance();
    /**
     * The same result object is reused on every edit.
     */
    private final Validador.ResultadoParcial resultadoParcial = new Validador.ResultadoParcial();


    @Override
    public void afterTextChanged(Editable editable) {
        // Returns early for changes the base watcher flags as internal, so its own rewrite is not
        // processed again.
        if (isMudancaInterna()) {
            return;
        }

        // Limita o tamanho da string passada pelo usuário
        editable.setFilters(FILTRO_RG);

        final StringBuilder strBuilder = trataAdicaoRemocaoDeCaracter(editable, RG);

        atualizaTexto(validador, resultadoParcial, editable, strBuilder);
    }

    // Construtores

    public RgTextWatcher() {
    }

    public RgTextWatcher(final EventoDeValidacao eventoValidacao) {
        setEventoDeValidacao(eventoValidacao);
    }
}
