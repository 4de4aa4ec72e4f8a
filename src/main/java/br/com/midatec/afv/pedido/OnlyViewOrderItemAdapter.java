/*
 * A read-only list adapter for MultiOrderItem rows using the item_order_multi_store_fixed layout.
 * ListAdapter diffs each submitted list on a background thread with DIFF_CALLBACK. Items are
 * matched by uuid and redrawn only when a displayed field or the observations visibility flag
 * changes. bind shows "-" for empty order number, delivery date or purchase order sequence. It
 * hides the observations line when there is no text, and when there is text it follows the item's
 * visibility flag.
 */
package br.com.midatec.afv.pedido;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.multiplasintancias.MultiOrderItem;

import java.util.Objects;

public class OnlyViewOrderItemAdapter extends ListAdapter<MultiOrderItem, OnlyViewOrderItemAdapter.ViewHolder> {

    /**
     * Static so every adapter instance shares one stateless diff callback.
     */
    private static final DiffUtil.ItemCallback<MultiOrderItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<MultiOrderItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull MultiOrderItem oldItem, @NonNull MultiOrderItem newItem) {
            // Identity is the uuid alone. Objects.equals treats two null uuids as the same item.
            return Objects.equals(oldItem.getUuid(), newItem.getUuid());
        }

        @Override
        public boolean areContentsTheSame(@NonNull MultiOrderItem oldItem, @NonNull MultiOrderItem newItem) {
            // Compares exactly what bind displays, plus the visibility flag. A field newly shown
            // in bind must also be added here, or changes to it will not redraw the row.
            return Objects.equals(oldItem.getOrderNumber(), newItem.getOrderNumber()) &&
                    Objects.equals(oldItem.getSequenciaOrdemCompra(), newItem.getSequenciaOrdemCompra()) &&
                    Objects.equals(oldItem.getQuantity(), newItem.getQuantity()) &&
                    Objects.equals(oldItem.getDeliveryDate(), newItem.getDeliveryDate()) &&
                    Objects.equals(oldItem.getObservations(), newItem.getObservations()) &&
                    oldItem.isObservationsVisible() == newItem.isObservationsVisible();
        }
    };

    public OnlyViewOrderItemAdapter() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_multi_store_fixed, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MultiOrderItem item = getItem(position);
        holder.bind(item, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOrderNumber;
        private TextView tvSeqOC;
        private TextView tvQuantity;
        private TextView tvDeliveryDate;
        private TextView tvObservations;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvSeqOC = itemView.findViewById(R.id.tv_sequencia_oc);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvDeliveryDate = itemView.findViewById(R.id.tv_delivery_date);
            tvObservations = itemView.findViewById(R.id.tv_observations);
        }

        public void bind(MultiOrderItem item, int position) {
            tvOrderNumber.setText(item.getOrderNumber().isEmpty() ? "-" : item.getOrderNumber());
            String sequencia = "-";
            // A null, empty or "0" sequence all show "-". Example: "0" gives "-", while "12" shows
            // as is.
            if (item.getSequenciaOrdemCompra() != null &&
                    !item.getSequenciaOrdemCompra().isEmpty() &&
                    !item.getSequenciaOrdemCompra().equals("0")) {
                sequencia = item.getSequenciaOrdemCompra();
            }
            tvSeqOC.setText(sequencia);
            // Quantity is shown as given, with no "-" fallback.
            tvQuantity.setText(item.getQuantity());
            tvDeliveryDate.setText(item.getDeliveryDate().isEmpty() ? "-" : item.getDeliveryDate());
            // Observations appear only when there is text and the item's flag says visible. Text
            // with the flag off keeps the line hidden.
            if (item.getObservations() != null && !item.getObservations().isEmpty()) {
                tvObservations.setText(item.getObservations());
                tvObservations.setVisibility(item.isObservationsVisible() ? View.VISIBLE : View.GONE);
            } else {
                tvObservations.setVisibility(View.GONE);
                // Writes false back to the item, so an item without text never reports visible
                // observations to later diffs.
                item.setObservationsVisible(false);
            }
        }
    }
}
