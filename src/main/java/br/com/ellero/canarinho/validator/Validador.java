package br.com.ellero.canarinho.validator;

import android.text.Editable;

/**
 * Valida um valor completo ({@link #ehValido(String)}) ou o texto em digitação
 * ({@link #ehValido(Editable, ResultadoParcial)}), que pode ainda estar incompleto.
 */
public interface Validador {

    boolean ehValido(String valor);

    /**
     * Preenche e devolve o resultado passado, reaproveitado a cada mudança do texto.
     */
    ResultadoParcial ehValido(Editable valor, ResultadoParcial resultadoParaReutilizar);

    /**
     * Resultado da validação de um texto em digitação: parcialmente válido (ainda pode ficar
     * válido), totalmente válido, e a mensagem quando inválido.
     */
    class ResultadoParcial {

        private boolean parcialmenteValido;
        private boolean totalmenteValido;
        private String mensagem;

        public ResultadoParcial parcialmenteValido(boolean parcialmenteValido) {
            this.parcialmenteValido = parcialmenteValido;
            return this;
        }

        public ResultadoParcial totalmenteValido(boolean totalmenteValido) {
            this.totalmenteValido = totalmenteValido;
            return this;
        }

        public ResultadoParcial mensagem(String mensagem) {
            this.mensagem = mensagem;
            return this;
        }

        public boolean isParcialmenteValido() {
            return parcialmenteValido;
        }

        public boolean isValido() {
            return totalmenteValido;
        }

        public String getMensagem() {
            return mensagem;
        }
    }
}
