/*
 * Matches terms equal to "#promocao" or "#promo", ignoring accents and case, through
 * AbstractMatch.
 */
package br.com.midatec.afv.produto.filtro;

public class PromocaoMatch extends AbstractMatch {
    private static final String[]filterMatchs = {"#promocao","#promo"};

    @Override
    String[] getFilterMatch() {
        return filterMatchs;
    }
}
