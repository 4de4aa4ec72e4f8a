/*
 * Matches a product when the tag collection of its underlying product contains this tag's
 * description.
 */
package br.com.midatec.afv.dados;

import br.com.midatec.afv.produto.AbsProduto;

public class Tag extends AbstractGrupo<AbsProduto> {

    public Tag(String codigo, String valor) {
        super(codigo, valor);
    }

    @Override
    public boolean apply(AbsProduto o) {
        return o.getProduto().getTags().contains(getDescricao());
    }
}
