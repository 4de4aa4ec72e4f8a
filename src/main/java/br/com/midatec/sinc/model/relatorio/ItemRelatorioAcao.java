/*
 * Three record actions whose toString returns an accented Portuguese label for display, while
 * name() still yields the plain constant identifier.
 */
package br.com.midatec.sinc.model.relatorio;

public enum ItemRelatorioAcao {

    INCLUSAO {
        @Override
        public String toString() {
            return "Inclusão";
        }
    }, EXCLUSAO {
        @Override
        public String toString() {
            return "Exclusão";
        }
    }, ALTERACAO {
        @Override
        public String toString() {
            return "Alteração";
        }
    };

}
