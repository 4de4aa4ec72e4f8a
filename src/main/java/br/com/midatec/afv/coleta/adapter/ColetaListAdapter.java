/*
 * Shows the stored collections as RecyclerView rows with the client's trade name, legal name,
 * CNPJ/CPF and the collection date. mSelectedPosition records a single highlighted row: a tap
 * moves the highlight, rebinds the old and the new row, and reports the collection to the
 * listener. Each row gets a popup overflow menu whose delete entry reports the collection and its
 * current position, and the icon is hidden for collections already sent.
 */
package br.com.midatec.afv.coleta.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.DataUtil;
import br.com.midatec.util.ViewUtil;

import java.util.List;

public class ColetaListAdapter extends BaseAdapter<Coleta> {

    /**
     * Row taps check this for null before calling it.
     */
    private final OnClickListener mListener;

    /**
     * onClick receives the tapped collection; onExcluir also receives the row's adapter position
     * read when the menu item is chosen.
     */
    public interface OnClickListener {
        void onClick(Coleta cliente);
        void onExcluir(Coleta cliente, int position);
    }

    /**
     * The single highlighted row; -1 means no row is highlighted.
     */
    private int mSelectedPosition = -1;

    public ColetaListAdapter(Context context, List<Coleta> list, OnClickListener listener) {
        super(context, list);
        mListener = listener;
    }

    /**
     * Only resets the field and sends no change notification, so a highlighted row keeps its look
     * until it is bound again.
     */
    public void resetSelection() {
        mSelectedPosition = -1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColetaViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_list_coleta,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ColetaViewHolder holderView = (ColetaViewHolder) holder;
        final Coleta coleta = getItem(position);

        // Without a client the three text fields are cleared, so a recycled holder does not keep
        // the previous row's client.
        if (coleta.getCliente() != null){
            ViewUtil.setValue(coleta.getCliente().getNomeFantasia(), holderView.textViewNome);
            ViewUtil.setValue(coleta.getCliente().getRazaoSocial(), holderView.textViewNomeRazao);
            ViewUtil.setValue(coleta.getCliente().getCgccpf(), holderView.textViewCnpj);
        } else {
            holderView.textViewNome.setText("");
            holderView.textViewNomeRazao.setText("");
            holderView.textViewCnpj.setText("");
        }
        ViewUtil.setValue(DataUtil.format(coleta.getData()), holderView.textViewData);

        // Visibility is set in both branches because a recycled holder may still show the
        // highlight from another row.
        if (mSelectedPosition == position) {
            holderView.viewSelected.setVisibility(View.VISIBLE);
        } else {
            holderView.viewSelected.setVisibility(View.GONE);
        }

        holderView.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is notified first so it rebinds without the highlight, then the new
                // one with it. For example, with row 2 selected, tapping row 5 rebinds rows 2 and
                // 5.
                notifyItemChanged(mSelectedPosition);
                // The position is read at tap time instead of using the bound position, which goes
                // stale after rows are inserted or removed.
                mSelectedPosition = holderView.getBindingAdapterPosition();
                notifyItemChanged(holderView.getBindingAdapterPosition());
                if (mListener != null) {
                    mListener.onClick(coleta);
                }
            }
        });

        // Hiding the overflow for sent collections removes the only way to open the delete menu on
        // those rows.
        holderView.overflow.setVisibility(coleta.isEnviado() ? View.GONE : View.VISIBLE );
        bindOverflow(holderView, coleta);
    }

    /**
     * Inflates {@link R.menu#overflow_coleta} menu for provided view item in the list.
     *
     * @param holderView interaction item view.
     * @param coleta item bound to the view.
     */
    private void bindOverflow(final ColetaViewHolder holderView, final Coleta coleta) {
        // A new PopupMenu is built on every bind and replaces the listeners from the holder's
        // previous row.
        final PopupMenu popup = new PopupMenu(getContext(), holderView.overflow);
        popup.inflate(R.menu.overflow_coleta);
        holderView.overflow.setOnClickListener(view -> popup.show());
        // The drag-to-open listener lets a press that drags from the icon open the menu and select
        // an entry in one gesture.
        holderView.overflow.setOnTouchListener(popup.getDragToOpenListener());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the delete entry is handled; any other menu item does nothing here.
                switch (menuItem.getItemId()) {
                    case R.id.coleta_excluir:
                        mListener.onExcluir(coleta, holderView.getBindingAdapterPosition());
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    /**
     * Looks up the row's child views once per holder so each bind can reuse them.
     */
    class ColetaViewHolder extends RecyclerView.ViewHolder{

        private final ImageView overflow;
        private final TextView textViewNome;
        private final TextView textViewCnpj;
        private final TextView textViewData;
        private final TextView textViewNomeRazao;
        private final View viewSelected;

        public ColetaViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewNome = itemView.findViewById(R.id.coleta_txt_nome);
            textViewNomeRazao = itemView.findViewById(R.id.coleta_txt_razao);
            textViewCnpj = itemView.findViewById(R.id.coleta_txt_cnpj);
            textViewData = itemView.findViewById(R.id.coleta_txt_data);
            overflow = itemView.findViewById(R.id.overflow);
            viewSelected = itemView.findViewById(R.id.view_select);
        }

    }


}
