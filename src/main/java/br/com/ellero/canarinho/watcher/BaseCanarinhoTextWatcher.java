package br.com.ellero.canarinho.watcher;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.ellero.canarinho.validator.Validador;
import br.com.ellero.canarinho.watcher.evento.EventoDeValidacao;

/**
 * Base dos watchers de máscara: guarda se a mudança em curso foi feita pelo próprio watcher, monta
 * o texto mascarado a partir dos dígitos digitados e avisa o {@link EventoDeValidacao} do
 * resultado da validação.
 */
public abstract class BaseCanarinhoTextWatcher implements TextWatcher {

    private boolean mudancaInterna = false;
    private EventoDeValidacao eventoDeValidacao;

    /** Verdadeiro quando a última mudança apagou caracteres sem digitar nenhum. */
    private boolean remocao = false;
    /** Posição, no texto, do primeiro caractere apagado na última remoção. */
    private int inicioRemocao = 0;
    /** Verdadeiro quando a última mudança apagou ao menos um dígito. */
    private boolean removeuDigito = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        removeuDigito = false;
        for (int i = start; i < start + count && i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                removeuDigito = true;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        remocao = before > 0 && count == 0;
        inicioRemocao = start;
    }

    protected boolean isMudancaInterna() {
        return mudancaInterna;
    }

    public EventoDeValidacao getEventoDeValidacao() {
        return eventoDeValidacao;
    }

    public void setEventoDeValidacao(EventoDeValidacao eventoDeValidacao) {
        this.eventoDeValidacao = eventoDeValidacao;
    }

    /**
     * Monta o texto mascarado: cada '#' da máscara recebe o próximo dígito digitado e os demais
     * caracteres da máscara só entram quando ainda há dígito depois deles ("0131" fica "0131",
     * "013101" fica "01310-1" com a máscara "#####-###"). Dígitos além da máscara são descartados.
     * Quando o usuário apaga só um caractere da máscara, o dígito anterior a ele é apagado junto;
     * sem isso o separador voltaria a cada tecla.
     */
    protected StringBuilder trataAdicaoRemocaoDeCaracter(final Editable editable, final char[] mascara) {
        final StringBuilder digitos = new StringBuilder();
        int digitosAntesDaRemocao = 0;
        for (int i = 0; i < editable.length(); i++) {
            final char c = editable.charAt(i);
            if (Character.isDigit(c)) {
                digitos.append(c);
                if (i < inicioRemocao) {
                    digitosAntesDaRemocao++;
                }
            }
        }

        if (remocao && !removeuDigito && digitosAntesDaRemocao > 0 && inicioRemocao <= editable.length()
                && removeuSoMascara(editable, mascara, digitos.length())) {
            digitos.deleteCharAt(digitosAntesDaRemocao - 1);
        }

        final StringBuilder resultado = new StringBuilder();
        int proximo = 0;
        for (int i = 0; i < mascara.length && proximo < digitos.length(); i++) {
            if (mascara[i] == '#') {
                resultado.append(digitos.charAt(proximo++));
            } else {
                resultado.append(mascara[i]);
            }
        }
        return resultado;
    }

    /**
     * A remoção apagou só separador quando o texto, refeito com a máscara a partir dos mesmos
     * dígitos, ficaria mais longo do que está.
     */
    private static boolean removeuSoMascara(final Editable editable, final char[] mascara, final int quantidadeDigitos) {
        int tamanho = 0;
        int usados = 0;
        for (int i = 0; i < mascara.length && usados < quantidadeDigitos; i++) {
            if (mascara[i] == '#') {
                usados++;
            }
            tamanho++;
        }
        return tamanho > editable.length();
    }

    /**
     * Troca o texto do campo pelo texto mascarado (sem disparar de novo este watcher) e avisa o
     * evento de validação, quando houver um.
     */
    protected void atualizaTexto(final Validador validador, final Validador.ResultadoParcial resultadoParcial,
                                 final Editable editable, final StringBuilder builder) {
        mudancaInterna = true;
        try {
            editable.replace(0, editable.length(), builder.toString());
        } finally {
            mudancaInterna = false;
        }

        if (eventoDeValidacao == null) {
            return;
        }

        validador.ehValido(editable, resultadoParcial);
        final String valorAtual = editable.toString();
        if (!resultadoParcial.isParcialmenteValido()) {
            eventoDeValidacao.invalido(valorAtual, resultadoParcial.getMensagem());
        } else if (!resultadoParcial.isValido()) {
            eventoDeValidacao.parcialmenteValido(valorAtual);
        } else {
            eventoDeValidacao.totalmenteValido(valorAtual);
        }
    }
}
