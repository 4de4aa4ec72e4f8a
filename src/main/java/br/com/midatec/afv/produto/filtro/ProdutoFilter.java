/*
 * Android Filter that narrows a product list by a typed term, reporting the result through
 * OnProdutoFilterListener. performFiltering builds one case-insensitive pattern from the term and
 * tests it against each product's code, description and EAN joined into one string; Filter runs
 * this step off the UI thread and then calls publishResults on it, which passes the list to the
 * listener.
 */
package br.com.midatec.afv.produto.filtro;

import android.widget.Filter;

import br.com.midatec.afv.dados.Produto;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Filtro de produtos por descrição, código ou ean.
 *
 */
public class ProdutoFilter extends Filter {

    public interface Filterable {
        ProdutoFilter getProdutoFilter();
    }

    /**
     * Held by reference and returned unchanged, not copied, when the query is empty.
     */
    private final List<Produto> produtos;
    private final OnProdutoFilterListener listener;

    public ProdutoFilter(List<Produto> produtos, OnProdutoFilterListener listener) {
        this.produtos = produtos;
        this.listener = listener;
    }

    private FilterResults buildFilterResults(List<Produto> produtos) {
        FilterResults results = new FilterResults();
        results.count = produtos.size();
        results.values = produtos;
        return results;
    }

    /**
     * No separator is inserted, so a term can span two fields: code "123" and description "ARROZ"
     * give "123ARROZ", which "3arr" matches.
     */
    private String compileMatchers(Produto produto) {
        return produto.getCodigo()
                .concat(produto.getDescricao())
                .concat(produto.getEan13());
    }

    private Pattern compileRegexPattern(CharSequence charSequence) {
        // Spaces become ".*", so "cafe 500" matches "CAFE SOLUVEL 500G". Other characters are
        // matched literally.
        String partialRegex = Pattern.quote(charSequence.toString().trim()).replace(" ", "\\E.*\\Q");
        return Pattern.compile(".*" + partialRegex + ".*", Pattern.CASE_INSENSITIVE);
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        // A whitespace-only query is not empty, so it goes on; trimming then leaves ".*\Q\E.*",
        // which matches every product.
        if(charSequence == null || charSequence.toString().isEmpty()) {
            return buildFilterResults(produtos);
        }

        final Pattern pattern = compileRegexPattern(charSequence);
        Predicate<Produto> predicate = produto -> {
            String matchers = compileMatchers(produto);
            // matches() needs the whole string to match, which the leading and trailing ".*"
            // allow.
            return pattern.matcher(matchers).matches();
        };
        Collection<Produto> result = Collections2.filter(produtos, predicate);
        return buildFilterResults(new ArrayList<>(result));
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The unchecked cast holds because buildFilterResults always stores a List<Produto> in
        // values.
        listener.onProdutoFilter((List<Produto>) filterResults.values);
    }

    public interface OnProdutoFilterListener {
        void onProdutoFilter(List<Produto> filtrados);
    }
}
