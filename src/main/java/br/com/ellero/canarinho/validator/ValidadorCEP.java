package br.com.ellero.canarinho.validator;

import android.text.Editable;

import br.com.ellero.canarinho.formatador.Formatador;

/**
 * CEP: oito dígitos, com ou sem a máscara #####-###.
 */
public final class ValidadorCEP implements Validador {

    public static final int DIGITOS = 8;

    private static final ValidadorCEP INSTANCE = new ValidadorCEP();

    private ValidadorCEP() {
    }

    public static ValidadorCEP getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean ehValido(String valor) {
        return valor != null
                && Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(valor).replaceAll("").length() == DIGITOS;
    }

    @Override
    public ResultadoParcial ehValido(Editable valor, ResultadoParcial resultadoParaReutilizar) {
        if (valor == null || resultadoParaReutilizar == null) {
            throw new IllegalArgumentException("Valores não podem ser nulos");
        }

        final int digitos = Formatador.Padroes.PADRAO_SOMENTE_NUMEROS.matcher(valor).replaceAll("").length();

        if (digitos != DIGITOS) {
            // Menos de oito dígitos ainda pode ser completado; mais do que isso, não.
            return resultadoParaReutilizar
                    .parcialmenteValido(digitos < DIGITOS)
                    .mensagem("CEP inválido")
                    .totalmenteValido(false);
        }

        return resultadoParaReutilizar
                .parcialmenteValido(true)
                .mensagem(null)
                .totalmenteValido(true);
    }
}
