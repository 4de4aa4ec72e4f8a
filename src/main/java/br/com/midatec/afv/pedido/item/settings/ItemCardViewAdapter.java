/*
 * RecyclerView adapter for the card settings list. Each row shows a card title, a visibility
 * switch and a drag handle. Drag moves and switch toggles change the ItemCardView list passed in,
 * so its owner sees the new order and visibility in that same list. Every change is reported
 * through OnPreferenceChangedListener. Drags begin through a TouchDragListener that must be set
 * before the handle can start one.
 */
package br.com.midatec.afv.pedido.item.settings;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.pedido.item.settings.helper.TouchDragListener;
import br.com.midatec.afv.pedido.item.settings.helper.TouchHelperCallback;

import java.util.Collections;
import java.util.List;

public class ItemCardViewAdapter extends RecyclerView.Adapter<ItemCardViewAdapter.ViewHolder> implements TouchHelperCallback {
    private final OnPreferenceChangedListener changedListener;
    /**
     * Shared with the caller and reordered in place; it is not copied.
     */
    private final List<ItemCardView> items;

    /**
     * Null until setTouchDragListener is called; touches on the handle before that start no drag.
     */
    private TouchDragListener touchDragListener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_setting, parent, false));
    }

    public ItemCardViewAdapter(List<ItemCardView> items, OnPreferenceChangedListener changedListener) {
        this.changedListener = changedListener;
        this.items = items;
    }

    /**
     * Adjacent swaps shift the cards in between by one place. Moving from 0 to 3 turns [A,B,C,D]
     * into [B,C,D,A], matching the single move reported to RecyclerView.
     */
    @Override
    public boolean onItemMoved(int from, int to) {
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        changedListener.onPreferenceChanged();
        notifyItemMoved(from, to);
        return true;
    }

    public void setTouchDragListener(TouchDragListener touchDragListener) {
        this.touchDragListener = touchDragListener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(items.get(position), touchDragListener, changedListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView reorder;
        private final TextView name;
        private final SwitchCompat check;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            reorder = itemView.findViewById(R.id.itemSettingsReorder);
            name = itemView.findViewById(R.id.itemSettingsName);
            check = itemView.findViewById(R.id.itemSettingsCheck);
        }

        /**
         * The old switch listener is removed before setChecked. Without that, a recycled row would
         * fire the previous card's listener and change that card's visibility.
         */
        void bind(ItemCardView itemCardView, TouchDragListener listener, OnPreferenceChangedListener changedListener) {
            name.setText(itemCardView.getTitle());
            check.setOnCheckedChangeListener(null);
            check.setChecked(itemCardView.isVisible());

            // Tapping anywhere on the row toggles the switch, which then runs the listener below.
            itemView.setOnClickListener(v -> check.performClick());

            check.setOnCheckedChangeListener((buttonView, isChecked) -> {
                changedListener.onPreferenceChanged();
                itemCardView.setVisible(isChecked);
            });

            // A drag starts on touch down on the handle. Returning false leaves the event
            // unconsumed.
            reorder.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onStartDrag(ViewHolder.this);
                }
                return false;
            });
        }
    }
}
