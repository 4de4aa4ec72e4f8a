package br.com.midatec.util;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.watcher.BaseCanarinhoTextWatcher;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

import java.util.Locale;

/**
 * Masks CNPJ input as ##.###.###/####-## and validates it with CnpjAlfa. The first twelve
 * positions take letters or digits (alphanumeric CNPJ), the two check digits only digits.
 */
public class CNPJTextWatcher extends BaseCanarinhoTextWatcher {

    private static final char[] CNPJ = "##.###.###/####-##".toCharArray();
    private static final int TAMANHO = 14;
    private static final int TAMANHO_SEM_DV = 12;
    private static final InputFilter FILTRO_CNPJ[] = {new InputFilter.LengthFilter(CNPJ.length)};

    private final Validador validador = new Validador() {
        @Override
        public boolean ehValido(String valor) {
            return CnpjAlfa.isValid(valor);
        }

        @Override
        public ResultadoParcial ehValido(Editable valor, ResultadoParcial resultadoParaReutilizar) {
            final String cnpj = caracteres(valor.toString());
            if (!ehValido(valor.toString())) {
                // While fewer than fourteen characters are typed the number may still become valid.
                return resultadoParaReutilizar
                        .parcialmenteValido(cnpj.length() < TAMANHO)
                        .mensagem("CNPJ inválido")
                        .totalmenteValido(false);
            }
            return resultadoParaReutilizar.parcialmenteValido(true).totalmenteValido(true);
        }
    };
    private final Validador.ResultadoParcial resultadoParcial = new Validador.ResultadoParcial();
    private int tamanhoAnterior;
    private int caracteresAnteriores;

    @Override
    public void afterTextChanged(Editable editable) {
        if (isMudancaInterna()) {
            return;
        }

        editable.setFilters(FILTRO_CNPJ);

        String caracteres = caracteres(editable.toString());
        // Erasing only a mask character erases the letter or digit before it.
        if (editable.length() == tamanhoAnterior - 1 && caracteres.length() == caracteresAnteriores
                && caracteres.length() > 0) {
            caracteres = caracteres.substring(0, caracteres.length() - 1);
        }
        final StringBuilder strBuilder = new StringBuilder(mascara(caracteres));
        tamanhoAnterior = strBuilder.length();
        caracteresAnteriores = caracteres.length();

        atualizaTexto(validador, resultadoParcial, editable, strBuilder);
    }

    /**
     * The letters (upper-cased) and digits of the text, where each may stand: at most twelve
     * letters or digits, then at most two digits.
     */
    private static String caracteres(String texto) {
        final StringBuilder caracteres = new StringBuilder();
        for (char c : texto.toUpperCase(Locale.ROOT).toCharArray()) {
            boolean digito = c >= '0' && c <= '9';
            boolean letra = c >= 'A' && c <= 'Z';
            if (caracteres.length() < TAMANHO_SEM_DV ? (digito || letra) : (digito && caracteres.length() < TAMANHO)) {
                caracteres.append(c);
            }
        }
        return caracteres.toString();
    }

    private static String mascara(String caracteres) {
        final StringBuilder resultado = new StringBuilder();
        int proximo = 0;
        for (int i = 0; i < CNPJ.length && proximo < caracteres.length(); i++) {
            resultado.append(CNPJ[i] == '#' ? caracteres.charAt(proximo++) : CNPJ[i]);
        }
        return resultado.toString();
    }

    public CNPJTextWatcher() {
    }

    public CNPJTextWatcher(final EventoDeValidacao eventoValidacao) {
        setEventoDeValidacao(eventoValidacao);
    }
}
