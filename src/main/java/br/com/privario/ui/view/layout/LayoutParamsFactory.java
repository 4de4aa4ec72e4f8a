/*
 * Turns one LayoutCell into RelativeLayout params for a parent of the given width and height. Each
 * size is the dimension divided by 100 / percent in integer arithmetic, so 50 gives a half, 25 a
 * quarter and 33 a third; a percent of 0 or above 100 makes that divisor 0 and throws
 * ArithmeticException. In portrait, meaning width not greater than height, the cell is turned: the
 * percentages and the right-of and below rules swap.
 */
package br.com.privario.ui.view.layout;

import android.widget.RelativeLayout;

/**
 * Classe para compor os layouts com base nas células informadas
 */
public abstract class LayoutParamsFactory {

    public static RelativeLayout.LayoutParams buildLayoutParams(RelativeLayout.LayoutParams params, int width, int height, LayoutCell layoutCell) {
        RelativeLayout.LayoutParams newLayoutParam;
        // Example: at 1200x800, LAYOUT_4 cell 4 gives 600x400 with RIGHT_OF 3 and BELOW 2; at
        // 800x1200 it gives 400x600 with BELOW 3 and RIGHT_OF 2.
        if (width > height) { // Landscape
            newLayoutParam = new RelativeLayout.LayoutParams(width / (100 / layoutCell.getWidthPercent()), height / (100 / layoutCell.getHeightPercent()));

            // Anchors of 0 or less, such as -1, add no rule; positive numbers are used as sibling
            // view ids.
            if (layoutCell.getRightOfId() > 0) {
                newLayoutParam.addRule(RelativeLayout.RIGHT_OF, layoutCell.getRightOfId());
            }

            if (layoutCell.getBelowId() > 0) {
                newLayoutParam.addRule(RelativeLayout.BELOW, layoutCell.getBelowId());
            }
        } else { // Portrait
            newLayoutParam = new RelativeLayout.LayoutParams(width / (100 / layoutCell.getHeightPercent()), height / (100 / layoutCell.getWidthPercent()));

            if (layoutCell.getRightOfId() > 0) {
                newLayoutParam.addRule(RelativeLayout.BELOW, layoutCell.getRightOfId());
            }

            if (layoutCell.getBelowId() > 0) {
                newLayoutParam.addRule(RelativeLayout.RIGHT_OF, layoutCell.getBelowId());
            }
        }
        return newLayoutParam;
    }
}
