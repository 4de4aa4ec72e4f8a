/*
 * Shows a RecyclerView list where each row has a label from the item's toString and a checkbox
 * bound to the item's selected flag. Toggling the checkbox or tapping the row writes the new state
 * straight back into the item.
 */
package br.com.midatec.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import br.com.midatec.guaranilib.R;

/**
 * Simples representação
 *
 * Lista com checkbox e label
 *
 */
public class SimplesItemCheckedAdaptador<T extends SimplesItemCheckable> extends BaseAdapter<T> {

    private final LayoutInflater inflater;


    public SimplesItemCheckedAdaptador(final Context context, final List<T> dados) {
        super(context, dados);
        inflater = LayoutInflater.from(getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHolder vh = (ViewHolder) holder;
        // getItem comes from BaseAdapter; the item is cast to the interface because the holder
        // only needs the selection accessors and toString.
        final SimplesItemCheckable item = (SimplesItemCheckable) getItem(position);
        vh.bind(item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.adaptador_simples_item_checked, parent, false);
        return new ViewHolder(view);
    }

    private static class ViewHolder<I extends SimplesItemCheckable> extends RecyclerView.ViewHolder {
        private final AppCompatTextView textView;
        private final CheckBox checkBox;


        ViewHolder(final View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.texto);
            checkBox = itemView.findViewById(R.id.check_box);
        }

        void bind(final I checkable) {
            textView.setText(checkable.toString());
            // Clears the previous listener before setting the checked state, so a recycled row
            // does not push this item's state into the item it was bound to before.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checkable.isSelected());
            // A tap on the row is passed to the checkbox, which toggles itself and fires the
            // listener set on the next line.
            itemView.setOnClickListener(view -> checkBox.performClick());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> checkable.setSelected(isChecked));
        }
    }
}
