/*
 * Binds each Status to a row with its description and a checkbox, writing the checked state
 * straight back into that Status, so the list the caller passed reflects every toggle.
 */
package br.com.midatec.afv.cliente.filtro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

class FiltroAdapter extends BaseAdapter<Status> {

    FiltroAdapter(Context context, List<Status> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_filtro_parceiro, parent, false);
        return new FiltroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Status filtro = getItem(position);
        final FiltroViewHolder currentHolder = (FiltroViewHolder) holder;
        currentHolder.textViewNome.setText(filtro.getDescription());
        // The old listener is removed before setChecked, since a recycled holder still carries the
        // listener of its previous Status and would write this row's state into it.
        currentHolder.checkBox.setOnCheckedChangeListener(null);
        currentHolder.checkBox.setChecked(filtro.isSeleted());
        // Tapping anywhere on the row clicks the checkbox, which toggles it and fires the listener
        // below.
        currentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentHolder.checkBox.performClick();
            }
        });
        currentHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filtro.setSeleted(isChecked);
                buttonView.setChecked(isChecked);
            }
        });
    }

    private class FiltroViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView textViewNome;
        private final CheckBox checkBox;

        FiltroViewHolder(View itemView) {
            super(itemView);
            textViewNome = (AppCompatTextView) itemView.findViewById(R.id.textViewNome);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }
    }
}
