/*
 * Read-only record of an order flagged as invalid, holding the customer's company name, the order
 * number and the issue date as text, all set once in the constructor.
 */
package br.com.midatec.sinc.model;

public class PedidoInvalido {
    private final String clienteRazaoSocial;
    private final String numeroPedido;
    /**
     * Kept as plain text, with no date format enforced here.
     */
    private final String dataEmissao;

    public PedidoInvalido(String clienteRazaoSocial, String numeroPedido, String dataEmissao) {
        this.clienteRazaoSocial = clienteRazaoSocial;
        this.numeroPedido = numeroPedido;
        this.dataEmissao = dataEmissao;
    }

    public String getClienteRazaoSocial() {
        return clienteRazaoSocial;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }
}
