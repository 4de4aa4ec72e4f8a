/*
 * RecyclerView adapter that shows one checkbox row per Representante, labelled with its nome. A
 * toggle sets that representative's selected flag immediately, so the list passed in holds the
 * live selection that the get...Selected methods of Filtro read back.
 */
package br.com.midatec.afv.pedido.filtro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class FiltroRepAdapter extends BaseAdapter<Representante> {

    FiltroRepAdapter(Context context, List<Representante> List) {
        super(context, List);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row_filtro, parent, false);
        return new FiltroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FiltroViewHolder fHolder = ((FiltroViewHolder) holder);
        final Representante representante = getItem(position);
        fHolder.textViewNome.setText(representante.getNome());
        // The listener is detached before setChecked, since a recycled holder still carries the
        // listener bound to its previous representative and would otherwise overwrite that
        // object's flag.
        fHolder.checkBox.setOnCheckedChangeListener(null);
        fHolder.checkBox.setChecked(representante.isSelected());
        // Row taps are routed through performClick so that the checkbox and its listener change
        // exactly as for a direct tap.
        fHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fHolder.checkBox.performClick();
            }
        });
        fHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                representante.setSelected(isChecked);
                buttonView.setChecked(isChecked);
            }
        });
    }

    /**
     * Caches the label and checkbox of a row_filtro layout so that binding does no view lookups.
     */
    private class FiltroViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView textViewNome;
        private final CheckBox checkBox;

        FiltroViewHolder(View itemView) {
            super(itemView);
            textViewNome = itemView.findViewById(R.id.text1);
            checkBox = itemView.findViewById(R.id.cb_filtro);
        }
    }
}
