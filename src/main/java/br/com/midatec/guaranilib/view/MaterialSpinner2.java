package br.com.midatec.guaranilib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MaterialSpinner kept under its second name for the layouts that use it.
 */
public class MaterialSpinner2<T> extends MaterialSpinner<T> {

    public MaterialSpinner2(Context context) {
        super(context);
    }

    public MaterialSpinner2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
