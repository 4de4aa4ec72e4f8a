/*
 * A generic RecyclerView adapter base for "totals" rows built from the item_totais layout.
 * onCreateViewHolder inflates that layout and wraps it in ViewHolderItemTotais. The untyped
 * onBindViewHolder casts the holder, fetches the item for the position and hands both to the
 * abstract typed bind. Subclasses only decide what text and colours go into the seven text views.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

abstract class ItemTotaisAdapter<T> extends BaseAdapter<T> {
    public ItemTotaisAdapter(Context context, List<T> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always succeeds because onCreateViewHolder below is the only place holders are
        // made, and it creates only ViewHolderItemTotais.
        onBindViewHolder((ViewHolderItemTotais) holder, getItem(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout's width and height parameters are honoured.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_totais, parent, false);
        ViewHolderItemTotais viewHolder = new ViewHolderItemTotais(view);
        return viewHolder;
    }

    /**
     * Called once per bind with the typed item, which may be whatever getItem returned for that
     * position.
     */
    public abstract void onBindViewHolder(ViewHolderItemTotais viewHolderItemTotais, T t, int position);

    /**
     * Looks up the seven text views once per inflated row, so binds do not repeat findViewById.
     */
    static class ViewHolderItemTotais extends RecyclerView.ViewHolder {

        final TextView textViewNomeTabela;
        final TextView textViewDescricao;
        final TextView textViewValor;
        final TextView textViewVrLiquido;
        final TextView textViewDesconto;
        final TextView textViewValorLiquido;
        final TextView textViewValorDesconto;
        public ViewHolderItemTotais(@NonNull View itemView) {
            super(itemView);

            textViewNomeTabela = (TextView) itemView.findViewById(R.id.TextViewNomeTabela);
            textViewDescricao = (TextView) itemView.findViewById(R.id.TextViewDescricao);
            textViewValor = (TextView) itemView.findViewById(R.id.TextViewValor);
            textViewVrLiquido = (TextView) itemView.findViewById(R.id.TextViewVrLiquido);
            textViewDesconto = (TextView) itemView.findViewById(R.id.TextViewDesconto);
            textViewValorLiquido = (TextView) itemView.findViewById(R.id.TextViewValorLiquido);
            textViewValorDesconto = (TextView) itemView.findViewById(R.id.TextViewValorDesconto);


        }
    }
}
