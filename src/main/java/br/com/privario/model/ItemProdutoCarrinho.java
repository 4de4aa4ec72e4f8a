package br.com.privario.model;

import br.com.midatec.afv.dados.Produto;

/**
 * A cart (wish list) entry: the product, its price and the quantity chosen. Two entries are equal
 * when they hold the same product code.
 */
public class ItemProdutoCarrinho {

    private Produto produto;
    private double preco;
    private int quantity;

    public ItemProdutoCarrinho(Produto produto, double preco, int quantity) {
        this.produto = produto;
        this.preco = preco;
        this.quantity = quantity;
    }

    public Produto getProduto() {
        return produto;
    }

    public Produto getProduto2() {
        return produto;
    }

    public double getPreco() {
        return preco;
    }

    public int getQuantity() {
        return quantity;
    }

    public void increment() {
        quantity++;
    }

    public void decrement() {
        if (quantity > 0) {
            quantity--;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemProdutoCarrinho)) return false;
        return produto.getCodigo().equals(((ItemProdutoCarrinho) o).produto.getCodigo());
    }

    @Override
    public int hashCode() {
        return produto.getCodigo().hashCode();
    }
}
