/*
 * Base for the totals rows of a multi-store order. Every row uses one layout and one holder type,
 * and the framework's bind call is narrowed to an abstract hook that receives the cast holder, the
 * typed item and the position. Subclasses set only the text views they need, so any views they
 * leave out keep their inflated or previously bound text.
 */
package br.com.midatec.afv.pedidomultiloja;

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

abstract class ItemTotaisMultilojaAdapter<T> extends BaseAdapter<T> {

    public ItemTotaisMultilojaAdapter(Context context, List<T> lista) {
        super(context, lista);
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder below creates only this holder type. A
        // subclass that creates another holder type would fail here with a ClassCastException.
        onBindViewHolder((ViewHolderItemTotaisMultiloja)holder, getItem(position), position);
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolderItemTotaisMultiloja(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tabela_preco_multiloja_data, parent, false));
    }



    /**
     * Subclasses get the item already looked up. The shown subclasses check it for null before
     * touching the views.
     */
    public abstract void onBindViewHolder(ViewHolderItemTotaisMultiloja viewHolder, T t, int position);



    /**
     * All seven views are looked up once per holder, so binding does not repeat findViewById.
     */
    static class ViewHolderItemTotaisMultiloja extends RecyclerView.ViewHolder {
        final TextView textViewNomeTabela;
        final TextView textViewDescricao;
        final TextView textViewValor;
        final TextView textViewVrLiquido;
        final TextView textViewDesconto;
        final TextView textViewValorLiquido;
        final TextView textViewValorDesconto;


        
        public ViewHolderItemTotaisMultiloja(@NonNull View itemView) {
            super(itemView);

            textViewNomeTabela = itemView.findViewById(R.id.text_view_nome_tabela_preco_multi);
            textViewDescricao = itemView.findViewById(R.id.text_view_descricao_tabela_preco_multi);
            textViewValor = itemView.findViewById(R.id.text_view_valor_tabela_preco_multi);
            textViewVrLiquido = itemView.findViewById(R.id.text_view_vr_liquido_tabela_preco_multi);
            textViewDesconto = itemView.findViewById(R.id.text_view_desconto_tabela_preco_multi);
            textViewValorLiquido = itemView.findViewById(R.id.text_view_valor_vr_liquido_tabela_preco_multi);
            textViewValorDesconto = itemView.findViewById(R.id.text_view_valor_desconto_tabela_preco_multi);
        }
    }
}
