/*
 * Binds a list of Parecer to RecyclerView rows and tracks one selected position, which is
 * highlighted only in two-pane mode. Row clicks and overflow-menu edit and delete actions go to an
 * OnParecerAction listener. remove and replace edit the list and keep mSelectedPosition pointing
 * at the same item, telling the listener when the selection is cleared or moves. setPareceres
 * reloads the whole list and leaves the selection index as it was.
 */
package br.com.midatec.afv.cliente.parecer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Parecer;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.view.TouchView;

import java.util.ArrayList;
import java.util.List;

public class ParecerAdapter extends RecyclerView.Adapter<ParecerAdapter.ViewHolder> {

    /**
     * Fixed at construction; it controls both the row highlight and whether list edits reopen the
     * details of the selected item.
     */
    private final boolean mIsTwoPane;
    private OnParecerAction mListener;
    private List<Parecer> pareceres;
    /**
     * -1 means no row is selected.
     */
    private int mSelectedPosition = -1;

    public ParecerAdapter(List<Parecer> pareceres, OnParecerAction listener, boolean isTwoPane) {
        this.pareceres = pareceres;
        this.mListener = listener;
        this.mIsTwoPane = isTwoPane;
    }

    /**
     * A new PopupMenu is built on every bind, so its click handler always captures the Parecer
     * currently shown in the holder.
     */
    private void bindOverflow(ViewHolder holder, Parecer parecer) {
        PopupMenu popupMenu = new PopupMenu(holder.itemView.getContext(), holder.overflow);
        popupMenu.inflate(R.menu.menu_parecer);

        TouchView.extend(holder.overflow, 30);

        holder.overflow.setOnClickListener(v -> popupMenu.show());
        holder.overflow.setOnTouchListener(popupMenu.getDragToOpenListener());

        popupMenu.setOnMenuItemClickListener(item -> {

            if (mListener != null) {
                switch (item.getItemId()) {
                    case R.id.menu_item_editar:
                        // The position is read when the menu item is clicked rather than at bind
                        // time, so it reflects moves made after binding.
                        mListener.onEditar(parecer, holder.getBindingAdapterPosition());
                        break;
                    case R.id.menu_item_deletar:
                        int bindingAdapterPosition = holder.getBindingAdapterPosition();
                        mListener.onDeletar(parecer, bindingAdapterPosition);
                        break;
                    default:
                        break;
                }
            }
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return pareceres == null ? 0 : pareceres.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final Parecer parecer = pareceres.get(position);

        // A null entry is skipped, so the row receives no new content.
        if (null != parecer) {

            holder.textViewCodigo.setText(
                    holder.itemView.getContext().getString(R.string.placeholder_codigo_parceres_label,
                            parecer.getCodigo())
            );

            if (StringUtils.isNullOrEmpty(parecer.getTexto())) {
                holder.textViewTexto.setText(R.string.placeholder_informe_texto_parecer);
            } else {
                holder.textViewTexto.setText(parecer.getTexto());
            }
            // Only pareceres not yet sent get the edit/delete menu. Holders are recycled, so sent
            // rows must also drop any listeners left from a previous bind.
            if (!parecer.isEnviado()) {

                holder.overflow.setVisibility(View.VISIBLE);
                bindOverflow(holder, parecer);

            } else {
                holder.overflow.setVisibility(View.GONE);
                holder.overflow.setOnClickListener(null);
                holder.overflow.setOnTouchListener(null);
            }

            holder.itemView.setOnClickListener(v -> {

                if (mListener != null) {

                    // Repaints the previously selected row without its highlight, then repaints
                    // the new one with it.
                    notifyItemChanged(mSelectedPosition);

                    mSelectedPosition = position;

                    notifyItemChanged(mSelectedPosition);

                    mListener.onClick(parecer);

                }
            });

            @ColorRes int colorRes = R.color.pesquisa_white_bg;

            // In single-pane mode every row keeps the white background, even the clicked one.
            if (mIsTwoPane && mSelectedPosition == position) {
                colorRes = R.color.green_selected;
            }

            holder.rootLayout.setBackgroundColor(holder.itemView.getResources().getColor(colorRes));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_parecer, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Este metodo remove o parecer da lista.
     * Se o item removido for o selecionado, limpa a selecao;
     * se estiver antes do selecionado, ajusta a posicao selecionada.
     *
     * @param parecer
     */
    public void remove(Parecer parecer) {
        final int removedIndex = pareceres.indexOf(parecer);
        if (removedIndex >= 0) {

            // Only adjusts the selection when the removed element was found. For example, with row
            // 3 selected, removing index 1 moves the selection to 2. In two-pane mode the listener
            // is then told about the element now at 2, which is the same parecer as before.
            pareceres.remove(parecer);

            if (mListener != null) {
                if (removedIndex == mSelectedPosition) {
                    mListener.clearSelected();
                    mSelectedPosition = -1;
                } else if (removedIndex < mSelectedPosition) {
                    mSelectedPosition--;

                    if (mIsTwoPane) {
                        mListener.onClick(this.pareceres.get(mSelectedPosition));
                    }
                }
            }

            notifyItemRemoved(removedIndex);
            // Rebinds the rows from the removed index onward so their bound positions are
            // refreshed.
            notifyItemRangeChanged(removedIndex, getItemCount() - 1);
        }
    }

    /**
     * Este metodo tem a finalidade de nao permitir adicionar um
     * parecer cujo codigo ja exista na lista de pareceres
     *
     * @param parecer
     */
    public void replace(Parecer parecer) {


        // Creates the list lazily so a parecer can be added even when the adapter was built with
        // null.
        if (null == pareceres) {
            pareceres = new ArrayList<>();
        }

        // The match uses Parecer.equals, so an existing element equal to the argument is swapped
        // in place instead of being duplicated.
        final int addedIndex = pareceres.indexOf(parecer);

        //Limpa o selecionado anterior
        notifyItemChanged(mSelectedPosition);

        if (addedIndex >= 0) {

            // Replacing at the same index keeps the row order and selects the updated item.
            pareceres.remove(addedIndex);
            pareceres.add(addedIndex, parecer);

            mSelectedPosition = addedIndex;

            notifyItemChanged(addedIndex);

        } else {

            pareceres.add(parecer);

            // A new item is appended and selected. For example, with 4 rows it lands at index 4
            // and mSelectedPosition becomes 4.
            mSelectedPosition = getItemCount() - 1;

            notifyItemInserted(getItemCount() - 1);
        }

        // In two-pane mode the added or updated parecer is shown in the details pane at once.
        if (mListener != null && mIsTwoPane) {
            mListener.onClick(parecer);
        }
    }

    public void setPareceres(List<Parecer> pareceres) {
        // The contents are copied into the existing list instead of keeping the caller's list.
        this.pareceres.clear();
        this.pareceres.addAll(pareceres);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewCodigo;
        private final TextView textViewTexto;
        private final ImageButton overflow;
        private final View rootLayout;

        public ViewHolder(View view) {
            super(view);
            this.textViewCodigo = (TextView) view.findViewById(R.id.text_view_codigo);
            this.textViewTexto = (TextView) view.findViewById(R.id.text_view_texto);
            this.overflow = (ImageButton) view.findViewById(R.id.button_overflow);
            this.rootLayout = view.findViewById(R.id.root_layout);
        }
    }

    /**
     * Receives row clicks, overflow-menu edit and delete requests with the row position, and
     * notice that the selected row was removed.
     */
    public interface OnParecerAction {

        void onClick(Parecer parecer);

        void onEditar(Parecer parecer, int pos);

        void onDeletar(Parecer parecer, int pos);

        void clearSelected();
    }
}
