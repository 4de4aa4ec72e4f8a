package br.com.midatec.sinc.escritorio;

/**
 * A payment form the office does not know yet, sent with the order.
 */
public class ExternalFormaPagamento {
    private String descricao;

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
