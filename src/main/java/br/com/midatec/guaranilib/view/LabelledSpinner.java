/*
 * Builds a vertical view in code with three rows: a label, a spinner and an error line that stays
 * hidden until an error is set. The constructor reads the label text and an optional string-array
 * resource from XML attributes, then registers the view as the spinner's selection listener.
 * Selections are forwarded to a single OnItemChosenListener, with this view passed along. T is
 * used only to cast the selected item and to match items by their text.
 */
package br.com.midatec.guaranilib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.content.ContextCompat;

import br.com.midatec.guaranilib.R;

/**
 * A label above a spinner, with an error line below it. The choice is reported to an
 * OnItemChosenListener with this view as the first argument.
 */
public class LabelledSpinner<T> extends LinearLayout implements AdapterView.OnItemSelectedListener {

    /**
     * The callbacks receive this view, so one listener can serve several spinners and tell them
     * apart.
     */
    public interface OnItemChosenListener {

        void onItemChosen(View labelledSpinner, AdapterView<?> adapterView, View itemView, int position, long id);

        void onNothingChosen(View labelledSpinner, AdapterView<?> adapterView);
    }

    private final TextView mLabel;
    private final AppCompatSpinner mSpinner;
    private final TextView mErrorLabel;
    private OnItemChosenListener mOnItemChosenListener;

    public LabelledSpinner(Context context) {
        this(context, null);
    }

    public LabelledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mSpinner = new AppCompatSpinner(context);
        mErrorLabel = new TextView(context);
        // The error line uses a fixed opaque red and stays hidden until setError is called with
        // text.
        mErrorLabel.setTextColor(0xFFD32F2F);
        mErrorLabel.setVisibility(GONE);
        addView(mLabel);
        addView(mSpinner);
        addView(mErrorLabel);
        // attrs is null when the one-argument constructor is used; the attribute values are then
        // absent, and the label is left without text.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelledSpinner);
        mLabel.setText(a.getText(R.styleable.LabelledSpinner_labelText));
        // A value of 0 means no entries attribute was given. The spinner then has no adapter until
        // setItemsArray is called or one is set through getSpinner.
        int entries = a.getResourceId(R.styleable.LabelledSpinner_spinnerEntries, 0);
        a.recycle();
        if (entries != 0) {
            setItemsArray(entries);
        }
        // The listener is registered last, after any adapter is set. The spinner may still report
        // its first selection once it is laid out.
        mSpinner.setOnItemSelectedListener(this);
    }

    public AppCompatSpinner getSpinner() {
        return mSpinner;
    }

    public void setLabelText(CharSequence text) {
        mLabel.setText(text);
    }

    /**
     * Fills the spinner with a string-array resource.
     */
    public void setItemsArray(int arrayResId) {
        // Items loaded from a resource are CharSequence, so with this adapter, getSelectedItem
        // only works when T is a CharSequence type.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), arrayResId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
    }

    /**
     * Selects the item equal to the given one (compared as text); nothing happens when it is absent.
     */
    public void setSpinnerSelection(T item) {
        if (item == null || mSpinner.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < mSpinner.getAdapter().getCount(); i++) {
            // Items are compared as text, so a String finds a matching resource entry, and the
            // first match wins. For example, "SP" selects the entry "SP".
            if (String.valueOf(mSpinner.getAdapter().getItem(i)).equals(String.valueOf(item))) {
                mSpinner.setSelection(i);
                return;
            }
        }
    }

    public int getSelectedItemPosition() {
        return mSpinner.getSelectedItemPosition();
    }

    public void setSelection(int position) {
        mSpinner.setSelection(position);
    }

    @SuppressWarnings("unchecked")
    public T getSelectedItem() {
        // The cast is not checked here; if T differs from the adapter's item type, the error
        // appears where the caller uses the value.
        return (T) mSpinner.getSelectedItem();
    }

    /**
     * Colours the label with a colour resource.
     */
    public void setColor(int colorResId) {
        // The argument is a colour resource id, not a colour value. Only the label is coloured.
        mLabel.setTextColor(ContextCompat.getColor(getContext(), colorResId));
    }

    /**
     * Shows the error under the spinner; null hides it.
     */
    public void setError(CharSequence error) {
        mErrorLabel.setText(error);
        // An empty string counts as non-null, so it shows a visible but empty line.
        mErrorLabel.setVisibility(error == null ? GONE : VISIBLE);
    }

    public void setError(int resId) {
        setError(getContext().getString(resId));
    }

    public void setOnItemChosenListener(OnItemChosenListener listener) {
        // Passing null stops the forwarding of selection events.
        mOnItemChosenListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // LinearLayout does not disable its children, so the spinner is disabled directly. The
        // label and error line are left as they are.
        mSpinner.setEnabled(enabled);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (mOnItemChosenListener != null) {
            mOnItemChosenListener.onItemChosen(this, parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (mOnItemChosenListener != null) {
            mOnItemChosenListener.onNothingChosen(this, parent);
        }
    }
}
