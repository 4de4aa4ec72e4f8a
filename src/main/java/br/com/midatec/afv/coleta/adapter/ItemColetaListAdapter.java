/*
 * Lists the items of a collection, each with a product code and description (or a not-found text
 * when the product is missing), a price with two decimals, a stock value and a horizontal list of
 * its photos. An overflow popup menu per row passes delete, edit and competitor choices to
 * OnItemColetaListener, and the listener's isEnviado answer hides editing and deleting. remove
 * takes a row out of the shared list and animates its removal.
 */
package br.com.midatec.afv.coleta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ColetaItem;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.ViewUtil;

import java.util.List;

public class ItemColetaListAdapter extends BaseAdapter<ColetaItem> {

    /**
     * Must not be null: every bind calls isEnviado on it, and menu choices call it without a
     * check.
     */
    private final OnItemColetaListener mListener;

    /**
     * isEnviado is read each time a row is bound to set which menu entries show.
     */
    public interface OnItemColetaListener {
        void onExcluir(ColetaItem coleta, int position);
        void onEditar(ColetaItem coleta);
        void onConcorrentes(ColetaItem coleta);

        boolean isEnviado();
    }

    public ItemColetaListAdapter(Context context, List<ColetaItem> list, OnItemColetaListener listener) {
        super(context, list);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_list_coleta_item, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder views = (ViewHolder) holder;
        ColetaItem coletaItem = getItem(position);

        Produto produto = coletaItem.getProduto();
        if (produto != null) {
            // The text_produto_descricao resource formats the product code and description
            // together.
            final String descricao = getContext().getString(R.string.text_produto_descricao, produto.getCodigo(), produto.getDescricao());
            ViewUtil.setValue(descricao, views.textViewNomeProduto);
        }else{
            ViewUtil.setValue("Produto não encontrado", views.textViewNomeProduto);
        }
        // The price is shown with two decimal places through FormatUtil.
        ViewUtil.setValue(FormatUtil.toDecimal(coletaItem.getPreco(),2), views.textViewPreco);
        ViewUtil.setValue(coletaItem.getEstoque(), views.textViewEstoque);

        // A new photo adapter is built for each bind from the item's own photo list.
        views.recyclerView.setAdapter(new FotoListAdapter(getContext(), coletaItem.getItemFotoList()));
        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        bindOverflow(views, coletaItem);
    }

    /**
     * Builds a fresh popup for this holder on each bind, so the menu acts on the item now bound.
     */
    private void bindOverflow(final ViewHolder holder, final ColetaItem coletaItem){
        final PopupMenu popup = new PopupMenu(getContext(), holder.overflow);
        popup.inflate(R.menu.overflow_coleta_item);
        holder.overflow.setOnClickListener(view -> popup.show());
        holder.overflow.setOnTouchListener(popup.getDragToOpenListener());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.coleta_excluir:
                        // The position is taken when the entry is chosen, so it stays correct
                        // after earlier rows have been removed.
                        mListener.onExcluir(coletaItem, holder.getBindingAdapterPosition());
                        break;
                    case R.id.coleta_editar:
                        mListener.onEditar(coletaItem);
                        break;
                    case R.id.item_concorrente:
                        mListener.onConcorrentes(coletaItem);
                        break;
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
        // Only the edit and delete entries are hidden for sent data; the competitors entry is left
        // as the menu resource defines it.
        Menu menu = popup.getMenu();
        menu.findItem(R.id.coleta_editar).setVisible(!mListener.isEnviado());
        menu.findItem(R.id.coleta_excluir).setVisible(!mListener.isEnviado());
    }

    /**
     * Removes from the adapter's backing list and notifies only that row. For example, removing
     * position 1 from three rows makes the former row 2 report position 1 when next tapped.
     */
    public void remove(int position) {
        getList().remove(position);
        notifyItemRemoved(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private final ImageView overflow;
        private final TextView textViewNomeProduto;
        private final TextView textViewPreco;
        private final TextView textViewEstoque;
        private final RecyclerView recyclerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            overflow = itemView.findViewById(R.id.overflow);
            textViewNomeProduto = itemView.findViewById(R.id.item_nome_produto);
            textViewPreco = itemView.findViewById(R.id.item_txt_preco);
            textViewEstoque = itemView.findViewById(R.id.item_txt_estoque);
            recyclerView = itemView.findViewById(R.id.item_rec_fotos);
        }

    }

}
