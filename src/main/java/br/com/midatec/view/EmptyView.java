/*
 * Shows an empty-state message: it inflates a layout into itself and fills that layout's text and
 * image from the ev_text and ev_image XML attributes.
 */
package br.com.midatec.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.midatec.guaranilib.R;

public class EmptyView extends LinearLayout {

    private ImageView imageView;
    private TextView text;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * Attributes are read and recycled before inflation. Only the two attribute constructors call
     * this, so a view built from the context alone has no children and null fields.
     */
    private void init(Context context, AttributeSet attrs) {

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
        String textString = typedArray.getString(R.styleable.EmptyView_ev_text);
        Drawable background = typedArray.getDrawable(R.styleable.EmptyView_ev_image);
        typedArray.recycle();

        View.inflate(getContext(), R.layout.empty_layout, this);
        text = (TextView) findViewById(R.id.error_tv);
        imageView = (ImageView) findViewById(R.id.image);

        text.setText(textString);
        // Without ev_image, the layout's own image is kept.
        if(background != null)
            imageView.setImageDrawable(background);
    }

}
