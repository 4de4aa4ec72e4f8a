package br.com.privario.ui.view;

import android.content.Context;
import android.util.TypedValue;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.midatec.util.log.MyLog;

/**
 * GridLayoutManager that fits as many fixed-size columns (rows when horizontal) as the available
 * space allows.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private int columnWidth;
    private boolean spanCountDirty = true;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        // Initially set spanCount to 1, will be changed automatically later.
        super(context, 1);
        int checkedColumnWidth = resolveColumnWidth(context, columnWidth);
        setColumnWidth(checkedColumnWidth);
    }

    /**
     * Returns the given column width, or a default width when the value
     * is less than or equal to 0.
     */
    private int resolveColumnWidth(Context context, int columnWidth) {
        // Use 256dp as a default column width
        int checkedColumnWidth = columnWidth > 0 ? columnWidth : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, context.getResources().getDisplayMetrics());
        MyLog.i("checkedColumnWidth ? ", checkedColumnWidth);
        return checkedColumnWidth;
    }

    /**
     * Recalculates the span count from the available space whenever the
     * column width has changed.
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Runs only on the first layout after the column width changes; resizing the view alone
        // does not recompute the span count.
        if (spanCountDirty && columnWidth > 0) {
            int totalSpace;
            if (getOrientation() == VERTICAL) {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            } else {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }
            // Example: 1080 px wide with 24 px padding on each side and 300 px columns gives 1032
            // / 300 = 3 spans. max keeps at least 1 span when the space is smaller than one column
            // or not yet measured.
            int spanCount = Math.max(1, totalSpace / columnWidth);
            MyLog.i("totalSpace ?", totalSpace);
            MyLog.i("spanCount ?",spanCount);
            MyLog.i("mColumnWidth ?",columnWidth);
            setSpanCount(spanCount);
            spanCountDirty = false;
        }
        super.onLayoutChildren(recycler, state);
    }

    /**
     * Values of 0 or less are ignored, and setting the same width again does not force a recount.
     */
    public void setColumnWidth(int newColumnWidth) {
        // If the value for column width is less than or equals to 0, won't update the value.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth;
            spanCountDirty = true;
        }
    }
}
