/*
 * Android Filter that finds the index of one product for a typed term and reports it through
 * OnFilterPositionListener. A first pass compares the uppercased term with the field chosen by the
 * search-priority setting, preferring an exact match over the first prefix match. If nothing
 * matches it searches descriptions, preferring a prefix match over a match of the words in order.
 * The index travels as an Integer in FilterResults, and the listener is called only when a product
 * was found.
 */
package br.com.midatec.afv.produto.filtro;

import android.widget.Filter;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.parametro.Param;

import java.util.List;
import java.util.regex.Pattern;

public class ProdutoFilterPosition extends Filter {
    private static final int INVALID_POSITION = -1;

    public interface OnFilterPositionListener {
        void onFilterPosition(int position);
    }

    private final OnFilterPositionListener listener;
    private final List<Produto> produtos;
    /**
     * Holds the index last published; INVALID_POSITION when nothing was found.
     */
    private int position;

    public ProdutoFilterPosition(List<Produto> produtos, OnFilterPositionListener listener) {
        this.produtos = produtos;
        this.listener = listener;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        int position = INVALID_POSITION;
        if(charSequence != null && charSequence.toString().length() > 0) {
            // The term is uppercased but field values are not, so comparisons are case-sensitive
            // and only uppercase values can match.
            charSequence = charSequence.toString().toUpperCase();
            boolean found = false;
            for(int i = 0; i < produtos.size(); i++) {
                Produto p = produtos.get(i);
                String tagSearch;
                // Campo usado na busca conforme a prioridade configurada
                switch (Param.getParam().getPrioridadeBusca()) {
                    case 1:
                        tagSearch = p.getDescricao();
                        break;
                    case 2:
                        tagSearch = p.getReferencia();
                        break;
                    case 3:
                        tagSearch = p.getEan13();
                        break;
                    default:
                        tagSearch = p.getCodigo();
                }

                // An exact match stops the loop; a prefix match records only the first hit and
                // keeps looking for an exact one. Term "12" with codes "123" then "12" first
                // records 0, then stops at 1.
                if(charSequence.equals(tagSearch)) {
                    position = i;
                    found = true;
                    break;
                } else if(!found && tagSearch.startsWith(charSequence.toString())) {
                    position = i;
                    found = true;
                }
            }
            if(!found) {
                for (int i = 0; i < produtos.size(); i++) {
                    Produto p = produtos.get(i);
                    // A description prefix stops the loop even after an earlier word-order hit, so
                    // with "CAFE" searched, "PO DE CAFE" at 0 then "CAFE SOLUVEL" at 1 gives 1.
                    if(p.getDescricao().startsWith(charSequence.toString())){
                        position = i;
                        break;
                    } else if(!found && p.getDescricao().matches(".*" + Pattern.quote(charSequence.toString().trim()).replace(" ", "\\E.*\\Q") + ".*")) {
                        position = i;
                        found = true;
                    }
                }
            }

        } else {
            position = INVALID_POSITION;
        }

        // The result is carried in the values of the returned FilterResults.
        FilterResults results = new FilterResults();
        results.values = position;
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Any result that is not an Integer counts as not found, so the listener is skipped.
        position = results != null && results.values instanceof Integer ? (Integer) results.values : INVALID_POSITION;
        if(listener != null && position != INVALID_POSITION) {
            listener.onFilterPosition(position);
        }
    }

}
