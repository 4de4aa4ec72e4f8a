/*
 * Feeds a RecyclerView with monthly product history rows preceded by one header row. getItemCount
 * and getItemViewType together reserve adapter position 0 for the header. onBindViewHolder
 * therefore shifts every other position down by one when reading the backing list, and
 * onCreateViewHolder inflates a separate layout for each view type. Tapping a data row hands its
 * item to the optional OnHistoricoListener.
 */
package br.com.midatec.afv.produto.historico;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemHistoricoMensalProduto;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.FormatUtil;

import java.util.List;

public class HistoricoAdapter extends BaseAdapter<ItemHistoricoMensalProduto> {
    /**
     * View types returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    protected static final int VIEWTYPE_HEADER = 0;
    protected static final int VIEWTYPE_ITEM = 1;

    private final OnHistoricoListener listener;
    public HistoricoAdapter(Context mContext, @Nullable List<ItemHistoricoMensalProduto> data, OnHistoricoListener listener) {
        super(mContext, data);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The header appears only when there is data. An empty list yields 0 rows, while 3 items
        // yield 4: the header plus the items.
        return getList().isEmpty() ? 0 : getList().size() + 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The header row has nothing to bind, so only item rows are filled.
        if (getItemViewType(position) == VIEWTYPE_ITEM){
            // The position is offset by the header: position 1 reads item 0, and position 3 reads
            // item 2.
            ItemHistoricoMensalProduto item = getItem(position-1);
            HistoricoViewHolder holder = (HistoricoViewHolder) viewHolder;
            holder.tvDate.setText(item.getDataPedido());
            // The sold value is converted with doubleValue before formatting; the two quantities
            // are formatted through the overload that takes a second argument.
            holder.tvValorVenda.setText(FormatUtil.toDecimalCifrao(item.getValorVendido().doubleValue()));
            holder.tvQuantidadeVendida.setText(FormatUtil.toDecimalCifrao(item.getQuantidadeVendida(), 0));
            holder.tvQuantidadeFaturada.setText(FormatUtil.toDecimalCifrao(item.getQuantidadeFaturada(), 0));

            // A new listener is set on every bind, replacing the one left from the row's previous
            // item when the holder is recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null){
                        listener.onClick(item);
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEWTYPE_HEADER) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_header_historico_produto, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_historico_produto, parent, false);
            return new HistoricoViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every position above it is a data row.
        if (position == 0) {
            return VIEWTYPE_HEADER;
        } else {
            return VIEWTYPE_ITEM;
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder{

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

        }
    }

    class HistoricoViewHolder extends RecyclerView.ViewHolder{
        private final TextView tvDate;
        private final TextView tvValorVenda;
        private final TextView tvQuantidadeVendida;
        private final TextView tvQuantidadeFaturada;

        public HistoricoViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.listitem_historico_produto_date_tv);
            tvValorVenda = itemView.findViewById(R.id.listitem_historico_produto_valor_venda_tv);
            tvQuantidadeVendida = itemView.findViewById(R.id.listitem_historico_produto_quantidade_vendida_tv);
            tvQuantidadeFaturada = itemView.findViewById(R.id.listitem_historico_produto_quantidade_faturada_tv);
        }
    }

    public interface OnHistoricoListener{
        void onClick(ItemHistoricoMensalProduto itemHistoricoMensalProduto);
    }
}
