/*
 * Adds spacing between the items of a grid list by setting each item's offsets from its column, so
 * every gap between neighbouring columns has the same width. Spacing comes from dimension
 * resources unless it is given in pixels. includeEdge decides whether the outer edges and the
 * first row get spacing too.
 */
package br.com.midatec.afv.produto.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import br.com.midatec.afv.R;

/**
 * Spacing decoration for grid lists.
 */
public class GridInsetDecoration extends RecyclerView.ItemDecoration {

    private int spacingHorizontal;
    private int spacingVertical;
    private int spanCount;
    private int header;
    private boolean includeEdge;

    public GridInsetDecoration(Context context, int spanCount) {
        this(context, spanCount, false);

    }

    public GridInsetDecoration(Context context, int spanCount, int spacingHorizontal, int spacingVertical) {
        this(context, spanCount, false);
        this.spacingHorizontal = spacingHorizontal;
        this.spacingVertical = spacingVertical;
    }

    public GridInsetDecoration(Context context, int spanCount, boolean includeEdge) {
        // getDimensionPixelSize rounds a non-zero size to at least one pixel, while
        // getDimensionPixelOffset truncates.
        this.spacingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.grid_inset_horizontal);
        this.spacingVertical = context.getResources().getDimensionPixelOffset(R.dimen.grid_inset_vertical);
        this.spanCount = spanCount;
        this.includeEdge = includeEdge;
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Positions below header get no offsets. The column assumes that each item takes exactly
        // one cell.
        int position = parent.getChildAdapterPosition(view) - header;

        if (position >= 0) {

            int column = position % spanCount;

            if (includeEdge) {
                // With edges, e.g. spanCount 3 and spacing 30, the columns get left/right 30/10,
                // 20/20 and 10/30, so the outer edges are 30 and each inner gap is 10+20=30.
                outRect.left = spacingHorizontal - column * spacingHorizontal / spanCount;
                outRect.right = (column + 1) * spacingHorizontal / spanCount;

                if (position < spanCount) {
                    outRect.top = spacingVertical;
                }
                outRect.bottom = spacingVertical;
            } else {

                // Without edges the same numbers give 0/20, 10/10 and 20/0: the outer edges are 0
                // and the inner gaps 30. Only rows after the first get top spacing.
                outRect.left = column * spacingHorizontal / spanCount;
                outRect.right = spacingHorizontal - (column + 1) * spacingHorizontal / spanCount;

                if (position >= spanCount) {
                    outRect.top = spacingVertical;
                }
            }
        } else {
            outRect.top = 0;
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = 0;
        }
    }
}
