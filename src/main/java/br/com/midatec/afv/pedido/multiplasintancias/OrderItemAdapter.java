/*
 * Lists MultiOrderItem entries, each with edit, delete, cancel-edit and observation buttons. The
 * adapter keeps the caller's list rather than a copy, so the caller's changes appear once the
 * caller notifies the adapter. bind reads each item's isEditing and isObservationsVisible flags to
 * pick which buttons show and whether the observation text is open. It writes the observation flag
 * back into the item when toggled, so that state survives rebinding. Each button reports the
 * position from the last bind to OnItemActionListener; the adapter itself never changes the list.
 */
package br.com.midatec.afv.pedido.multiplasintancias;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;

import java.util.List;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.ViewHolder> {

    /**
     * This is the same list instance the caller passed, and size and get read it directly. The
     * caller must call the notify methods after changing it.
     */
    private List<MultiOrderItem> items;
    private OnItemActionListener listener;

    /**
     * Each callback gets the position captured when the row was last bound. That value no longer
     * matches if items move without a rebind.
     */
    public interface OnItemActionListener {
        void onEdit(int position);
        void onDelete(int position);
        /**
         * isVisible is the new state after the toggle has been applied.
         */
        void onViewObservations(int position, boolean isVisible);
        void onCancelEdit(int position);
    }

    public OrderItemAdapter(List<MultiOrderItem> items, OnItemActionListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_multi_order_item_guarani, parent, false);
        // The listener is not stored in the holder; bind receives it each time a row is bound.
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position), position, listener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvOrderNumber;
        private TextView tvSeqOC;
        private TextView tvQuantity;
        private TextView tvDeliveryDate;
        private TextView tvObservations;
        private TextView tvEditingIndicator;

        private ImageButton btnViewObservations;
        private ImageButton btnEdit;
        private ImageButton btnDelete;
        private ImageButton btnCancelEdit;

        private ConstraintLayout itemContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            // Inicialização de todas as Views do layout
            tvOrderNumber = itemView.findViewById(R.id.tv_order_number);
            tvSeqOC = itemView.findViewById(R.id.tv_SeqOC);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvDeliveryDate = itemView.findViewById(R.id.tv_delivery_date);
            tvObservations = itemView.findViewById(R.id.tv_observations);
            tvEditingIndicator = itemView.findViewById(R.id.tv_editing_indicator);

            btnViewObservations = itemView.findViewById(R.id.btn_view_observations);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            btnDelete = itemView.findViewById(R.id.btn_delete);
            btnCancelEdit = itemView.findViewById(R.id.btn_cancel_edit);

            // O container principal é o ConstraintLayout
            itemContainer = itemView.findViewById(R.id.item_container_constraint);

            // Configurando ícones via código
            Context context = itemView.getContext();
            btnViewObservations.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_preview_guarani));

            btnEdit.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_edit_guarani));
            btnDelete.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_delete_guarani));
        }

        public void bind(MultiOrderItem item, final int position, final OnItemActionListener listener) {

            // 1. Atribuição de dados para os campos de texto
            tvOrderNumber.setText(item.getOrderNumber());

            // Lógica para tratar o campo opcional SeqOC
            String seqOC = item.getSequenciaOrdemCompra();
            // null, "" and "0" all show "-". Other text, such as "00" or " ", is shown as it is.
            if (seqOC == null || seqOC.isEmpty() || seqOC.equals("0")) {
                tvSeqOC.setText("-"); // Exibe traço se for vazio ou zero
            } else {
                tvSeqOC.setText(seqOC);
            }

            tvQuantity.setText(item.getQuantity());
            tvDeliveryDate.setText(item.getDeliveryDate());

            // Lógica de visibilidade e ação de observações
            if (item.getObservations() != null && !item.getObservations().isEmpty()) {
                // Unlike ItemPedidoMultiInstanciaAdapter, this check does not trim, so text made
                // only of whitespace counts as an observation here.
                tvObservations.setText(item.getObservations());
                btnViewObservations.setEnabled(true);
                // Visibility comes from the item's flag, so a recycled holder shows the state of
                // the item it now binds, not the previous one.
                tvObservations.setVisibility(item.isObservationsVisible() ? View.VISIBLE : View.GONE);

                btnViewObservations.setOnClickListener(v -> {
                    boolean isVisible = !item.isObservationsVisible();
                    // The flag is flipped on the model before the view changes. A later rebind,
                    // for example after scrolling, then reopens or recloses the text to match.
                    item.setObservationsVisible(isVisible);
                    tvObservations.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                    listener.onViewObservations(position, isVisible);
                });
            } else {
                // The button is disabled, so any click listener left over from an earlier bind
                // does not run.
                btnViewObservations.setEnabled(false);
                tvObservations.setVisibility(View.GONE);
                // Resets the flag so the item does not keep an open state when it has no text to
                // show.
                item.setObservationsVisible(false);
            }

            // 2. Lógica de estado de edição
            if (item.isEditing()) {
                tvEditingIndicator.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                // In edit mode the observation button is hidden, whatever enabled state was set
                // above, and cancel is the only action button shown.
                btnViewObservations.setVisibility(View.GONE);
                btnCancelEdit.setVisibility(View.VISIBLE);
                itemContainer.setBackgroundResource(R.drawable.zebrado_menor_guarani_01); // Drawable de fundo
            } else {
                tvEditingIndicator.setVisibility(View.GONE);
                btnEdit.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
                btnViewObservations.setVisibility(View.VISIBLE);
                btnCancelEdit.setVisibility(View.GONE);
                itemContainer.setBackgroundResource(R.drawable.zebrado_maior_guarani_01); // Drawable de fundo
                // Marks even rows as activated. Position 2 gives true and position 5 gives false,
                // so the background drawable has an activated state on even rows only.
                itemContainer.setActivated(position % 2 == 0);
            }

            // 3. Listeners de ação (Botões Editar, Excluir e Cancelar)
            btnEdit.setOnClickListener(v -> listener.onEdit(position));
            // Listeners are replaced on every bind so a recycled holder reports its new position.
            // The edit and delete listeners are still set in edit mode even though those buttons
            // are hidden.
            btnDelete.setOnClickListener(v -> listener.onDelete(position));
            btnCancelEdit.setOnClickListener(v -> listener.onCancelEdit(position));
        }
    }
}
