/*
 * Copies the order fields shared by the pre-integration and integration payloads out of a Pedido,
 * stripping punctuation from the client and company document numbers.
 */
package br.com.midatec.sinc.escritorio;

import br.com.midatec.afv.dados.Pedido;

public abstract class BaseExternalPedidoRequest {
    protected String cgccpfCliente;
    protected String cnpjRepresentada;
    protected String nomeTransportadora;
    protected String nomeFormaPgto;
    protected String numeroPedidoERP;

    /**
     * Package-private, so only subclasses in this package can build it; the order's cliente,
     * empresa, transportadora and formaPagto must all be non-null or this throws a
     * NullPointerException.
     */
    BaseExternalPedidoRequest(Pedido pedido) {
        cgccpfCliente = removePontuacao(pedido.getCliente().getCgccpf());
        cnpjRepresentada = removePontuacao(pedido.getEmpresa().getCnpj());
        nomeTransportadora = pedido.getTransportadora().getNome();
        nomeFormaPgto = pedido.getFormaPagto().getDescricao();
        // numeroPedidoERP is taken from getNumeroPedidoPocket, not from getNumeroPedidoERP.
        numeroPedidoERP = pedido.getNumeroPedidoPocket();
    }

    public String getCgccpfCliente() {
        return cgccpfCliente;
    }

    public String getCnpjRepresentada() {
        return cnpjRepresentada;
    }

    public String getNomeFormaPgto() {
        return nomeFormaPgto;
    }

    public String getNomeTransportadora() {
        return nomeTransportadora;
    }

    public String getNumeroPedidoERP() {
        return numeroPedidoERP;
    }

    protected String removePontuacao(String value){
        // Removes every ".", "/" and "-" and keeps all other characters; for example "12.345/67-8"
        // becomes "12345678".
        return value.replaceAll("[.]|[/]|[-]", "");
    }

    public void setCgccpfCliente(String cgccpfCliente) {
        this.cgccpfCliente = cgccpfCliente;
    }

    public void setCnpjRepresentada(String cnpjRepresentada) {
        this.cnpjRepresentada = cnpjRepresentada;
    }

    public void setNomeFormaPgto(String nomeFormaPgto) {
        this.nomeFormaPgto = nomeFormaPgto;
    }

    public void setNomeTransportadora(String nomeTransportadora) {
        this.nomeTransportadora = nomeTransportadora;
    }

    public void setNumeroPedidoERP(String numeroPedidoERP) {
        this.numeroPedidoERP = numeroPedidoERP;
    }
}
