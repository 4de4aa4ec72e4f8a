package br.com.ellero.canarinho.watcher;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.formatador.Formatador;
import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.validator.ValidadorTelefone;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

/**
 * Observador de texto. Formata o texto inserido pelo usuário enquanto ele digita.
 *
 */
public final class TelefoneTextWatcher extends BaseCanarinhoTextWatcher {

    /**
     * "(##) ####-####" is 14 characters; used while the text holds at most 10 digits.
     */
    private static final char[] MASK_10_DIGITS = "(##) ####-####".toCharArray();
    /**
     * "(##) #####-####" is 15 characters; its length sets the filter limit, so the longer layout
     * always fits.
     */
    private static final char[] MASK_11_DIGITS = "(##) #####-####".toCharArray();

    //Tamanho possivel somente 10 digitos ou 11 digitos
    private static final InputFilter[] FILTERS = {new InputFilter.LengthFilter(MASK_11_DIGITS.length)};

    private final Validador mask = ValidadorTelefone.getInstance();
    private final Validador.ResultadoParcial state = new Validador.ResultadoParcial();

    /**
     * Construtor.
     *
     * @param validationListener Instância de {@link EventoDeValidacao} usada como evento de validação
     *                           do texto contido no campo.
     */
    public TelefoneTextWatcher(EventoDeValidacao validationListener) {
        super();
        setEventoDeValidacao(validationListener);
    }

    /**
     * Counts digits only, ignoring mask characters: "(11) 98765-4321" gives 11, so true; an empty
     * field gives 0, so false.
     */
    private boolean hasMoreThanTenDigits(Editable editable) {
        return Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(editable).replaceAll("").length() > 10;
    }

    @Override
    public void afterTextChanged(Editable editable) {

        // Verificando se a mudança de texto foi realizada por nós, assim, evitando o loop.
        if (isMudancaInterna()) {
            return;
        }

        editable.setFilters(FILTERS);

        // The layout is picked from the current digit count, so typing the 11th digit switches to
        // the 11-digit mask and deleting back to 10 digits switches back.
        StringBuilder builder = trataAdicaoRemocaoDeCaracter(editable, hasMoreThanTenDigits(editable) ? MASK_11_DIGITS : MASK_10_DIGITS);
        atualizaTexto(mask, state, editable, builder);

    }



}
