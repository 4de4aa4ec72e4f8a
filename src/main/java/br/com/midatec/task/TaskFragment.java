package br.com.midatec.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Headless fragment that runs a background task and reports to an OnTaskListener. It is retained,
 * so the task survives a rotation; an Activity that implements OnTaskListener is attached again
 * when it is recreated. A listener attached before (a presenter) is kept.
 */
public abstract class TaskFragment extends Fragment {

    protected OnTaskListener mListener;
    protected Exception mError;
    protected TaskListener mTask;

    public interface OnTaskListener<T> {

        Context getmContext();

        void onBegin(int taskId);

        void onUpdate(Progress last, Progress current);

        void onSuccess(int taskId, T value);

        void onError(int taskId, Exception e);

        void onFinish(TaskFragment task);
    }

    /**
     * Result of a task that reports a success flag together with a body.
     */
    public static class Response<T> {
        public boolean result;
        public T body;

        public Response(boolean result, T body) {
            this.result = result;
            this.body = body;
        }
    }

    /**
     * AsyncTask that keeps the listener it reports to.
     */
    public abstract static class TaskListener<Params, Prog, Result> extends AsyncTask<Params, Prog, Result> {

        protected OnTaskListener<Result> onTaskListener;

        public TaskListener(OnTaskListener<Result> onTaskListener) {
            this.onTaskListener = onTaskListener;
        }
    }

    public TaskFragment() {
    }

    public void attachListener(OnTaskListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTaskListener && (mListener == null || mListener instanceof android.app.Activity)) {
            mListener = (OnTaskListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    /**
     * Called by the task when it is over: hands the fragment to the listener, which finishes it.
     */
    public void terminate() {
        if (mListener != null) {
            mListener.onFinish(this);
        }
    }

    /**
     * Removes this fragment from the manager that holds it now: after a rotation that is the new
     * screen's, not the one the old screen's listener hands in.
     */
    public void finish(FragmentManager fm) {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }
}
