/*
 * Lists payment forms in a RecyclerView, showing each form's minimum order and instalment values,
 * financial rate, description and code. The row equal to the form given at construction is
 * highlighted. A row tap is reported through OnFormaClickListener to the listener that was set,
 * and taps are ignored while no listener is set.
 */
package br.com.midatec.afv.pedido;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.FormaPagamento;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;

import java.util.List;

class FormasAdapter extends BaseAdapter<FormaPagamento> {

    /**
     * Fixed at construction and may be null, in which case no row is highlighted.
     */
    private final FormaPagamento mFormaSelected;
    /**
     * Read when a tap happens rather than at bind time, so a listener set after rows were bound
     * still receives their taps.
     */
    private OnFormaClickListener mOnFormaClickListener;

    public FormasAdapter(Context context, List<FormaPagamento> list, FormaPagamento selecionada) {
        super(context, list);
        mFormaSelected = selecionada;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FormaPagamento forma = getItem(position);
        ((ViewHolder) holder).bind(forma);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forma, parent, false);
        return new ViewHolder(v);
    }

    public void setOnFormaClickListener(OnFormaClickListener l) {
        mOnFormaClickListener = l;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewValorMinPed;
        private final TextView textViewValorMinParc;
        private final TextView textViewNome;
        private final TextView textViewCodigo;
        private final TextView textViewTaxaFinanceira;
        private final View rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewValorMinPed = itemView.findViewById(R.id.text_view_valor_min_ped);
            textViewValorMinParc = itemView.findViewById(R.id.text_view_valor_min_parc);
            textViewNome = itemView.findViewById(R.id.text_view_nome);
            textViewCodigo = itemView.findViewById(R.id.text_view_codigo);
            textViewTaxaFinanceira = itemView.findViewById(R.id.text_view_taxa_finan);
            rootLayout = itemView.findViewById(R.id.root_layout);
        }

        void bind(FormaPagamento forma) {
            // A null item skips binding entirely, so the recycled row keeps the texts and tap
            // listener from its previous use.
            if (forma != null) {
                textViewValorMinPed.setText(FormatUtil.toDecimalCifrao(forma.getValorMinimoPedido()));
                textViewValorMinParc.setText(FormatUtil.toDecimalCifrao(forma.getValorMinimoParcela()));
                textViewTaxaFinanceira.setText(FormatUtil.toPercent(forma.getTaxaFinanceira()));
                textViewNome.setText(forma.getDescricao());
                textViewCodigo.setText(itemView.getContext().getString(R.string.format_forma_id, forma.getCodigo()));
                // Highlighting uses equals, so it matches by whatever equality FormaPagamento
                // defines rather than by instance.
                rootLayout.setSelected(mFormaSelected != null && mFormaSelected.equals(forma));

                // A fresh listener is attached on every bind so that it captures the item now
                // shown in this row.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnFormaClickListener != null) {
                            mOnFormaClickListener.onClick(forma);
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives the item bound to the tapped row.
     */
    public interface OnFormaClickListener {
        void onClick(FormaPagamento forma);
    }
}
