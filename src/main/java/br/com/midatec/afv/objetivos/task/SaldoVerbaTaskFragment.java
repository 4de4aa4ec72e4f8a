/*
 * A fragment that reads one representative's SaldoVerba in an AsyncTask started from onCreate,
 * under TASK_ID 3. The code travels in the arguments set by newInstance. A non-null result goes to
 * onSuccess. A null result sends no callback after onBegin, and the fragment then terminates.
 */
package br.com.midatec.afv.objetivos.task;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.SaldoVerba;
import br.com.midatec.afv.persistence.SaldoRep;
import br.com.midatec.task.Progress;
import br.com.midatec.task.TaskFragment;

public class SaldoVerbaTaskFragment extends TaskFragment {

    public static final int TASK_ID = 3;

    private static final String KEY_CODIGO_REPRESENTANTE = "codigo_representante";

    private Task mTask;

    /**
     * Stores the single representative code that onCreate passes to the task.
     */
    public static SaldoVerbaTaskFragment newInstance(String codigoRepresentante) {
        SaldoVerbaTaskFragment fragment = new SaldoVerbaTaskFragment();

        Bundle arguments = new Bundle();
        arguments.putString(KEY_CODIGO_REPRESENTANTE, codigoRepresentante);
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
        // The arguments are read without a null check, so the fragment must be built with
        // newInstance.
        mTask.execute(getArguments().getString(KEY_CODIGO_REPRESENTANTE));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    public class Task extends AsyncTask<String, Progress, SaldoVerba> {

        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener l) {
            mOnTaskListener = l;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOnTaskListener != null) {
                mOnTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected SaldoVerba doInBackground(String... codigos) {
            // Uses only the first code; the task is always started with exactly one.
            return SaldoRep.getInstance(getContext()).getById(codigos[0]);
        }

        @Override
        protected void onPostExecute(SaldoVerba aDouble) {
            if (mOnTaskListener != null) {
                if (aDouble != null) {
                    mOnTaskListener.onSuccess(TASK_ID, aDouble);
                }
            }

            terminate();
        }
    }
}
