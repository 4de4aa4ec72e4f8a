/*
 * Plain holder for four strings that describe a Transportadora-free stock order type: tipoPedido,
 * empresa, prac and localEstoque, each set through a setter or the four-argument constructor and
 * read back unchanged.
 */
package br.com.midatec.afv.pedido;

public class TipoPedidoEstoque {
    private String tipoPedido;
    private String empresa;
    private String prac;
    private String localEstoque;

    public TipoPedidoEstoque() {
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getLocalEstoque() {
        return localEstoque;
    }

    public String getPrac() {
        return prac;
    }

    public String getTipoPedido() {
        return tipoPedido;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public void setLocalEstoque(String localEstoque) {
        this.localEstoque = localEstoque;
    }

    public void setPrac(String prac) {
        this.prac = prac;
    }

    public void setTipoPedido(String tipoPedido) {
        this.tipoPedido = tipoPedido;
    }

    /**
     * Arguments are stored in declaration order, so callers must pass tipoPedido, empresa, prac,
     * localEstoque in exactly that sequence; swapping two strings compiles without complaint.
     */
    public TipoPedidoEstoque(String tipoPedido, String empresa, String prac, String localEstoque) {
        this.tipoPedido = tipoPedido;
        this.empresa = empresa;
        this.prac = prac;
        this.localEstoque = localEstoque;
    }
}
