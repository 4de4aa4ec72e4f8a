/*
 * Lists the order items in a product mix, showing code and description, barcode and reference, and
 * the brand when there is one. In two-pane mode it highlights the last tapped row.
 * mSelectedPosition holds that row's adapter position, a click rebinds the old and new rows so
 * their selected state is recomputed, and clearSelected removes the highlight. Each tap is also
 * forwarded to the optional OnMixProdutoListener.
 */
package br.com.midatec.afv.produto.mixprodutos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.util.BaseAdapter;
import br.com.midatec.util.StringUtils;

import java.util.List;

public class MixProdutoAdapter extends BaseAdapter<ItemPedido> {
    private final OnMixProdutoListener mListener;
    /**
     * A value of -1 means no row is selected.
     */
    private int mSelectedPosition = -1;
    /**
     * The selection is tracked in either mode but drawn only when this flag is true.
     */
    private final boolean mTwoPane;

    public MixProdutoAdapter(Context mContext, List<ItemPedido> data, OnMixProdutoListener mListener, boolean twoPane) {
        super(mContext, data);
        this.mTwoPane = twoPane;
        this.mListener = mListener;
    }

    public void clearSelected() {
        // The position is copied before the reset so the old row can be rebound once
        // mSelectedPosition no longer matches it, which clears its highlight. Nothing happens when
        // no row is selected.
        int selectedPosition = mSelectedPosition;
        if (selectedPosition >= 0){
            mSelectedPosition = -1;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ItemPedidoViewHolder holder = (ItemPedidoViewHolder) viewHolder;

        ItemPedido itemPedido = getItem(position);

        holder.codigoNome.setText(getContext().getString(R.string.code_name, itemPedido.getCodigoProduto(), itemPedido.getDescricaoProduto()));
        holder.referenciaECodigoBarras.setText(getContext().getString(R.string.cod_barras_referencia_frag, itemPedido.getEan13(), itemPedido.getReferenciaProduto()));
        // An empty brand hides its view with GONE instead of showing blank text, so the row takes
        // no space for it.
        if (!StringUtils.isNullOrEmpty(itemPedido.getMarca())) {
            holder.marca.setVisibility(View.VISIBLE);
            holder.marca.setText(itemPedido.getMarca());
        } else {
            holder.marca.setVisibility(View.GONE);
        }
        // A row is highlighted only if it is the stored position and the screen is two-pane; for
        // example, with row 2 selected in single-pane mode, nothing is highlighted.
        holder.viewSelected.setSelected(mSelectedPosition == position && mTwoPane);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The previous row is rebound first so it loses the highlight; then the tapped
                // row's current position is stored and rebound so it gains it. The position is
                // read from the holder at click time, since the position captured at bind time can
                // be stale after the list changes.
                notifyItemChanged(mSelectedPosition);
                mSelectedPosition = holder.getBindingAdapterPosition();
                notifyItemChanged(holder.getBindingAdapterPosition());

                if (mListener != null) {
                    mListener.onClick(itemPedido);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.listitem_mix_produto, viewGroup, false);
        return new ItemPedidoViewHolder(view);
    }

    interface OnMixProdutoListener {
        void onClick(ItemPedido itemPedido);
    }

    static class ItemPedidoViewHolder extends RecyclerView.ViewHolder {
        private final TextView codigoNome;
        private final TextView referenciaECodigoBarras;
        private final View viewSelected;
        private final TextView marca;

        public ItemPedidoViewHolder(@NonNull View itemView) {
            super(itemView);

            codigoNome = itemView.findViewById(R.id.listitem_mix_produto_code_name_tv);
            referenciaECodigoBarras = itemView.findViewById(R.id.listitem_mix_produto_codigo_barra_referencia_tv);
            viewSelected = itemView.findViewById(R.id.listitem_mix_produto_selected);
            marca = itemView.findViewById(R.id.listitem_mix_produto_marca_tv);
        }
    }
}
