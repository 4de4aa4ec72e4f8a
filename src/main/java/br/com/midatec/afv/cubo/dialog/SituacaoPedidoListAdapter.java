/*
 * Multi-select list of order-status strings with one checkbox per row. selectedItens holds the
 * selection apart from the views, so each recycled row is re-checked from it on bind. Items match
 * by String equality, so equal strings share one selected state.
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
import br.com.midatec.util.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SituacaoPedidoListAdapter extends BaseAdapter<String> {

    public SituacaoPedidoListAdapter(Context context, List<String> list) {
        super(context, list);
    }

    /**
     * Kept free of repeats: add is guarded by contains.
     */
    private List<String> selectedItens = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        final String item = getList().get(position);

        viewHolder.textViewNome.setText(item);
        // The old listener is removed first, so restoring a recycled row's check state cannot fire
        // the previous row's listener and change that item's selection.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(selectedItens.contains(item));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap is routed to the checkbox, which toggles it and runs its listener.
                viewHolder.checkBox.performClick();
            }
        });

        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedItens.contains(item)) {
                        selectedItens.add(item);
                    }
                } else {
                    selectedItens.remove(item);
                }
                buttonView.setChecked(isChecked);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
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
    public List<String> getSelected() {
        return new ArrayList<>(selectedItens);
    }

    /**
     * Replaces the whole selection and rebinds every row; the given list must be non-null for
     * addAll.
     */
    public void updateSelecteds(List<String> itens) {
        selectedItens.clear();
        selectedItens.addAll(itens);
        notifyDataSetChanged();
    }
}
