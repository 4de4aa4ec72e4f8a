package br.com.ellero.canarinho.watcher;

import android.text.Editable;
import android.text.InputFilter;

import br.com.ellero.canarinho.formatador.Formatador;
import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;
import br.com.midatec.util.CnpjAlfa;
import br.com.midatec.util.ValidadorCPF;

/**
 * Observador de texto para um campo que aceita CPF ou CNPJ: até onze dígitos formata como CPF
 * (###.###.###-##), a partir do décimo segundo como CNPJ (##.###.###/####-##), e valida os dígitos
 * verificadores do que foi digitado.
 */
public final class CPFCNPJTextWatcher extends BaseCanarinhoTextWatcher {

    private static final char[] CPF = "###.###.###-##".toCharArray();
    private static final char[] CNPJ = "##.###.###/####-##".toCharArray();
    private static final int DIGITOS_CPF = 11;
    private static final int DIGITOS_CNPJ = 14;

    private static final InputFilter[] FILTERS = {new InputFilter.LengthFilter(CNPJ.length)};

    private final Validador validador = new Validador() {
        @Override
        public boolean ehValido(String valor) {
            final String digitos = somenteNumeros(valor);
            return digitos.length() <= DIGITOS_CPF ? ValidadorCPF.getInstance().ehValido(digitos) : CnpjAlfa.isValid(digitos);
        }

        @Override
        public ResultadoParcial ehValido(Editable valor, ResultadoParcial resultadoParaReutilizar) {
            final String digitos = somenteNumeros(valor);
            if (!ehValido(digitos)) {
                // Um CPF errado ainda pode virar um CNPJ enquanto faltarem dígitos.
                return resultadoParaReutilizar
                        .parcialmenteValido(digitos.length() < DIGITOS_CNPJ)
                        .mensagem(digitos.length() <= DIGITOS_CPF ? "CPF inválido" : "CNPJ inválido")
                        .totalmenteValido(false);
            }
            return resultadoParaReutilizar
                    .parcialmenteValido(true)
                    .mensagem(null)
                    .totalmenteValido(true);
        }
    };
    private final Validador.ResultadoParcial resultadoParcial = new Validador.ResultadoParcial();

    public CPFCNPJTextWatcher(EventoDeValidacao eventoDeValidacao) {
        setEventoDeValidacao(eventoDeValidacao);
    }

    private static String somenteNumeros(CharSequence texto) {
        return Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(texto).replaceAll("");
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Verificando se a mudança de texto foi realizada por nós, assim, evitando o loop.
        if (isMudancaInterna()) {
            return;
        }

        editable.setFilters(FILTERS);

        final StringBuilder builder = trataAdicaoRemocaoDeCaracter(editable,
                somenteNumeros(editable).length() > DIGITOS_CPF ? CNPJ : CPF);
        atualizaTexto(validador, resultadoParcial, editable, builder);
    }
}
