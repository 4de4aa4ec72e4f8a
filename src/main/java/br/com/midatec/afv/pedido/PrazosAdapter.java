/*
 * Binds payment conditions to rows showing name, average term and code, and marks the row equal to
 * the condition chosen at construction. A tap on a row hands that row's condition to the
 * registered OnPrazoClickListener, which PrazosActivity uses to return the choice.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.CondicaoPagamento;
import br.com.midatec.util.BaseAdapter;

import java.util.List;
import java.util.Locale;

public class PrazosAdapter extends BaseAdapter<CondicaoPagamento> {

    /**
     * Fixed for the adapter's lifetime; changing the list with setList does not change which
     * condition is highlighted.
     */
    private final CondicaoPagamento mCondicaoSelected;

    /**
     * May stay null, in which case taps on rows do nothing.
     */
    private OnPrazoClickListener mOnPrazoClickListener;

    public PrazosAdapter(Context context, List<CondicaoPagamento> itemList, CondicaoPagamento condicaoSelected) {
        super(context, itemList);
        this.mCondicaoSelected = condicaoSelected;
    }

    public void setOnPrazoClickListener(OnPrazoClickListener listener) {
        this.mOnPrazoClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.row_condicao_pagamento, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        // Each row is bound from the item at its position, so list changes show on the next bind.
        holder.bind(getItem(position));
    }

    /**
     * Package-private, so only classes in this package such as PrazosActivity can implement it.
     */
    interface OnPrazoClickListener {

        void onClick(CondicaoPagamento condicao);

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewPrazoMedio;
        private final TextView textViewNome;
        private final TextView textViewCodigo;
        private final View rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewPrazoMedio = (TextView) itemView.findViewById(R.id.textview_prazo_medio);
            textViewNome = (TextView) itemView.findViewById(R.id.textview_nome);
            textViewCodigo = (TextView) itemView.findViewById(R.id.textview_codigo);
            rootLayout = itemView.findViewById(R.id.root_layout);
        }

        void bind(final CondicaoPagamento condicaoPagamento) {

            if (condicaoPagamento != null) {

                textViewNome.setText(condicaoPagamento.getDescricao());

                // %d needs an integral value, so getPrazoMedio must return an integer type; 30
                // shows as "Prazo médio: 30".
                textViewPrazoMedio.setText(String.format(Locale.getDefault(), "Prazo médio: %d", condicaoPagamento.getPrazoMedio()));

                textViewCodigo.setText(itemView.getContext().getString(R.string.cod_string, condicaoPagamento.getCodigo()));

                // Matching uses CondicaoPagamento.equals, so a different instance holding equal
                // data is still highlighted; a null selection highlights nothing.
                rootLayout.setSelected(mCondicaoSelected != null && mCondicaoSelected.equals(condicaoPagamento));

                // The listener field is read at tap time, not bind time, so one set after binding
                // still receives the click.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (mOnPrazoClickListener != null) {
                            mOnPrazoClickListener.onClick(condicaoPagamento);
                        }
                    }
                });
            }

        }
    }
}
