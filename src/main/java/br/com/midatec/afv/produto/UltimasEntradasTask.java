/*
 * Headless task fragment that loads recent entries of a given type and day range on an AsyncTask
 * started as soon as the fragment is created. The arguments set by newInstance carry the type and
 * days. The result is looked up in, and stored to, the application's entries cache, then handed to
 * the listener attached before the fragment was added, followed by terminate.
 */
package br.com.midatec.afv.produto;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.app.GuaApp;
import br.com.midatec.afv.dados.EntradaProduto;
import br.com.midatec.afv.persistence.EntradaProdutoRep;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class UltimasEntradasTask extends TaskFragment{

    public static final int TASK_ID = 1;

    private static final String ARG_TIPO = "arg_tipo";
    private static final String CACHE_KEY = "ultimas_entradas_";
    private static final String ARG_DIAS = "arg_dias";

    private Task mTask;

    public static UltimasEntradasTask newInstance(String tipo, int dias) {

        UltimasEntradasTask fragment = new UltimasEntradasTask();
        Bundle args = new Bundle();
        args.putString(ARG_TIPO, tipo);
        args.putInt(ARG_DIAS, dias);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void cancel() {
        // Only a running task is cancelled; cancel(true) may interrupt the background thread.
        if(isRunning())
            mTask.cancel(true);
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is captured here, so attachListener must run before the fragment is
        // created.
        mTask = new Task(mListener);
        mTask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy stops a search whose screen is gone.
        cancel();
    }

    private class Task extends AsyncTask<String, Void, List<EntradaProduto>>{

        OnTaskListener mOnTaskListener;

        public Task(OnTaskListener onTaskListener){
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(mOnTaskListener != null)
                mOnTaskListener.onBegin(TASK_ID);
        }

        @Override
        protected List<EntradaProduto> doInBackground(String... voids) {
            String tipo = getArguments().getString(ARG_TIPO);
            int dias = getArguments().getInt(ARG_DIAS, 0);

            // The key combines type and days, for example ultimas_entradas_E_30, so each period
            // has its own cache entry.
            String cacheKey = CACHE_KEY+ tipo +"_" + dias ;
            List<EntradaProduto> result = GuaApp.getInstance().getFromEntradaCache(cacheKey);
            if (result != null) {
                return result;
            }

            EntradaProdutoRep entradaProdutoRep = EntradaProdutoRep.getInstance(getContext());
            result = entradaProdutoRep.getAllUltimasEntradas(tipo, dias);

            // Only non-empty results are cached, so an empty period is queried again on every
            // search.
            if (result != null && !result.isEmpty()) {
                GuaApp.getInstance().addToEntradaCache(cacheKey, result);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<EntradaProduto> produtosList) {
            if(mOnTaskListener != null) {
                // A null result is reported as an error carrying the inherited mError.
                if (produtosList != null)
                    mOnTaskListener.onSuccess(TASK_ID, produtosList);
                else
                    mOnTaskListener.onError(TASK_ID, mError);
            }
            terminate();
        }
    }
}
