/*
 * Sets up an ItemTouchHelper behaviour that lets rows be dragged only up or down and never swiped
 * away, since the swipe directions are zero and onSwiped does nothing. Each drag step is handed to
 * the TouchHelperCallback as absolute adapter positions. The callback's boolean result is returned
 * to ItemTouchHelper, which treats true as "the item was moved".
 */
package br.com.midatec.afv.pedido.item.settings.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TouchHelper extends ItemTouchHelper.SimpleCallback {

    private final TouchHelperCallback callback;

    public TouchHelper(TouchHelperCallback callback) {
        // The first argument allows vertical drags and the second, 0, disables every swipe
        // direction.
        super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        this.callback = callback;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Absolute positions index the full adapter, so the callback can reorder its backing list
        // directly with them.
        return callback.onItemMoved(viewHolder.getAbsoluteAdapterPosition(), target.getAbsoluteAdapterPosition());
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
