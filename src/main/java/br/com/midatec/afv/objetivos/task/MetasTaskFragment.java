/*
 * A fragment that loads the goals of a list of representative codes in an AsyncTask started from
 * onCreate. The codes travel in the arguments as a string ArrayList and are turned into varargs
 * for the task. The task reports begin, then either success with the list or an error, under
 * TASK_ID 5, and then terminates.
 */
package br.com.midatec.afv.objetivos.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.Meta;
import br.com.midatec.afv.persistence.MetaRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetasTaskFragment extends TaskFragment {

    /**
     * Public key, so callers can place or read the code list in the arguments.
     */
    public static final String KEY_REPRESENTANTES = "KEY_REPRESENTANTES";

    public static final int TASK_ID = 5;

    private Task mTask;

    public static MetasTaskFragment newInstance(List<String> representantes) {
        MetasTaskFragment fragment = new MetasTaskFragment();

        Bundle arguments = new Bundle();

        // Copied into an ArrayList because the Bundle stores only that list type.
        arguments.putStringArrayList(KEY_REPRESENTANTES, new ArrayList<>(representantes));

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void cancel() {
        if(isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTask = new Task(mListener);

        List<String> representantes = new ArrayList<>();

        // A missing key or missing arguments leave the list empty, so the task runs with zero
        // codes.
        if (getArguments() != null && getArguments().containsKey(KEY_REPRESENTANTES))
            representantes.addAll(getArguments().getStringArrayList(KEY_REPRESENTANTES));

        // Converts the codes to the String varargs that AsyncTask.execute expects.
        mTask.execute(representantes.toArray(new String[0]));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    public class Task extends AsyncTask<String, Progress, List<Meta>> {

        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener l) {
            mOnTaskListener = l;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mOnTaskListener != null) {
                mOnTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected List<Meta> doInBackground(String... input) {

            // Arrays.asList wraps the varargs array without copying it; with no codes it passes an
            // empty list.
            return MetaRep.getInstance(getContext()).getAllByRepresentante(Arrays.asList(input));
        }

        @Override
        protected void onPostExecute(List<Meta> metas) {
            if(mOnTaskListener != null) {
                // A null list is reported as an error with mError; any non-null list, even an
                // empty one, is reported as success.
                if (metas != null) {
                    mOnTaskListener.onSuccess(TASK_ID, metas);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }
    }
}
