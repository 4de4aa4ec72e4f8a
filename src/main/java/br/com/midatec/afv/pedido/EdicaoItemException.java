/*
 * Exception for item editing that stores its cause as a public TYPE value.
 */
package br.com.midatec.afv.pedido;

public class EdicaoItemException extends Exception {
    public enum TYPE {
        SEM_EMBALAGEM,
        EMBALAGEM_SEM_CADASTRO,
        SEM_PRECO
    }

    public TYPE type;

    public EdicaoItemException(TYPE type) {
        this.type = type;
    }
}
