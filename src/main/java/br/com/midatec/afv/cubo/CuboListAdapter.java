/*
 * Binds cube rows to a RecyclerView and reports taps back to the hosting activity. The host must
 * implement CuboListener, because the constructor casts the context to it. Each data row shows the
 * code, the description, a formatted summary line, and either the sale value or the net value
 * depending on the listener's current value type. One invisible row is appended after the data.
 */
package br.com.midatec.afv.cubo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.cubo.model.Filtro;
import br.com.midatec.afv.dados.ItemCubo;
import br.com.midatec.afv.parametro.Param;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;
import br.com.midatec.util.StringUtils;
import br.com.midatec.util.ViewUtil;

import java.util.List;

public class CuboListAdapter extends BaseAdapter<ItemCubo> {

    /**
     * Implemented by the host activity, which handles row taps and supplies the value type from
     * its current filter.
     */
    interface CuboListener {
        void onClickItemCubo(ItemCubo itemCubo);

        Filtro.TipoValor getTipoValor();
    }

    /**
     * View type for data rows; the trailing extra row reports 1.
     */
    private final int VIEWTYPE_ITEM = 0;

    private CuboListener mListener;

    public CuboListAdapter(Context context, List<ItemCubo> list) {
        super(context, list);
        // The context is cast to the listener, so a host that doesn't implement it fails here with
        // a ClassCastException.
        mListener = (CuboListener) getContext();
    }

    /**
     * Null or empty text becomes a dash; other text is trimmed, so " 12 " becomes "12".
     */
    private String verify(String text) {
        if (StringUtils.isNullOrEmpty(text)) {
            return "-";
        } else {
            return text.trim();
        }
    }

    @Override
    public int getItemCount() {
        // One more than the data size. With 3 items, positions 0–2 are rows and position 3 is the
        // invisible trailing row; an empty list still yields 1.
        return getList().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getList().size()) {
            return 1;
        } else {
            return VIEWTYPE_ITEM;
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == VIEWTYPE_ITEM) {
            CuboViewHolder holder = (CuboViewHolder) viewHolder;
            ItemCubo cubo = getItem(position);
            ViewUtil.setValue(verify(cubo.getCodigo()), holder.textViewCodigo);
            ViewUtil.setValue(verify(cubo.getDescricao()), holder.textViewDescricao);

            // For preposto users, commission is masked with a dash instead of a percentage.
            String comissao = Param.getParam().isGuaraniAFVPreposto() ? " - " : FormatUtil.toPercent(cubo.getPercentualMediaComissao());

            // Commission, average term, client positivation and quantity fill the placeholders of
            // the cubo_item string.
            ViewUtil.setValue(holder.itemView.getContext().getString(R.string.cubo_item, comissao, cubo.getPrazoMedio(), cubo.getPositivacaoCliente(), cubo.getQuantidade()), holder.textViewData);
            // VALOR_VENDA shows the sale value; any other type shows the net value.
            ViewUtil.setValue(FormatUtil.toDecimalCifrao(mListener.getTipoValor().equals(Filtro.TipoValor.VALOR_VENDA) ? cubo.getValorVenda() : cubo.getValorLiquido()), holder.textViewVenda);

            // The listener is set again on every bind so it captures the row currently held by
            // this recycled view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Rows without a code or description ignore taps, since drilling down uses the
                    // code as the step value and the description as the breadcrumb label.
                    if (StringUtils.isNullOrEmpty(cubo.getCodigo()) || StringUtils.isNullOrEmpty(cubo.getDescricao())) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onClickItemCubo(cubo);
                    }
                }
            });
        } else {
            // The trailing row keeps its space but shows nothing.
            viewHolder.itemView.setVisibility(View.INVISIBLE);
        }
    }

    static class CuboViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewDescricao;
        private final TextView textViewVenda;
        private final TextView textViewData;
        private final TextView textViewCodigo;

        public CuboViewHolder(View itemView) {
            super(itemView);
            textViewDescricao = itemView.findViewById(R.id.textViewDescricao);
            textViewVenda = itemView.findViewById(R.id.textViewVenda);
            textViewData = itemView.findViewById(R.id.textViewData);
            textViewCodigo = itemView.findViewById(R.id.textViewCodigo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use the same layout; viewType is not consulted.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cubo_item_list, parent, false);
        return new CuboViewHolder(view);
    }
}
