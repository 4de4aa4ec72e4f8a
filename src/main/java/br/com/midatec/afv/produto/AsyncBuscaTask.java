/*
 * Runs a SingleAsynchronous job whose background step is delegated to a pluggable listener, so
 * callers supply the search logic without subclassing.
 */
package br.com.midatec.afv.produto;

import br.com.midatec.async.SingleAsynchronous;

public class AsyncBuscaTask extends SingleAsynchronous<Object, Object> {

    private OnAsyncBuscaTask mListener;

    public interface OnAsyncBuscaTask {
        Object doInBackground(Object params);
    }

    public static AsyncBuscaTask newInstance() {
        return new AsyncBuscaTask();
    }

    @Override
    public Object doInBackground(Object object) {
        // With no listener set, the background step yields null, so set the listener before the
        // task starts.
        if (mListener != null) {
            return mListener.doInBackground(object);
        }
        return null;
    }

    public void setOnAsyncBuscaTask(OnAsyncBuscaTask listener) {
        this.mListener = listener;
    }
}
