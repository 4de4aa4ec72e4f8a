/*
 * Headless fragment that reads every closed commission from the repository on an AsyncTask started
 * in onCreate, so the work begins as soon as the fragment is added. Results go to the listener
 * inherited from TaskFragment: first onBegin, then onSuccess with the list, or onError when the
 * query threw and the result is null. terminate follows either outcome.
 */
package br.com.midatec.afv.comissao;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.ComissaoFechada;
import br.com.midatec.afv.persistence.ComissaoFechadaRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class ComissaoTask extends TaskFragment {

    /**
     * Derived from the class hash and passed back to listeners in every callback.
     */
    public static final int TASK_ID = ComissaoTask.class.hashCode();
    private Task mTask;

    public static ComissaoTask newInstance(){
        ComissaoTask fragment = new ComissaoTask();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancel() {
        if(isRunning()){
            // cancel(true) may interrupt the background thread while the query is running.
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

        mTask = new Task();
        mTask.execute();
    }

    private class Task extends AsyncTask<String, Void, List<ComissaoFechada>>{

        public Task() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mListener != null) {
                mListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected List<ComissaoFechada> doInBackground(String... params) {
            try {
                return ComissaoFechadaRep.getInstance(getContext()).getAll();
            } catch (Exception e) {
                // The exception is kept for onPostExecute, which reports it through onError
                // because the returned list is null.
                mError = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ComissaoFechada> object) {

            if(mListener != null) {
                if(object != null){
                    mListener.onSuccess(TASK_ID, object);
                }else{
                    mListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }

    }

}
