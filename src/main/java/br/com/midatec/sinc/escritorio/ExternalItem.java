package br.com.midatec.sinc.escritorio;

/**
 * An order item whose product the office already knows: the product code plus the shared values.
 */
public class ExternalItem extends ItemIntegracao {
    private String codigoProduto;

    public void setCodigoProduto(String codigoProduto) {
        this.codigoProduto = codigoProduto;
    }
}
