/*
 * Hosts a caller-supplied search task inside a TaskFragment. The task runs when the fragment is
 * created and is cancelled, if still running, when the fragment is destroyed. When the task is a
 * BuscaTaskListener, the fragment registers itself as its callback so the listener can hand the
 * fragment to onFinish.
 */
package br.com.midatec.afv.produto;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.task.TaskFragment;

public class BuscaTask extends TaskFragment implements BuscaTaskCallback {
    private static String ARG_TASK = "arg_task";

    public static final int TASK_ID = 8768;

    private TaskListener mTask;

    /**
     * Creates no task, so onCreate starts nothing and isRunning stays false.
     */
    public BuscaTask() {
    }

    public BuscaTask(final TaskListener listener) {
        mTask = listener;

        if (mTask instanceof BuscaTaskListener) {
            ((BuscaTaskListener) mTask).setCallback(this);
        }
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mTask != null) {
            mTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancel();
    }

    @Override
    public TaskFragment onTask() {
        return this;
    }

    /**
     * Reports begin, then success or error, each with TASK_ID, and then calls onFinish with the
     * hosting fragment. setCallback must have been called, as the BuscaTask constructor does, or
     * onFinish fails on a null callback.
     */
    abstract public static class BuscaTaskListener extends TaskListener {

        private BuscaTaskCallback callback;

        public BuscaTaskListener(OnTaskListener listener) {
            super(listener);
        }

        public void setCallback(BuscaTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (onTaskListener != null) {
                onTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (onTaskListener != null) {
                if (result != null) {
                    onTaskListener.onSuccess(TASK_ID, result);
                } else {
                    onTaskListener.onError(TASK_ID, null);
                }

                onTaskListener.onFinish(callback.onTask());
            }
        }
    }
}
