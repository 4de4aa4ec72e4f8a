package br.com.ellero.canarinho.validator;

import android.text.Editable;

import br.com.ellero.canarinho.formatador.Formatador;

/**
 * Telefone com DDD: dez dígitos (fixo) ou onze (celular, que começa com 9 depois do DDD). Nenhum
 * dígito do DDD é zero.
 */
public final class ValidadorTelefone implements Validador {

    private static final ValidadorTelefone INSTANCE = new ValidadorTelefone();

    private ValidadorTelefone() {
    }

    public static ValidadorTelefone getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean ehValido(String valor) {
        if (valor == null) {
            return false;
        }
        final String digitos = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(valor).replaceAll("");
        return (digitos.length() == 10 || (digitos.length() == 11 && digitos.charAt(2) == '9'))
                && dddValido(digitos);
    }

    /**
     * Vale também para um DDD ainda incompleto: só os dígitos já digitados são conferidos.
     */
    private static boolean dddValido(String digitos) {
        for (int i = 0; i < Math.min(2, digitos.length()); i++) {
            if (digitos.charAt(i) == '0') {
                return false;
            }
        }
        return true;
    }

    @Override
    public ResultadoParcial ehValido(Editable valor, ResultadoParcial resultadoParaReutilizar) {
        if (valor == null || resultadoParaReutilizar == null) {
            throw new IllegalArgumentException("Valores não podem ser nulos");
        }

        final String digitos = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(valor).replaceAll("");

        if (!ehValido(digitos)) {
            // Incompleto (menos de dez dígitos) com o DDD até aqui correto ainda pode ficar válido.
            return resultadoParaReutilizar
                    .parcialmenteValido(digitos.length() < 10 && dddValido(digitos))
                    .mensagem("Telefone inválido")
                    .totalmenteValido(false);
        }

        return resultadoParaReutilizar
                .parcialmenteValido(true)
                .mensagem(null)
                .totalmenteValido(true);
    }
}
