/*
 * A fragment that starts one AsyncTask when it is created. The task reads the general credit
 * amount and reports begin, success or error to mListener under TASK_ID 4. The task's lifetime
 * follows the fragment: onDestroy cancels it if it is still running, and onPostExecute calls
 * terminate after reporting.
 */
package br.com.midatec.afv.objetivos.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.persistence.PedidoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

public class CreditoVerbaGeralTaskFragment extends TaskFragment {

    /**
     * Identifies this result to a listener that also receives IDs 3, 5 and 10 from the sibling
     * task fragments.
     */
    public static final int TASK_ID = 4;

    private Task mTask;

    /**
     * No inputs are needed, so the arguments Bundle stays empty.
     */
    public static CreditoVerbaGeralTaskFragment newInstance() {
        CreditoVerbaGeralTaskFragment fragment = new CreditoVerbaGeralTaskFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void cancel() {
        // Only a task in the RUNNING state is cancelled; a finished task is left alone.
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
        // The listener is captured once, at creation; the task keeps using that reference.
        mTask = new Task(mListener);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    public class Task extends AsyncTask<Void, Progress, Double> {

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
        protected Double doInBackground(Void... voids) {
            // The repository is queried with a null argument, giving the general total.
            return PedidoRep.getInstance(getContext()).getCreditoVerbaGeral(null);
        }

        @Override
        protected void onPostExecute(Double aDouble) {
            if(mOnTaskListener != null) {
                // A null amount is reported through onError with the fragment's mError instead of
                // onSuccess.
                if (aDouble != null) {
                    mOnTaskListener.onSuccess(TASK_ID, aDouble);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }

            terminate();
        }
    }
}
