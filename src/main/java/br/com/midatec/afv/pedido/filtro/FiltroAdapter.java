/*
 * RecyclerView adapter that shows one checkbox row per Status, labelled with its description. A
 * toggle writes the Status's selected flag at once, so the list passed in is the state being
 * edited directly.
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
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class FiltroAdapter extends BaseAdapter<Status> {

    FiltroAdapter(Context context, List<Status> List) {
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
        final Status status = getItem(position);
        fHolder.textViewNome.setText(status.getDescription());
        // Removes the listener left by a recycled holder before setChecked. Otherwise restoring
        // this row's state would fire that listener and write into the Status last bound to this
        // holder.
        fHolder.checkBox.setOnCheckedChangeListener(null);
        fHolder.checkBox.setChecked(status.isSeleted());
        // A tap anywhere on the row goes through performClick, so the listener below handles it
        // like a tap on the checkbox.
        fHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fHolder.checkBox.performClick();
            }
        });
        fHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                status.setSeleted(isChecked);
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
