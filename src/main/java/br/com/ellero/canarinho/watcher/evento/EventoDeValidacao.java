package br.com.ellero.canarinho.watcher.evento;

/**
 * Recebe o resultado da validação feita por um watcher a cada mudança do texto.
 */
public interface EventoDeValidacao {

    /**
     * O texto atual não pode mais se tornar válido.
     */
    void invalido(String valorAtual, String mensagem);

    /**
     * O texto atual ainda está incompleto, mas pode se tornar válido.
     */
    void parcialmenteValido(String valorAtual);

    /**
     * O texto atual está completo e válido.
     */
    void totalmenteValido(String valorAtual);
}
