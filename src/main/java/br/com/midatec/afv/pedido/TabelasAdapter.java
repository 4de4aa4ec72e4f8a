/*
 * Binds a list of price tables to rows showing description, code, minimum order value and minimum
 * installment value. The row whose table equals the one given at construction is marked as
 * selected. A tap on a row goes to the OnTabelaClickListener set through setOnTabelaClickListener;
 * rows can be bound before that listener is set, because the field is read at click time. Items
 * come from BaseAdapter, whose getItem and setList feed the rows.
 */
package br.com.midatec.afv.pedido;

import br.com.midatec.afv.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.dados.TabelaPrecos;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;

import java.util.List;

class TabelasAdapter extends BaseAdapter<TabelaPrecos> {

    /**
     * Fixed for the adapter's lifetime; comparison uses equals, so a different instance equal to
     * it still shows as selected.
     */
    private final TabelaPrecos mTabelaSelected;

    public TabelasAdapter(Context context, List<TabelaPrecos> items, TabelaPrecos tabela) {
        super(context, items);
        this.mTabelaSelected = tabela;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.bind(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tabela_preco, parent, false));
    }


    interface OnTabelaClickListener {
        void onClick(TabelaPrecos tabela);
    }

    /**
     * Inner rather than static, so the click handler can read the adapter's
     * mOnTabelaClickListener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewValorMinPed;
        private final TextView textViewValorMinParc;
        private final TextView textViewNome;
        private final TextView textViewCodigo;
        private final View rootLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewValorMinPed = (TextView) itemView.findViewById(R.id.textViewValorMinPed);
            textViewValorMinParc = (TextView) itemView.findViewById(R.id.textViewValorMinParc);
            textViewNome = (TextView) itemView.findViewById(R.id.textViewNome);
            textViewCodigo = (TextView) itemView.findViewById(R.id.textViewCodigo);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }

        void bind(final TabelaPrecos tabelaPrecos) {
            final Context context = itemView.getContext();
            // A null item skips all binding, so a recycled row keeps the texts, selection and
            // click handler of its previous item.
            if (tabelaPrecos != null) {
                String pedidoMinimo = context.getString(R.string.label_valor_min_ped);
                String parcelaMinima = context.getString(R.string.label_valor_min_parc);

                // Each line is the localized label, then ": ", then the value passed through
                // FormatUtil.toDecimalCifrao.
                String pedido = pedidoMinimo.concat(": ").concat(FormatUtil.toDecimalCifrao(tabelaPrecos.getValorMinimo()));
                String parcela = parcelaMinima.concat(": ").concat(FormatUtil.toDecimalCifrao(tabelaPrecos.getValorParcelaMinima()));

                textViewNome.setText(tabelaPrecos.getDescricao());
                textViewValorMinPed.setText(pedido);
                textViewValorMinParc.setText(parcela);
                textViewCodigo.setText(context.getString(R.string.release, tabelaPrecos.getCodigo()));

                // Set on every bind, so a recycled row is cleared when its new item is not the
                // selected table.
                rootLayout.setSelected(mTabelaSelected != null &&  mTabelaSelected.equals(tabelaPrecos));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click with no listener registered is ignored.
                        if (mOnTabelaClickListener != null) {
                            mOnTabelaClickListener.onClick(tabelaPrecos);
                        }
                    }
                });
            }
        }
    }

    private OnTabelaClickListener mOnTabelaClickListener;

    public void setOnTabelaClickListener(OnTabelaClickListener onTabelaClickListener) {
        mOnTabelaClickListener = onTabelaClickListener;
    }
}
