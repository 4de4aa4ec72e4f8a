/*
 * Multi-select list of order types with one checkbox per row, showing each type's description.
 * selectedItens holds the selection apart from the views, so recycled rows are re-checked from it
 * on bind. Matching uses contains and remove, and so relies on TipoPedido.equals.
 */
package br.com.midatec.afv.cubo.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.TipoPedido;
import br.com.midatec.util.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class TipoPedidoListAdapter extends BaseAdapter<TipoPedido> {

    public TipoPedidoListAdapter(Context context, List<TipoPedido> list) {
        super(context, list);
    }

    private List<TipoPedido> selectedItens = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final TipoPedido item = getItem(position);

        viewHolder.textViewNome.setText(item.getDescricao());
        // Clearing the listener before setChecked keeps a recycled row's old listener from
        // changing another item's selection.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(selectedItens.contains(item));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap is routed to the checkbox, so the selection updates through its
                // listener.
                viewHolder.checkBox.performClick();
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Adds only when newly checked and not already present; unchecking removes the
                // item.
                if (isChecked && !selectedItens.contains(item)) {
                    selectedItens.add(item);
                } else if (!isChecked) {
                    selectedItens.remove(item);
                }
                buttonView.setChecked(isChecked);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.card_selection, viewGroup, false));
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewNome;
        private final CheckBox checkBox;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewNome = itemView.findViewById(R.id.text_selection);
            checkBox = itemView.findViewById(R.id.check_selection);
        }
    }

    /**
     * Returns a copy, so callers cannot change the adapter's selection through it.
     */
    public List<TipoPedido> getSelected() {
        return new ArrayList<>(selectedItens);
    }

    /**
     * Appends the given types to the current selection without clearing it first, then rebinds
     * every row.
     */
    public void updateSelecteds(List<TipoPedido> tipos) {
        selectedItens.addAll(tipos);
        notifyDataSetChanged();
    }
}
