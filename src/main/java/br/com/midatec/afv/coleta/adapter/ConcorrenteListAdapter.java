/*
 * Lists competitor entries (ColetaConcorrente) with their description and EAN, plus a horizontal
 * nested list of their photos shown by FotoListAdapter. Each row has an overflow popup menu that
 * passes edit and delete choices to ConcorrenteListListener. The listener's isEnviado answer,
 * checked at bind time, hides that menu once the data has been sent.
 */
package br.com.midatec.afv.coleta.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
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
import br.com.midatec.afv.dados.ColetaConcorrente;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.ViewUtil;

import java.util.List;

public class ConcorrenteListAdapter extends BaseAdapter<ColetaConcorrente> {

    /**
     * May be null; every use checks it first.
     */
    private ConcorrenteListListener mListener;

    /**
     * isEnviado is asked on each bind, so a change in the sent state shows on rows as they are
     * rebound.
     */
    public interface ConcorrenteListListener {
        void onExcluir(ColetaConcorrente concorrente, int position);
        void onEditar(ColetaConcorrente concorrente);

        boolean isEnviado();
    }

    public ConcorrenteListAdapter(Context context, List<ColetaConcorrente> list, ConcorrenteListListener listener) {
        super(context, list);
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_list_concorrente, parent,false);
        return new ConcorrenteViewHolder(view);
    }

    /**
     * The lint suppressions cover the touch listener and the drag-to-open listener set on the
     * overflow icon in bindOverflow.
     */
    @SuppressLint({"ClickableViewAccessibility", "RestrictedApi"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ConcorrenteViewHolder views = (ConcorrenteViewHolder) holder;
        ColetaConcorrente concorrente = getItem(position);

        ViewUtil.setValue(concorrente.getDescricao(), views.textViewDescricao);
        ViewUtil.setValue(concorrente.getEan(), views.textViewEan13);
        // A new photo adapter and a new horizontal layout manager are set on every bind, so the
        // nested list always shows the photos of the entry now bound.
        views.recyclerView.setAdapter(new FotoListAdapter(getContext(), concorrente.getItemFotoList()));
        views.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // With no listener the overflow stays visible, but its menu choices then do nothing.
        views.overflow.setVisibility(mListener != null && mListener.isEnviado() ? View.GONE : View.VISIBLE);
        bindOverflow(views, concorrente);
    }

    /**
     * Rebuilds the popup for the holder on each bind so its menu actions refer to the competitor
     * entry now bound.
     */
    private void bindOverflow(final ConcorrenteViewHolder holder, final ColetaConcorrente concorrente){
        final PopupMenu popup = new PopupMenu(getContext(), holder.overflow);
        popup.inflate(R.menu.overflow_concorrente);
        holder.overflow.setOnClickListener(view -> popup.show());
        holder.overflow.setOnTouchListener(popup.getDragToOpenListener());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mListener != null) {
                    switch (menuItem.getItemId()) {
                        case R.id.coleta_excluir:
                            // The position is read when the entry is chosen, so it matches the
                            // list after earlier removals.
                            mListener.onExcluir(concorrente, holder.getBindingAdapterPosition());
                            break;
                        case R.id.coleta_editar:
                            mListener.onEditar(concorrente);
                            break;
                    }
                }
                // Returning false reports the menu click as not consumed.
                return false;
            }
        });
    }

    class ConcorrenteViewHolder extends RecyclerView.ViewHolder{

        private final ImageView overflow;
        private final TextView textViewDescricao;
        private final TextView textViewEan13;
        private final RecyclerView recyclerView;

        public ConcorrenteViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewDescricao = itemView.findViewById(R.id.concorrente_txt_descricao);
            textViewEan13 = itemView.findViewById(R.id.concorrente_txt_ean);
            recyclerView = itemView.findViewById(R.id.item_rec_fotos);
            overflow = itemView.findViewById(R.id.overflow);
        }

    }

}
