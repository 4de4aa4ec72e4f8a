/*
 * Kinds of section, each mapped to a fixed int: IMAGE to 0, ITEM to 1.
 */
package br.com.midatec.afv.produto.comparacao.model;

public enum Type {
    IMAGE {
        @Override
        public int getValue() {
            return 0;
        }
    },
    ITEM {
        @Override
        public int getValue() {
            return 1;
        }
    };

    public abstract int getValue();
}
