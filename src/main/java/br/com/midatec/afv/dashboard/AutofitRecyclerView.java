/*
 * A RecyclerView that lays its items out in a grid whose column count follows the view's measured
 * width. It reads android:columnWidth from XML and installs its own GridLayoutManager, and on each
 * measure pass it sets as many spans as whole columns fit.
 */
package br.com.midatec.afv.dashboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutofitRecyclerView extends RecyclerView {
    private GridLayoutManager manager;

    /**
     * -1 means no column width was given, and onMeasure then leaves the span count at one.
     */
    private int columnWidth = -1;


    public AutofitRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth
            };
            TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
            // A missing columnWidth attribute yields the -1 default, which keeps the grid at one
            // column.
            columnWidth = array.getDimensionPixelSize(0, -1);
            array.recycle();
        }

        // Starts with a single span; onMeasure raises it once the width is known.
        manager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(manager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division counts whole columns: 1080 px wide with 300 px columns gives 3
            // spans, and a 200 px width gives 0, which max raises to 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            manager.setSpanCount(spanCount);
        }
    }

}
