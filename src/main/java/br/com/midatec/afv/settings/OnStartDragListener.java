package br.com.midatec.afv.settings;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter calls this to ask the screen's ItemTouchHelper to start dragging the given row.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
