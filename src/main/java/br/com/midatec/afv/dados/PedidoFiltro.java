/*
 * Groups products by matching each product's getBelongsToOrder() value against this group's
 * descricao.
 */
package br.com.midatec.afv.dados;

import br.com.midatec.afv.produto.AbsProduto;

public class PedidoFiltro extends AbstractGrupo<AbsProduto> {

    public PedidoFiltro(String codigo, String descricao) {
        super(codigo, descricao);
    }

    @Override
    public boolean apply(AbsProduto produto) {
        return produto.getProduto().getBelongsToOrder().equals(getDescricao());
    }
}
