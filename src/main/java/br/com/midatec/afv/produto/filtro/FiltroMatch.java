/*
 * Contract for deciding whether a search term triggers a special product filter.
 */
package br.com.midatec.afv.produto.filtro;

public interface FiltroMatch {
    boolean isMatch(String term);
}
