/*
 * Exposes a Produto, and is the type parameter of filter groups.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.afv.dados.Produto;

public interface AbsProduto {
    Produto getProduto();
}
