/*
 * Decides whether a search term exactly equals one of the keywords a subclass supplies, after
 * stripping accents from the term and lowercasing it.
 */
package br.com.midatec.afv.produto.filtro;

import java.text.Normalizer;

public abstract class AbstractMatch implements FiltroMatch {
    @Override
    public boolean isMatch(String value) {
        if(value == null) return false;

        // NFD splits accented letters into base letter plus combining marks, which the regex
        // removes, so "#Promoção" becomes "#promocao"; keywords are not normalized and must
        // already be lowercase and unaccented.
        String query = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase();
        for (String match : getFilterMatch()) {
            if(match.equals(query)) return true;
        }
        return false;
    }

    abstract String[] getFilterMatch();
}
