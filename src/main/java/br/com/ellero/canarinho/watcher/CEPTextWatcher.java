package br.com.ellero.canarinho.watcher;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.validator.ValidadorCEP;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

/**
 * Observador de texto. Formata o texto inserido pelo usuário enquanto ele digita.
 *
 */
public final class CEPTextWatcher extends BaseCanarinhoTextWatcher {

    /**
     * The length limit below is derived from this mask: "#####-###" is 9 characters, so the field
     * can never hold more than the formatted size.
     */
    private static final char[] CEP_MASK = "#####-###".toCharArray();

    /**
     * Shared by every instance; one 9-character limit, the length of the mask.
     */
    private static final InputFilter[] FILTERS = {new InputFilter.LengthFilter(CEP_MASK.length)};
    private final Validador mask = ValidadorCEP.getInstance();
    private final Validador.ResultadoParcial state = new Validador.ResultadoParcial();

    /**
     * Construtor.
     *
     * @param validationListener Instância de {@link EventoDeValidacao} usada como evento de validação
     *                           do texto contido no campo.
     */
    public CEPTextWatcher(EventoDeValidacao validationListener) {
        super();
        setEventoDeValidacao(validationListener);
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Verificando se a mudança de texto foi realizada por nós, assim, evitando o loop.
        if (isMudancaInterna()) {
            return;
        }

        // Set before formatting, replacing any filters the editable already had.
        editable.setFilters(FILTERS);

        // The fixed mask is passed on every change, including deletions.
        StringBuilder builder = trataAdicaoRemocaoDeCaracter(editable, CEP_MASK);
        atualizaTexto(mask, state, editable, builder);

    }



}
