/*
 * Callback a list owner implements to start dragging one row.
 */
package br.com.midatec.afv.pedido.item.settings.helper;

import androidx.recyclerview.widget.RecyclerView;

public interface TouchDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
