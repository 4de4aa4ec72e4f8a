package br.com.midatec.afv.produto.filtro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AbstractGrupo;
import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.produto.AbsProduto;
import br.com.midatec.afv.produto.OnDoneListener;
import br.com.midatec.util.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterListAdapter extends BaseAdapter<Filtro> {

    /**
     * Keyed by Filtro, so lookups depend on Filtro's equals and hashCode.
     */
    private Map<Filtro, List<AbstractGrupo<AbsProduto>>> mGruposSelecionados;

    private class ViewHolderFilter extends RecyclerView.ViewHolder {

        private final TextView textViewDescricao;
        private final TextView textViewSelecionados;
        private final ImageView imageViewExcluir;

        ViewHolderFilter(@NonNull View view) {
            super(view);

            textViewDescricao = view.findViewById(R.id.textViewDescricao);
            textViewSelecionados = view.findViewById(R.id.textViewSelecionados);
            imageViewExcluir = view.findViewById(R.id.imageViewExcluir);

        }
    }

    private final OnDoneListener mListener;

    public FilterListAdapter(Context context,
                             List<Filtro> items,
                             Map<Filtro, List<AbstractGrupo<AbsProduto>>> selecionados,
                             OnDoneListener onDoneListener) {
        super(context, items);
        mGruposSelecionados = selecionados;
        mListener = onDoneListener;
    }

    public List<AbstractGrupo<Produto>> getItensSelecionados() {
        List<AbstractGrupo<Produto>> result = new ArrayList<>();
        return result;
    }

    public void clearItens() {
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderFilter h = (ViewHolderFilter) holder;
        final Filtro filtro = getItem(position);

        h.textViewDescricao.setText(filtro.getDescricao());

        StringBuilder builder = new StringBuilder();
        // Descriptions are uppercased and joined with ", " except after the last index: groups
        // "Bebidas" and "Doces" give "BEBIDAS, DOCES".
        if(mGruposSelecionados.containsKey(filtro)) {
            List<AbstractGrupo<AbsProduto>> grupos = mGruposSelecionados.get(filtro);

            for(int cont = 0; cont < grupos.size(); cont++) {
                builder.append(grupos.get(cont).getDescricao().toUpperCase());
                if(cont != grupos.size() - 1) {
                    builder.append(", ");
                }
            }
        }

        if(!builder.toString().isEmpty()) {
            h.textViewSelecionados.setText(builder);
            h.textViewSelecionados.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_ES));
            h.imageViewExcluir.setVisibility(View.VISIBLE);
        } else {
            h.textViewSelecionados.setText(getContext().getString(R.string.todos));
            // Copying the description color resets the highlight color a recycled row may still
            // carry from a filter with selections.
            h.textViewSelecionados.setTextColor(h.textViewDescricao.getCurrentTextColor());
            // INVISIBLE rather than GONE keeps the icon's space, so row layout does not shift
            // between the two states.
            h.imageViewExcluir.setVisibility(View.INVISIBLE);
        }

        // Both listeners are set again on every bind so they capture the Filtro of the row
        // currently shown.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSelectFilter(filtro);
            }
        });
        h.imageViewExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onClearFilter(filtro);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_categoria, null);
        return new ViewHolderFilter(view);
    }

    public void updateSelection(Map<Filtro, List<AbstractGrupo<AbsProduto>>> mapItensSelecionados) {
        mGruposSelecionados = mapItensSelecionados;
        notifyDataSetChanged();
    }

}
