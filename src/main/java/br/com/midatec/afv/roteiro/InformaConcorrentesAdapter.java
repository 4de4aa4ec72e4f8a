/*
 * Binds a list of AdapterModelConcorrente items to rows that show a description and a checkbox,
 * and keeps each item's selected flag in step with what the user ticks. Tapping either the
 * checkbox or the rest of the row flips the selection. Every bind restores the checkbox from the
 * model, so recycled rows show the right state.
 */
package br.com.midatec.afv.roteiro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dados.AdapterModelConcorrente;
import br.com.midatec.util.BaseAdapter;

import java.util.List;

public class InformaConcorrentesAdapter extends BaseAdapter<AdapterModelConcorrente> {

    public InformaConcorrentesAdapter(Context context, List<AdapterModelConcorrente> list) {
        super(context, list);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int index) {
        final InformaConcorrentesViewHolder concorrentesViewHolder = (InformaConcorrentesViewHolder) holder;
        AdapterModelConcorrente concorrente = getItem(index);

        concorrentesViewHolder.textViewConcorrente.setText(concorrente.getDescricao());
        // This is set from the model on every bind because a recycled row still carries the
        // previous item's checked state.
        concorrentesViewHolder.checkBox.setChecked(concorrente.isSelected());

        // By the time this click listener runs, the CheckBox has already toggled itself, so
        // isChecked gives the new state to store. Assigning a listener replaces the one left from
        // an earlier bind of this holder.
        concorrentesViewHolder.checkBox.setOnClickListener( checkListener -> {
            if(concorrentesViewHolder.checkBox.isChecked()) {
                getItem(index).setSelected(true);
            } else {
                getItem(index).setSelected(false);
            }
        });

        // A tap elsewhere in the row does not toggle the box, so both the widget and the model are
        // flipped by hand here to stay equal.
        concorrentesViewHolder.relativeLayout.setOnClickListener(textClikListener -> {
            if(concorrentesViewHolder.checkBox.isChecked()) {
                concorrentesViewHolder.checkBox.setChecked(false);
                getItem(index).setSelected(false);
            } else {
                concorrentesViewHolder.checkBox.setChecked(true);
                getItem(index).setSelected(true);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the view to the parent to RecyclerView.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.layout_informa_concorrente_item, parent, false);
        InformaConcorrentesViewHolder rv = new InformaConcorrentesViewHolder(v);

        return rv;
    }

    private class InformaConcorrentesViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView textViewConcorrente;
        private final CheckBox checkBox;
        private final RelativeLayout relativeLayout;

        InformaConcorrentesViewHolder(View itemView) {
            super(itemView);

            textViewConcorrente = itemView.findViewById(R.id.textViewConcorrente);
            checkBox = itemView.findViewById(R.id.checkBox);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
        }
    }
}
