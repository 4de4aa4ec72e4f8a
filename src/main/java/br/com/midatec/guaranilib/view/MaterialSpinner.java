package br.com.midatec.guaranilib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import br.com.midatec.guaranilib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner over a typed list of items, with an optional hint and an error text.
 * With a hint, position 0 of the spinner is the hint row ("nothing chosen", getSelectedItem
 * returns null) and item i sits at position i + 1. getAdapter() and getItemAtPosition(i) work on
 * the items alone, without the hint row.
 */
public class MaterialSpinner<T> extends AppCompatSpinner {

    private CharSequence mHint;
    private CharSequence mFloatingLabelText;
    private CharSequence mError;
    private ArrayAdapter<T> mItemsAdapter;

    public MaterialSpinner(Context context) {
        super(context);
    }

    public MaterialSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.spinnerStyle);
    }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialSpinner);
        mHint = a.getText(R.styleable.MaterialSpinner_ms_hint);
        setFloatingLabelText(a.getText(R.styleable.MaterialSpinner_ms_floatingLabelText));
        a.recycle();
    }

    /**
     * Shows the given items; the selection goes back to the hint (or the first item).
     */
    public void updateAdapter(List<T> items) {
        mItemsAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item,
                new ArrayList<>(items != null ? items : new ArrayList<T>()));
        mItemsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        super.setAdapter(new HintAdapter());
    }

    /**
     * Shows the given items and keeps the selected item when it is still among them.
     */
    public void updateAdapterAt(List<T> items) {
        T selected = getSelectedItem();
        updateAdapter(items);
        if (selected != null) {
            setSelection(selected);
        }
    }

    @Override
    public ArrayAdapter<T> getAdapter() {
        return mItemsAdapter;
    }

    private int offset() {
        return mHint != null ? 1 : 0;
    }

    @Override
    public Object getItemAtPosition(int position) {
        if (mItemsAdapter == null || position < 0 || position >= mItemsAdapter.getCount()) {
            return null;
        }
        return mItemsAdapter.getItem(position);
    }

    @Override
    public T getSelectedItem() {
        if (mItemsAdapter == null) {
            return null;
        }
        int position = getSelectedItemPosition() - offset();
        return position >= 0 && position < mItemsAdapter.getCount() ? mItemsAdapter.getItem(position) : null;
    }

    /**
     * Selects the given item (by equals); an item not in the list selects the hint.
     */
    public void setSelection(T item) {
        int index = mItemsAdapter == null || item == null ? -1 : mItemsAdapter.getPosition(item);
        if (index >= 0) {
            setSelection(index + offset());
        } else if (mHint != null) {
            setSelection(0);
        }
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mItemsAdapter != null) {
            super.setAdapter(new HintAdapter());
        }
    }

    public CharSequence getHint() {
        return mHint;
    }

    public void setFloatingLabelText(CharSequence text) {
        mFloatingLabelText = text;
        if (text != null) {
            setPrompt(text);
        }
    }

    public CharSequence getFloatingLabelText() {
        return mFloatingLabelText;
    }

    public void setError(int resId) {
        setError(getContext().getString(resId));
    }

    /**
     * Shows the error on the selected row; null clears it.
     */
    public void setError(CharSequence error) {
        mError = error;
        View view = getSelectedView();
        if (view instanceof TextView) {
            ((TextView) view).setError(error);
        }
    }

    public CharSequence getError() {
        return mError;
    }

    /**
     * The items adapter with the hint row in front.
     */
    private class HintAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mItemsAdapter.getCount() + offset();
        }

        @Override
        public Object getItem(int position) {
            return position < offset() ? null : mItemsAdapter.getItem(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = position < offset()
                    ? hintView(android.R.layout.simple_spinner_item, parent)
                    : mItemsAdapter.getView(position - offset(), null, parent);
            if (mError != null && view instanceof TextView) {
                ((TextView) view).setError(mError);
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return position < offset()
                    ? hintView(android.R.layout.simple_spinner_dropdown_item, parent)
                    : mItemsAdapter.getDropDownView(position - offset(), null, parent);
        }

        private View hintView(int layout, ViewGroup parent) {
            TextView view = (TextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
            view.setText(mHint);
            view.setTextColor(view.getHintTextColors());
            return view;
        }
    }
}
