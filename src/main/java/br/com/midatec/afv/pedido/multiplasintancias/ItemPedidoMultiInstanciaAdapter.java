/*
 * Shows a read-only list of ItemPedidoMultiInstancia records in a RecyclerView. setItems copies
 * the given entries into the adapter's own list and redraws every row. onBindViewHolder hands each
 * item and its position to ItemViewHolder.bind, which fills the text fields, paints alternating
 * row backgrounds and sets up the observation panel. Taps on the row or on its preview button go
 * through displayObservation. That method toggles the panel when the item has an observation, then
 * reports the item and its position to the OnItemActionListener given at construction.
 */
package br.com.midatec.afv.pedido.multiplasintancias;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.ItemPedidoMultiInstancia;

import java.util.ArrayList;
import java.util.List;

public class ItemPedidoMultiInstanciaAdapter extends RecyclerView.Adapter<ItemPedidoMultiInstanciaAdapter.ItemViewHolder> {

    private final OnItemActionListener actionListener;
    /**
     * Owned by the adapter and filled only through setItems. Later changes to a list passed in do
     * not show up here unless setItems is called again.
     */
    private final List<ItemPedidoMultiInstancia> items = new ArrayList<>();

    /**
     * Callback for taps on a row or its preview button. It fires whether or not the item has an
     * observation.
     */
    public interface OnItemActionListener {
        void onViewObservationClick(ItemPedidoMultiInstancia item, int position);
    }

    public ItemPedidoMultiInstanciaAdapter(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Infla o layout de cada item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_pedido_multi_instancia_guarani, parent, false);
        // Every holder gets the same listener. displayObservation checks it for null, even though
        // the parameter is marked NonNull.
        return new ItemViewHolder(view, actionListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        holder.bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<ItemPedidoMultiInstancia> newItems) {
        // The list is cleared before copying, so passing null empties the adapter.
        // notifyDataSetChanged then rebinds every visible row because no finer change events are
        // sent.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvOrderNumber;
        private final TextView tvSeqOC;
        private final TextView tvQuantity;
        private final TextView tvDeliveryDate;
        private final TextView tvObservations;
        private final ImageButton btnViewObservations;
        private final LinearLayout observationsLayout;

        /**
         * Kept from the last bind so the click handlers report the item this recycled holder shows
         * now, not one it showed before.
         */
        private int currentPosition;
        private ItemPedidoMultiInstancia currentItem;
        private final OnItemActionListener listener;

        ItemViewHolder(@NonNull View itemView, @NonNull final OnItemActionListener listener) {
            super(itemView);
            this.listener = listener;

            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvSeqOC = itemView.findViewById(R.id.tv_SeqOC);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvDeliveryDate = itemView.findViewById(R.id.tv_delivery_date);
            tvObservations = itemView.findViewById(R.id.tv_observations);
            observationsLayout = itemView.findViewById(R.id.observations_layout);
            btnViewObservations = itemView.findViewById(R.id.btn_collapse_observations);

            Context context = itemView.getContext();
            // The icon is set once, when the holder is created; bind only changes its enabled
            // state and tint.
            btnViewObservations.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_preview_guarani));
        }

        void bind(ItemPedidoMultiInstancia item, int position) {
            this.currentItem = item;
            this.currentPosition = position;

            // Lógica de coloração de fundo (zebrado)
            if (position % 2 == 0) {
                // Even positions get light grey and odd ones get white. For example, position 3
                // gives 3 % 2 = 1, so the row is white.
                itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.cinza_claro_guarani_40));
            } else {
                itemView.setBackgroundColor(itemView.getContext().getResources().getColor(R.color.white));
            }

            // Preenche os TextViews com os dados do item
            tvOrderNumber.setText(item.getNumOrdemCompra() != null ? item.getNumOrdemCompra() : "");

            // A sequence of 0 is shown as "-"; any other value is shown as its number, so 5 shows
            // "5".
            int seqOC = item.getNumOrdemCompraSequencia();
            String seqText = (seqOC == 0) ? "-" : String.valueOf(seqOC);
            tvSeqOC.setText(seqText);

            tvQuantity.setText(String.valueOf(item.getQuantidade()));
            tvDeliveryDate.setText(item.getDataEntrega() != null ? item.getDataEntrega() : "");

            // Lógica para exibir as observações
            String observacao = item.getObservacao();
            // Text made only of whitespace counts as no observation. For example, "  " trims to
            // empty, which gives a hidden panel and a grey, disabled button.
            boolean hasObservation = observacao != null && !observacao.trim().isEmpty();

            if (hasObservation) {
                tvObservations.setText(observacao);
                btnViewObservations.setEnabled(true);
                // Removes the grey tint that a recycled holder may still carry from an item
                // without an observation. The panel's visibility is not changed in this branch, so
                // it keeps its current state until toggled.
                btnViewObservations.clearColorFilter();
            } else {
                tvObservations.setText("");
                // Closes any panel left open from the item this holder showed before.
                observationsLayout.setVisibility(View.GONE);
                btnViewObservations.setEnabled(false);
                btnViewObservations.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            }

            // Listeners que chamam o método interno
            btnViewObservations.setOnClickListener(v -> displayObservation(hasObservation));
            // hasObservation is captured at each bind, so a click uses the value from the latest
            // bind. When there is no observation the button is disabled, so only row taps reach
            // displayObservation.
            itemView.setOnClickListener(v -> displayObservation(hasObservation));
        }

        /**
         * Toggles the observation panel between visible and gone, then tells the listener of the
         * tap. When there is no observation the panel is left as it is.
         */
        private void displayObservation(boolean hasObservation) {
            if (hasObservation) {
                observationsLayout.setVisibility(observationsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
            // This call also runs when hasObservation is false, so the listener must handle items
            // without an observation.
            if (listener != null) {
                listener.onViewObservationClick(currentItem, currentPosition);
            }
        }
    }
}
