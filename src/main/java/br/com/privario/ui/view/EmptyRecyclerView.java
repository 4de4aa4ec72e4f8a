/*
 * Extends RecyclerView so that a separate empty view is shown while the adapter has no items and
 * hidden otherwise. An adapter data observer rechecks on change, insert and remove events.
 * setAdapter and swapAdapter move that observer from the old adapter to the new one and then
 * recheck, and setEmptyView hides the previous empty view before checking the new one. Only the
 * empty view's visibility is changed; the list keeps its own.
 */
package br.com.privario.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView que exibe uma view alternativa
 * quando o adapter não possui itens.
 */
public class EmptyRecyclerView extends RecyclerView {

    /**
     * May be null; until both it and an adapter are set, updateEmptyView does nothing.
     */
    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Método responsável por verificar se
     * há itens no adapter e exibir ou ocultar a view vazia
     */
    private void updateEmptyView() {
        if (emptyView != null && getAdapter() != null) {
            if(getAdapter().getItemCount() > 0){
                // Example: an adapter with 3 items hides the empty view; once all 3 are removed,
                // the observer runs this again and the count of 0 shows it.
                emptyView.setVisibility(GONE);
            }else{
                emptyView.setVisibility(VISIBLE);
            }
        }
    }

    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Read before super replaces it, so the observer comes off the adapter being dropped and
        // that adapter no longer toggles the empty view.
        final RecyclerView.Adapter oldAdapter = getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        // Runs after super so getAdapter returns the new adapter, whose count decides visibility.
        updateEmptyView();
    }

    @Override
    public void swapAdapter(RecyclerView.Adapter adapter, boolean removeAndRecycleExistingViews) {
        final RecyclerView.Adapter oldAdapter = getAdapter();

        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        super.swapAdapter(adapter, removeAndRecycleExistingViews);
        updateEmptyView();
    }

    /**
     * Método que define a view exibida
     * quando não há itens no adapter
     * @param emptyView view exibida quando a lista está vazia
     */
    public void setEmptyView(View emptyView) {
        if(this.emptyView != null){
            // Hides the outgoing view so it is not left visible after being replaced.
            this.emptyView.setVisibility(GONE);
        }
        this.emptyView = emptyView;
        updateEmptyView();
    }

}
