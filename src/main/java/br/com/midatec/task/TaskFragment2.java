package br.com.midatec.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Retained headless fragment that runs one Task2 and reports its typed result, under a String
 * tag, to an OnTaskListener. An Activity that implements OnTaskListener is attached again when it
 * is recreated after a rotation.
 */
public abstract class TaskFragment2<T> extends Fragment {

    protected OnTaskListener<T> mListener;
    protected Exception mError;
    protected Task2 mTask;

    public interface OnTaskListener<T> {

        void onBegin(String tag);

        void onUpdate(Progress last, Progress current);

        void onSuccess(String tag, T result);

        void onError(String tag, Exception e);

        void onFinish(TaskFragment2<T> task);
    }

    /**
     * The background work of the fragment; it reads the fragment's arguments and listener.
     */
    public abstract class Task2 extends AsyncTask<Void, Progress, T> {
    }

    public void attachListener(OnTaskListener<T> listener) {
        this.mListener = listener;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnTaskListener) {
            mListener = (OnTaskListener<T>) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    public void terminate() {
        if (mListener != null) {
            mListener.onFinish(this);
        }
    }

    /**
     * Removes this fragment from the manager that holds it now (after a rotation, the new screen's).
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
