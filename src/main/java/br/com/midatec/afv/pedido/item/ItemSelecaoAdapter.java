/*
 * Shows a checkable list of order items, each row with code, description, quantity times unit
 * value and an optional message. Which rows are ticked is kept in a SparseBooleanArray keyed by
 * adapter position. onBindViewHolder rebuilds each row from the list entry and that array. A click
 * on the row or on its checkbox toggles the array entry, syncs the checkbox and then notifies the
 * listener given to the constructor. getCheckedPositions hands callers the adapter's own array, so
 * later clicks show up in it.
 */
package br.com.midatec.afv.pedido.item;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedido;
import br.com.midatec.afv.pedidomultiloja.BaseItemPedido;
import br.com.midatec.util.FormatUtil;

import java.util.List;

public class ItemSelecaoAdapter extends RecyclerView.Adapter<ItemSelecaoAdapter.ViewHolder> {

    private final List<ItemPedidoSelecao> itemPedidoList;
    /**
     * Keys are positions, not items; a position never written reads as false.
     */
    private SparseBooleanArray checkedItens;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

    public ItemSelecaoAdapter(List<ItemPedidoSelecao> itemPedidoList, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.itemPedidoList = itemPedidoList;
        this.onCheckedChangeListener = onCheckedChangeListener;
        checkedItens = new SparseBooleanArray();
    }

    public SparseBooleanArray getCheckedPositions() {
        return checkedItens;
    }

    @Override
    public int getItemCount() {
        return itemPedidoList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BaseItemPedido itemPedido = itemPedidoList.get(position).itemPedido;

        double valorTotal = 0.0;
        double quantidadeTotal = 0.0;
        // Example: sale value 12, 2 sold and 6 per package give total 24 over 12 units, so the row
        // shows 12 x 2. Math.max keeps the divisor at least 1, which avoids dividing by zero and
        // divides any total quantity below 1 by 1 instead.
        valorTotal += itemPedido.getValorVenda() * itemPedido.getQuantidadeVendida();

        quantidadeTotal += itemPedido.getQuantidadeVendida() * itemPedido.getQuantidadeEmbalagem();
        double valorUnitario = (valorTotal / (Math.max(1.0, quantidadeTotal)));

        holder.itemCodigo.setText(itemPedido.getCodigoProduto());
        holder.itemDescricao.setText(itemPedido.getDescricaoProduto());
        holder.itemValor.setText(FormatUtil.toDecimal(quantidadeTotal, 0)
                + " x " + FormatUtil.toDecimal(valorUnitario));


        // The text priority is fixed table, then markup, then discount. The text is set even for
        // rows without an error but is shown only when error is true.
        if (itemPedidoList.get(position).isTabelaFixa) {
            holder.itemError.setText(R.string.item_tabelafixa);
        } else if (itemPedidoList.get(position).isAcrescimo) {
            holder.itemError.setText(R.string.item_acrescimo);
        } else {
            holder.itemError.setText(R.string.item_desconto);
        }

        if (itemPedidoList.get(position).error) {
            holder.itemError.setVisibility(View.VISIBLE);
        } else {
            holder.itemError.setVisibility(View.GONE);
        }

        // Always set from the array, because a recycled holder still carries the checkbox state of
        // the row it showed before.
        holder.checkBox.setChecked(checkedItens.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adpdr_item_selecao, parent, false);
        return new ViewHolder(view);
    }

    public static class ItemPedidoSelecao {

        public ItemPedido itemPedido;
        private boolean error;
        private boolean isAcrescimo;
        private boolean isTabelaFixa;

        public ItemPedidoSelecao(ItemPedido itemPedido) {
            this.itemPedido = itemPedido;
            this.error = false;
        }

        public boolean isError() {
            return error;
        }

        /**
         * This two-flag form also clears isTabelaFixa, so a row cannot keep a fixed-table message
         * from an earlier call.
         */
        public void setError(boolean error, boolean isAcrescimo) {
            this.error = error;
            this.isAcrescimo = isAcrescimo;
            this.isTabelaFixa = false;
        }

        public void setError(boolean error, boolean isAcrescimo, boolean isTabelaFixa) {
            this.error = error;
            this.isAcrescimo = isAcrescimo;
            this.isTabelaFixa = isTabelaFixa;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemCodigo;
        TextView itemDescricao;
        TextView itemValor;
        TextView itemError;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            itemCodigo = itemView.findViewById(R.id.itempedido_selecao_item_codigo);
            itemDescricao = itemView.findViewById(R.id.itempedido_selecao_item_descricao);
            itemValor = itemView.findViewById(R.id.itempedido_selecao_item_valor);
            itemError = itemView.findViewById(R.id.itempedido_selecao_item_error);
            checkBox = itemView.findViewById(R.id.itempedido_selecao_checkbox);
            checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();

            // The array, not the checkbox, decides the new state. A click on the checkbox has
            // already toggled the box itself, so it is set explicitly here to keep box and array
            // in step.
            if (!checkedItens.get(position, false)) {
                checkBox.setChecked(true);
                checkedItens.put(position, true);
            } else {
                checkBox.setChecked(false);
                checkedItens.put(position, false);
            }

            // The listener gets the checkbox and its final state only after the array has been
            // updated.
            onCheckedChangeListener.onCheckedChanged(checkBox, checkBox.isChecked());
        }
    }
}
