/*
 * Recognizes any term beginning with "#" or "@" after accent stripping and lowercasing, whereas
 * AbstractMatch requires an exact keyword.
 */
package br.com.midatec.afv.produto.filtro;

import java.text.Normalizer;

public class TagMatch extends AbstractMatch {
    private static final String[] filterMatchs = {"#", "@"};

    @Override
    String[] getFilterMatch() {
        return filterMatchs;
    }

    @Override
    public boolean isMatch(String value) {
        if(value == null) return false;

        String query = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase();
        for (String match : getFilterMatch()) {
            // A prefix test, so "#Promoção" and "@cliente" match while "promo#" does not.
            if(query.startsWith(match)) return true;
        }
        return false;
    }
}
