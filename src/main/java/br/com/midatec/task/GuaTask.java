package br.com.midatec.task;

import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that reports to a TaskInterface: onBegin before the work, then the subclass hands the
 * result to onSucess or onError.
 */
public abstract class GuaTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    protected TaskInterface<Params, Result> mListener;

    public interface TaskInterface<Params, Result> {

        void onBegin();

        void onSucess(Result result);

        void onError(Exception e);

        Context requestContext();
    }

    public GuaTask(TaskInterface<Params, Result> listener) {
        this.mListener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onBegin();
        }
    }
}
