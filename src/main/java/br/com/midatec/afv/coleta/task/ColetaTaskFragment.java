/*
 * Loads Coleta records from the repository on a background AsyncTask. The number of months comes
 * from the fragment arguments set by newInstance. onCreate starts the task at once and hands it
 * the inherited mListener. The task reports onBegin before it runs and onSuccess or onError after
 * it finishes, then calls terminate(). onDestroy cancels the task if it is still running.
 */
package br.com.midatec.afv.coleta.task;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Coleta;
import br.com.midatec.afv.persistence.ColetaRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class ColetaTaskFragment extends TaskFragment {

    public static final int TASK_ID = 1;
    private static final String KEY_MESES = "quantidade_meses";

    private Task mTask;

    public static ColetaTaskFragment newInstance(int quantidadeMeses){
        ColetaTaskFragment fragment = new ColetaTaskFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_MESES, quantidadeMeses);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void cancel() {
        if(isRunning()){
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts, so a task that is pending or finished is not running,
        // and cancel() then does nothing.
        return(mTask != null) && mTask.getStatus() == AsyncTask.Status.RUNNING;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTask = new Task(mListener);
        // Needs the arguments set by newInstance, because getArguments() is dereferenced directly.
        mTask.execute(getArguments().getInt(KEY_MESES));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        cancel();
    }

    private class Task extends AsyncTask<Integer, Void, List<Coleta>> {

        private final OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener) {
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mOnTaskListener.onBegin(TASK_ID);

        }

        @Override
        protected List<Coleta> doInBackground(Integer... integers) {
            // Only the first value passed to execute is read.
            int quantidadeMeses = integers[0];
            return ColetaRep.getInstance().getAllByDate(quantidadeMeses);
        }

        @Override
        protected void onPostExecute(List<Coleta> coletas) {

            // A null result from the repository is the only signal of failure, so it leads to
            // onError with the inherited mError.
            if(coletas != null){
                mOnTaskListener.onSuccess(TASK_ID, coletas);
            }else{
                mOnTaskListener.onError(TASK_ID, mError);
            }

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so neither the
            // callbacks nor terminate() run after cancel().
            terminate();
        }
    }
}
