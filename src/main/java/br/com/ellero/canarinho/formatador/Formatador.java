package br.com.ellero.canarinho.formatador;

import java.util.regex.Pattern;

/**
 * Formatação dos valores digitados; os padrões em comum ficam em {@link Padroes}.
 */
public interface Formatador {

    final class Padroes {

        /**
         * Casa tudo o que não é dígito: replaceAll("") deixa só os números.
         */
        public static final Pattern PADRAO_SOMENTE_NUMEROS = Pattern.compile("[^0-9]");

        private Padroes() {
        }
    }
}
