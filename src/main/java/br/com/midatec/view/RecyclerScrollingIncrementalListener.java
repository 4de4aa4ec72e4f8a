/*
 * Scroll listener that asks the subclass for more items when the list nears its end. loading stays
 * true from a request until the item count grows, which prevents repeated requests for the same
 * batch.
 */
package br.com.midatec.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerScrollingIncrementalListener extends RecyclerView.OnScrollListener{

    private int previous = 0;
    private boolean loading = true;

    private int increment;

    private LinearLayoutManager manager;

    protected RecyclerScrollingIncrementalListener(LinearLayoutManager layoutManager, int inc) {
        this.increment = inc;
        this.manager = layoutManager;
    }

    public abstract void onLoadIncrementalScrolling(int currentSize, int next);


    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        // firstVisibleItem holds the adapter's total item count, and lastPosition holds the first
        // visible position.
        int firstVisibleItem = manager.getItemCount();
        int lastPosition = manager.findFirstVisibleItemPosition();

        // A drop in the item count means the data was reset; at zero the listener waits for the
        // first batch to arrive before requesting more.
        if(firstVisibleItem < previous) {
            previous = firstVisibleItem;
            if (firstVisibleItem == 0) {
                loading = true;
            }
        }

        if (loading) {
            if (firstVisibleItem > previous) {
                loading = false;
                previous = firstVisibleItem;
            }
        }

        // Example: with 20 items, 8 children, first visible position 3 and increment 10, 20 - 8 =
        // 12 <= 13, so it calls onLoadIncrementalScrolling(20, 30).
        if (!loading && ((firstVisibleItem - visibleItemCount) <= (lastPosition + increment))) {
            onLoadIncrementalScrolling(firstVisibleItem, firstVisibleItem + increment);
            loading = true;
        }
    }
}
