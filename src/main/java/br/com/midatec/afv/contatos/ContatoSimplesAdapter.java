/*
 * Shows a client's contacts as cards with name, phone, a round name badge and a delete icon. When
 * actions are enabled, tapping the icon reports onDelete for that contact. Tapping the card
 * reports onEdit with the client given at construction. When actions are disabled, the icon is
 * greyed and disabled and no click handlers are attached. The flag and the client stay fixed for
 * the adapter's life.
 */
package br.com.midatec.afv.contatos;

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
import br.com.midatec.afv.dados.Cliente;
import br.com.midatec.afv.dados.Contato;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.view.RoundNameImageView;

import java.util.List;

public class ContatoSimplesAdapter extends BaseAdapter<Contato> {

    protected OnResultListener mListener;

    public interface OnResultListener {
        void onDelete(Contato cliente);

        void onEdit(Cliente cliente, Contato contato);
    }

    /**
     * The client is passed back with each onEdit, so the listener knows whose contact is being
     * edited.
     */
    private final Cliente mCliente;
    private final boolean mEnaleActions;

    public ContatoSimplesAdapter(Context context, List<Contato> contatos, Cliente cliente, OnResultListener listener, boolean enableAcions) {
        super(context, contatos);
        mCliente = cliente;
        mListener = listener;
        mEnaleActions = enableAcions;
    }

    /**
     * The count comes straight from the list size, so the list must not be null.
     */
    @Override
    public int getItemCount() {
        return getList().size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewHolderContato viewHolderContato = (ViewHolderContato) holder;
        Contato item = getItem(position);

        viewHolderContato.textViewNomeContato.setText(item.getNome());
        // A missing phone is shown as empty text instead of being passed as null.
        viewHolderContato.textViewTelefoneContato.setText(item.getTelefone() != null ? item.getTelefone() : "");
        viewHolderContato.roundNameContato.setText(item.getNome());
        viewHolderContato.imageViewDelete.setEnabled(mEnaleActions);
        viewHolderContato.imageViewDelete.setColorFilter(ContextCompat.getColor(getContext(), (mEnaleActions ? R.color.primary : R.color.colorLightGrey)));
        // Handlers are cleared explicitly because a reused holder could still carry them. The
        // early return then skips attaching new ones.
        if(!mEnaleActions){
            viewHolderContato.imageViewDelete.setOnClickListener(null);
            viewHolderContato.itemView.setOnClickListener(null);
            return;
        }

        // The listener is checked at click time, so with a null listener the click does nothing
        // instead of failing.
        viewHolderContato.imageViewDelete.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onDelete(item);
            }
        });
        viewHolderContato.itemView.setOnClickListener(v -> {
            if(mListener != null){
                mListener.onEdit(mCliente, item);
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_contato_card1, parent,false);
        return new ViewHolderContato(view);
    }

    private class ViewHolderContato extends RecyclerView.ViewHolder {

        private final TextView textViewNomeContato;
        private final TextView textViewTelefoneContato;
        private final ImageView imageViewDelete;
        private final RoundNameImageView roundNameContato;

        ViewHolderContato(View itemView) {
            super(itemView);
            textViewNomeContato = itemView.findViewById(R.id.text_view_nome_contato);
            textViewTelefoneContato = itemView.findViewById(R.id.text_view_telefone_contato);
            imageViewDelete = itemView.findViewById(R.id.image_view_linear_delete);
            roundNameContato = itemView.findViewById(R.id.round_name_contato);
        }
    }
}
