/*
 * Shows a RecyclerView of Lista rows, each with its description, item count, a round initials
 * badge and an overflow menu. Row taps and menu choices are passed to the OnGuaListListener given
 * at construction: tapping a row calls onSalvar, and the popup's two actions call onRemove or
 * onRenomear. The list can be swapped with setList, or a single row refreshed with
 * notifyListaChanged.
 */
package br.com.midatec.afv.guaList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Lista;
import br.com.midatec.util.Utils;

import java.util.List;

public class GuaListAdapter extends RecyclerView.Adapter{

    private final Context mContext;
    private List<Lista> mList;
    private final GuaListAdapter.OnGuaListListener mListener;

    /**
     * The adapter itself never changes the list, so the listener owns any removal or rename and
     * must then refresh the adapter.
     */
    public interface OnGuaListListener {
        void onSalvar(Lista lista);
        void onRemove(Lista lista);
        void onRenomear(Lista lista);
    }

    private class ViewHolderLista extends RecyclerView.ViewHolder {

        private final TextView textViewDescricao;
        private final TextView textViewQuantidade;
        private final ImageView imageViewRadius;
        private final ImageView overflow;

        ViewHolderLista(View itemView) {
            super(itemView);

            textViewDescricao = itemView.findViewById(R.id.textViewPopup);
            textViewQuantidade = itemView.findViewById(R.id.textViewQuantidade);
            imageViewRadius = itemView.findViewById(R.id.imageViewRadius);
            overflow = itemView.findViewById(R.id.imageViewOverFlow);

        }

    }

    public GuaListAdapter(Context context, List<Lista> list, GuaListAdapter.OnGuaListListener listener) {
        this.mContext = context;
        this.mList =list;
        this.mListener = listener;
    }

    public List<Lista> getList() {
        return mList;
    }

    public void setList(List<Lista> itens) {
        mList =itens;
        notifyDataSetChanged();
    }

    /**
     * Finds the row through indexOf, so it depends on Lista's equals; a lista that is not in the
     * list yields position -1.
     */
    public void notifyListaChanged(Lista lista){

        int position = mList.indexOf(lista);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_social_profile,null);
        return new ViewHolderLista(cell);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return getList() != null ? getList().size(): 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderLista viewHolderLista = (ViewHolderLista) holder;

        final Lista lista = getList().get(position);

        viewHolderLista.textViewDescricao.setText(lista.getDescricao());

        viewHolderLista.textViewQuantidade.setText(mContext.getString(R.string.itens_lista, lista.getQuantidadeItens()));

        viewHolderLista.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onSalvar(lista);
            }
        });

        // Badge color is picked from the row position through Utils, so a list can change color
        // when rows move.
        viewHolderLista.imageViewRadius.setImageDrawable(getLetters(lista, position));

        // Blocked lists hide the overflow, so remove and rename cannot be reached for them; both
        // branches set visibility because recycled views keep the previous row's state.
        if(lista.getBloqueada() == true)
            viewHolderLista.overflow.setVisibility(View.GONE);
        else
            viewHolderLista.overflow.setVisibility(View.VISIBLE);

        bindOverflow(viewHolderLista.overflow, lista);

    }

    /**
     * Builds a fresh PopupMenu on each bind and opens it from the overflow icon by click or by
     * drag-to-open touch. The menu listener captures this row's lista, so the chosen action
     * targets the bound row.
     */
    private void bindOverflow(ImageView imageViewOverFlow, final Lista lista) {
        final PopupMenu popup = new PopupMenu(mContext, imageViewOverFlow);

        final View.OnClickListener showPopup = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popup.show();
            }
        };

        imageViewOverFlow.setOnClickListener(showPopup);

        imageViewOverFlow.setOnTouchListener(popup.getDragToOpenListener());

        popup.inflate(R.menu.menu_popup_social_profile);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_remover:
                        mListener.onRemove(lista);
                        break;
                    case R.id.action_renomear:
                        mListener.onRenomear(lista);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Takes the first letter of the words at positions 0 and 1, skipping any shorter than two
     * characters, then upper-cases them. Example: "Lista de compras" gives "LD"; "A Lista Mensal"
     * gives only "L", since "A" is too short and "Mensal" is the third word. An empty description
     * gives an empty badge text.
     */
    private TextDrawable getLetters(Lista mList, int position) {

        String initals = "";
        String palavras[] = mList.getDescricao().split(" ");

        for (int i=0;i<palavras.length; i++) {
            String t = palavras[i];
            if (t != null && t.length() >= 2) {
                if (i<2)
                    initals = (initals + palavras[i].substring(0, 1));

            }
        }

        TextDrawable.IShapeBuilder b = TextDrawable.builder();

        return b.buildRound (initals.toUpperCase(), ContextCompat.getColor(mContext, Utils.getColorsByPosition(mContext, position)));
    }

}
