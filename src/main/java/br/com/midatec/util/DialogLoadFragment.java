package br.com.midatec.util;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog fragment that hands its result of type T to an OnResultListener.
 */
public abstract class DialogLoadFragment<T> extends AppCompatDialogFragment {

    protected OnResultListener<T> mListener;

    public interface OnResultListener<T> {
        void onResult(T result);
    }

    public void setOnResultListener(OnResultListener<T> listener) {
        this.mListener = listener;
    }

    public abstract void show(FragmentManager fragmentManager);
}
