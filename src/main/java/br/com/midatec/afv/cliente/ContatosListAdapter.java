package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.Contato;
import br.com.midatec.util.StringUtils;

import java.util.List;

/**
 * Adaptador de lista de contatos
 *
 * @see Contato
 */
public class ContatosListAdapter extends RecyclerView.Adapter<ContatosListAdapter.ViewHolder> {

    /**
     * The list reference is kept as given, and null is allowed and counts as an empty list.
     */
    private List<Contato> contatos;
    private OnContatoClickListener mOnContatoClickListener;

    /**
     * Construtor padrão da classe
     *
     * @param contatos
     * @param onContatoClickListener
     */
    public ContatosListAdapter(List<Contato> contatos, OnContatoClickListener onContatoClickListener) {
        this.contatos = contatos;
        this.mOnContatoClickListener = onContatoClickListener;
    }

    /**
     * Retorna o total de itens da lista
     *
     * @return total de itens da lista
     */
    @Override
    public int getItemCount() {
        return contatos != null ? contatos.size() : 0;
    }

    /**
     * Popula o recycler view com os dados em cada posição
     *
     * @param holder   item view da lista
     * @param position posição do item view
     */
    @Override
    public void onBindViewHolder(ContatosListAdapter.ViewHolder holder, final int position) {
        holder.contatoNome.setText(
                contatos.get(position).getNome());
        // The phone number is trimmed before the empty check, so a blank number shows "-" just
        // like a missing one.
        String tel = contatos.get(position).getTelefone();
        if (tel != null) {
            tel = tel.trim();
        }
        holder.contatoTel.setText(StringUtils.isNullOrEmpty(tel) ? "-" : tel);
        // The click listener is set again on every bind because holders are reused for other
        // positions.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; when it is null, clicks are ignored.
                if (mOnContatoClickListener != null) {
                    mOnContatoClickListener.onContatoClick(contatos.get(position));
                }
            }
        });
    }

    /**
     * Cria um item view para a lista
     *
     * @param parent   View pai
     * @param viewType Tipo de view do item
     * @return Item view para a lista
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the item layout params are resolved.
        View orderView = inflater.inflate(R.layout.contato_item_layout, parent, false);

        ViewHolder viewHolder = new ViewHolder(orderView);
        return viewHolder;
    }

    /**
     * Callback that receives the contact of the clicked row.
     */
    public interface OnContatoClickListener {
        void onContatoClick(Contato contato);
    }

    /**
     * View holder para o item view da lista
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView contatoNome;

        private TextView contatoTel;

        public ViewHolder(View itemView) {
            super(itemView);

            // Guarda os campos para poupar gasto
            contatoNome = (TextView) itemView.findViewById(R.id.contact_name);
            contatoTel = (TextView) itemView.findViewById(R.id.contact_tel);
        }
    }
}
