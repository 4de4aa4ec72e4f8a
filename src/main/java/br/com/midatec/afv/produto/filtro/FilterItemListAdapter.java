/*
 * RecyclerView adapter listing the groups of one Filtro, with a check mark on those present in the
 * selection list shared with the caller. A row click does not change that list; it asks the
 * OnDoneListener to select or remove the item, and the caller is expected to update the list and
 * refresh. filter narrows the rows by a case-insensitive literal substring of the description, and
 * updateFiltro swaps filter, selection and rows together.
 */
package br.com.midatec.afv.produto.filtro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.produto.AbsProduto;
import br.com.midatec.afv.produto.OnDoneListener;
import br.com.midatec.util.BaseAdapter;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class FilterItemListAdapter extends BaseAdapter<AbstractGrupo<AbsProduto>> {

    /**
     * Shared by reference with the caller; contains() relies on the groups' equals to decide
     * whether a row shows as selected.
     */
    private List<AbstractGrupo<AbsProduto>> mSelecionadosList;
    private Filtro mFiltro;

    private class ViewHolderFilter extends RecyclerView.ViewHolder {

        private final TextView textViewDescricao;
        private final ImageView imageViewCheck;

        ViewHolderFilter(@NonNull View itemView) {
            super(itemView);
            textViewDescricao = itemView.findViewById(R.id.textViewDescricao);
            imageViewCheck = itemView.findViewById(R.id.imageViewCheck);
        }
    }

    private final OnDoneListener mListener;

    public FilterItemListAdapter(Context context,
                                 List<AbstractGrupo<AbsProduto>> items,
                                 Filtro filtro,
                                 List<AbstractGrupo<AbsProduto>> selecionados,
                                 OnDoneListener onDoneListener) {
        super(context, items);
        mSelecionadosList = selecionados;
        mFiltro = filtro;
        mListener = onDoneListener;
    }

    /**
     * A null term or a missing Filtro returns without running the callback; a blank term restores
     * all of the filter's items. Otherwise LITERAL makes characters such as "." match only
     * themselves, so "caf" finds "CAFE" but "c.f" does not.
     */
    public void filter(String filter, final Runnable runnable) {
        if(filter == null || mFiltro == null) return;
        if(filter.trim().isEmpty()) {
            setList(mFiltro.getItensFiltro());
        } else {

            final Pattern pattern = Pattern.compile(filter,
                    Pattern.LITERAL | Pattern.CASE_INSENSITIVE);

            Predicate<AbstractGrupo<AbsProduto>> predicate = new Predicate<AbstractGrupo<AbsProduto>>() {
                @Override
                public boolean apply(AbstractGrupo<AbsProduto> absFiltro) {
                    return absFiltro != null && pattern.matcher(absFiltro.getDescricao()).find();
                }
            };
            // Collections2.filter returns a live view over the source list, so it is copied into
            // an ArrayList before being handed to setList.
            Collection<AbstractGrupo<AbsProduto>> result = Collections2.filter(mFiltro.getItensFiltro(), predicate);
            setList(new ArrayList<>(result));
        }
        runnable.run();
    }

    public boolean isContainsItensSelected() {
        return !mSelecionadosList.isEmpty();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderFilter h = (ViewHolderFilter) holder;

        final AbstractGrupo<AbsProduto> item = getItem(position);

        h.textViewDescricao.setText(item.getDescricao());

        final ImageView imageView = h.imageViewCheck;

        // Visibility is set in both branches because recycled holders keep the state of the row
        // they last showed.
        if(mSelecionadosList.contains(item)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        // Membership is checked at click time, not at bind time, so a second tap on a row asks for
        // removal once the listener has added the item.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Item já selecionado, removendo
                if(mSelecionadosList.contains(item)) {
                    mListener.onRemoveItem(mFiltro, item);
                } else {
                    //Clicou no item, selecionando
                    mListener.onSelectItem(mFiltro, item);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_filter, null);
        return new ViewHolderFilter(view);
    }

    /**
     * Replacing mFiltro here matters because filter() later searches mFiltro.getItensFiltro(), not
     * the rows passed in.
     */
    public void updateFiltro(Filtro filtro,
                             List<AbstractGrupo<AbsProduto>> items,
                             List<AbstractGrupo<AbsProduto>> selecionados) {
        mFiltro = filtro;
        mSelecionadosList = selecionados;
        setList(items);
    }
}
