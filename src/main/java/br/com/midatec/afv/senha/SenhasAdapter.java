/*
 * Feeds the Senha constants to a RecyclerView, inflating item_senha for each row. Each row shows
 * the constant's toString as its title and getDescricao as its text. A tap on the row passes that
 * constant to the OnSenhaClickListener given to the constructor.
 */
package br.com.midatec.afv.senha;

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

public class SenhasAdapter extends BaseAdapter<Senha> {

    /**
     * May be null; taps are then ignored, not failed.
     */
    private OnSenhaClickListener mListener;

    public SenhasAdapter(Context context, List<Senha> senhas, OnSenhaClickListener mListener) {
        super(context, senhas);
        this.mListener = mListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // The senha is captured final so that each row's click lambda reports the constant bound
        // at this position.
        final Senha senha = getItem(position);

        viewHolder.textViewDescricao.setText(senha.getDescricao());
        viewHolder.textViewTitulo.setText(senha.toString());

        // The listener is replaced on every bind, so a recycled row never reports the item it
        // showed before.
        viewHolder.itemView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onClick(senha);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_senha, parent, false);
        return new ViewHolder(view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewTitulo;
        private final TextView textViewDescricao;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewTitulo = itemView.findViewById(R.id.textViewTituloSenha);
            textViewDescricao = itemView.findViewById(R.id.textViewDescricaoSenha);
        }

    }

    /**
     * Receives the Senha constant of the tapped row.
     */
    public interface OnSenhaClickListener {

        void onClick(Senha senha);
    }
}
