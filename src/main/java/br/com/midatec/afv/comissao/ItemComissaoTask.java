/*
 * Headless fragment that fetches the items of one closed commission; newInstance stores the
 * commission code in its arguments. onCreate starts an AsyncTask with that code. The task reports
 * onBegin, then onSuccess with the list or onError when the repository returned null, and then
 * calls terminate. onDestroy cancels a query that is still running.
 */
package br.com.midatec.afv.comissao;

import android.os.AsyncTask;
import android.os.Bundle;

import androidx.annotation.Nullable;

import br.com.midatec.afv.dados.ItemComissao;
import br.com.midatec.afv.persistence.ItemComissaoRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class ItemComissaoTask extends TaskFragment {

    private static final String EXTRA_CODIGO_COMISSAO_FECHADA = "codigo_comissao_fechada";
    /**
     * Fixed id sent to listeners with every callback.
     */
    public static final int TASK_ID = 1;
    private Task mTask;

    public static ItemComissaoTask newInstance(String codigoComissaoFechada){
        ItemComissaoTask fragment = new ItemComissaoTask();
        Bundle args = new Bundle();
        args.putString(EXTRA_CODIGO_COMISSAO_FECHADA, codigoComissaoFechada);
        fragment.setArguments(args);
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
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener reference is copied into the task here, so the task keeps reporting to it
        // whatever happens to mListener afterwards.
        mTask = new Task(mListener);
        // The arguments come from newInstance; a fragment created another way has no arguments
        // bundle here.
        mTask.execute(getArguments().getString(EXTRA_CODIGO_COMISSAO_FECHADA));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not run onPostExecute, so a destroyed fragment stops its
        // query from delivering results.
        cancel();
    }

    private class Task extends AsyncTask<String, Void, List<ItemComissao>>{

        private OnTaskListener onTaskListener;

        public Task(OnTaskListener onTaskListener) {
            this.onTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(onTaskListener != null) {
                onTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        protected List<ItemComissao> doInBackground(String... params) {
            // params[0] is the commission code passed to execute in onCreate.
            return ItemComissaoRep.getInstance(getContext()).getAllItens(params[0]);
        }

        @Override
        protected void onPostExecute(List<ItemComissao> object) {

            if(onTaskListener != null) {
                if(object != null){
                    onTaskListener.onSuccess(TASK_ID, object);
                }else{
                    onTaskListener.onError(TASK_ID, mError);
                }
            }
            terminate();
        }

    }

}
