/*
 * Mutable holder for one item line of four text fields (produto, composicao, valor, qtde). The
 * constructor or the setters set them and the getters return them with no parsing or checks, so
 * even numeric-looking values such as valor and qtde stay as strings exactly as given.
 */
package br.com.midatec.afv.pedido.feira;

public class ItemFeira {

    private String produto;
    private String composicao;
    private String valor;
    private String qtde;

    public ItemFeira(String produto, String composicao, String valor, String qtde) {
        this.produto = produto;
        this.composicao = composicao;
        this.valor = valor;
        this.qtde = qtde;
    }

    public String getComposicao() {
        return composicao;
    }

    public String getProduto() {
        return produto;
    }

    public String getQtde() {
        return qtde;
    }

    public String getValor() {
        return valor;
    }

    public void setComposicao(String composicao) {
        this.composicao = composicao;
    }

    public void setProduto(String produto) {
        this.produto = produto;
    }

    public void setQtde(String qtde) {
        this.qtde = qtde;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a null field prints as 'null' inside the quotes.
        return "ItemFeira{" +
                "produto='" + produto + '\'' +
                ", composicao='" + composicao + '\'' +
                ", valor='" + valor + '\'' +
                ", qtde='" + qtde + '\'' +
                '}';
    }
}
