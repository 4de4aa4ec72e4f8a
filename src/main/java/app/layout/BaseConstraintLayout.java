package app.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.D_2;

public abstract class BaseConstraintLayout extends ConstraintLayout implements D_2 {
    protected BaseConstraintLayout() {
        // Calls the superclass constructor with a null context and null attribute set.
        super(null, null);
    }
    public static boolean initialized;
}
