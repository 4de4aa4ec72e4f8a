/*
 * Shows each string of the given array as a clickable row inflated from the opcao_ordenacao
 * layout. Tapping a row passes two things to the registered listener: the finalization question
 * read from Param at bind time, and the row position. The listener must be set through
 * setOnClickListenerOptionsFinalizacao before any row can be tapped, because the click handler
 * calls it without a null check.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.parametro.Param;

public class SelecionaOpcaoFinalizacaoAdapter extends RecyclerView.Adapter {

    private String[] optionsFinalizacao;

    private OnClickListenerOptionsFinalizacao onClickListenerOptionsFinalizacao;

    /**
     * Overwritten from Param on every bind, so all rows share whatever value the latest bind read.
     */
    private String pergFinalizacao;

    public SelecionaOpcaoFinalizacaoAdapter(String[] optionsFinalizacao) {
        this.optionsFinalizacao = optionsFinalizacao;
    }

    @Override
    public int getItemCount() {
        return optionsFinalizacao.length;
    }

    public void setOnClickListenerOptionsFinalizacao(OnClickListenerOptionsFinalizacao onClickListenerOptionsFinalizacao) {
        this.onClickListenerOptionsFinalizacao = onClickListenerOptionsFinalizacao;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Re-read on each bind rather than in the constructor, so a change to the parameter shows
        // up in rows bound afterwards.
        pergFinalizacao = Param.getParam().getPerguntaFinalizao();
        String opcoes = optionsFinalizacao[position];
        ((ViewHolder)holder).opcaoFinalizacao.setText(opcoes);

        ((ViewHolder)holder).opcaoFinalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index captured at bind time, pointing into optionsFinalizacao as
                // it was when the row was bound.
                onClickListenerOptionsFinalizacao.onClick(pergFinalizacao, position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.opcao_ordenacao, parent, false));
    }

    public interface OnClickListenerOptionsFinalizacao {
        void onClick(String pergFinalizacao, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView opcaoFinalizacao;

        public ViewHolder(View itemView) {
            super(itemView);
            opcaoFinalizacao = itemView.findViewById(R.id.textViewOpcao);
        }
    }
}
