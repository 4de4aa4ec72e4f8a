/*
 * Abstract ConstraintLayout base that only passes the context and attributes up to
 * ConstraintLayout. It also holds a public static flag that is shared by all instances.
 */
package app.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.D_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements D_2 {
    protected BaseConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public static boolean initialized;
}
