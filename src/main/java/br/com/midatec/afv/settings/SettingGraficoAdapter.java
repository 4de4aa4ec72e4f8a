/*
 * Binds dashboard CardItems to rows that each have a title, a visibility switch and a drag handle.
 * Toggling a switch writes straight into the bound CardItem. Pressing the handle asks the
 * OnStartDragListener to begin a drag, and ItemTouchHelper then calls onItemMove to reorder the
 * list as the row passes its neighbours. The owning screen must call onAttachDragListener first,
 * or handle presses do nothing.
 */
package br.com.midatec.afv.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.afv.R;
import br.com.midatec.afv.dashboard.CardItem;
import br.com.midatec.util.BaseAdapter;

import java.util.Collections;
import java.util.List;

/**
 * ItemTouchHelperAdapter, refere-se ás interações entre os itens do adapter em sua nova posição.
 */
public class SettingGraficoAdapter extends BaseAdapter<CardItem> implements ItemTouchHelperAdapter {

    /**
     * Stays null until onAttachDragListener is called; the handle then starts no drag.
     */
    private OnStartDragListener mOnStartDragListener;

    public SettingGraficoAdapter(Context context, List<CardItem> data) {
        super(context, data);
        // o dados são do tipo CardItem
    }

    public void onAttachDragListener(OnStartDragListener onStartDragListener) {
        mOnStartDragListener = onStartDragListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final GraficoViewHolder viewHolder = (GraficoViewHolder) holder;
        final CardItem graficoItem = getItem(position);

        viewHolder.textViewNomeSetting.setText(graficoItem.getTitle());
        // Clearing the listener first stops setChecked from firing the listener a recycled row
        // kept from its earlier item, which would change that other card's visibility.
        viewHolder.switchSetting.setOnCheckedChangeListener(null);
        viewHolder.switchSetting.setChecked(graficoItem.isVisible());

        // facilita o usuário marcando o switch clicando no item
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick toggles the switch and fires its listener, so tapping anywhere on
                // the row toggles visibility.
                viewHolder.switchSetting.performClick();
            }
        });

        viewHolder.switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes directly into the bound CardItem; the change is kept only if the list is
                // saved afterwards.
                graficoItem.setVisible(isChecked);
            }
        });

        viewHolder.imageViewReorder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The drag starts as soon as the finger touches the handle, without waiting for a
                // long press.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mOnStartDragListener != null) {
                        mOnStartDragListener.onStartDrag(viewHolder);
                    }
                }
                // Returning false leaves the event unconsumed.
                return false;
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_grafico, parent, false);
        return new GraficoViewHolder(view);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Moves the item with adjacent swaps so that items between the two positions shift by one;
        // for example, [A,B,C,D] moving from 1 to 3 becomes [A,C,B,D], then [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int index = fromPosition; index < toPosition; index ++){
                Collections.swap(getList(), index, index + 1);
            }
        }else{
            // Moving upward mirrors this; from 3 to 1, [A,B,C,D] becomes [A,B,D,C], then
            // [A,D,B,C].
            for (int index = fromPosition; index > toPosition; index --){
                Collections.swap(getList(), index, index - 1);
            }
        }

        // Tells RecyclerView about the move after the data has changed, so it animates the row to
        // its new place.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * Swiping leaves the list unchanged.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    private class GraficoViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewNomeSetting;
        private final SwitchCompat switchSetting;
        private final ImageView imageViewReorder;

        public GraficoViewHolder(@NonNull View itemView) {
            super(itemView);

            textViewNomeSetting = itemView.findViewById(R.id.textViewNomeSetting);
            switchSetting = itemView.findViewById(R.id.switchSetting);
            imageViewReorder = itemView.findViewById(R.id.imageViewReorder);
        }
    }
}
