/*
 * Matches terms equal to "#lancamento" or "#novo", ignoring accents and case, through
 * AbstractMatch.
 */
package br.com.midatec.afv.produto.filtro;

public class LancamentoMatch extends AbstractMatch {
    private static final String[]filterMatchs = {"#lancamento","#novo"};
    @Override
    String[] getFilterMatch() {
        return filterMatchs;
    }
}
