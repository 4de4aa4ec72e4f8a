package br.com.midatec.view;

import android.widget.AutoCompleteTextView;

import java.util.Set;

/**
 * Accepts in an AutoCompleteTextView only a text equal (ignoring case and blanks at the ends) to
 * one of the items; the item found is handed to the callback. Any other text is cleared.
 */
public class ValidatorAutoComplete<T> implements AutoCompleteTextView.Validator {

    public interface Callback<T> {
        void onValidated(T value);
    }

    private final Set<T> mItems;
    private final Callback<T> mCallback;

    public ValidatorAutoComplete(Set<T> items, Callback<T> callback) {
        mItems = items;
        mCallback = callback;
    }

    private T find(CharSequence text) {
        if (text == null) {
            return null;
        }
        String value = text.toString().trim();
        for (T item : mItems) {
            if (item != null && item.toString().trim().equalsIgnoreCase(value)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean isValid(CharSequence text) {
        T item = find(text);
        if (item != null && mCallback != null) {
            mCallback.onValidated(item);
        }
        return item != null;
    }

    @Override
    public CharSequence fixText(CharSequence invalidText) {
        return "";
    }
}
