/*
 * Headless TaskFragment that queries inactive products off the main thread. newInstance stores the
 * period quantity and the company code in the arguments. onCreate builds the inner AsyncTask with
 * the already attached listener and starts it at once. doInBackground reads those arguments and
 * calls ProdutoRep.getInativos, and onPostExecute reports success or error before calling
 * terminate. Destroying the fragment cancels a task that is still running.
 */
package br.com.midatec.afv.produto;

import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.persistence.ProdutoRep;
import br.com.midatec.sinc.model.Representante;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class InatividadeTask extends TaskFragment {
    public static final int TASK_ID = 1;

    private Task mTask;
    private static final String ARG_EMPRESA = "arg_empresa";
    private static final String ARG_QUANTIDADE = "arg_quantidade";

    public static InatividadeTask newInstance(int quantidadePeriodo, String codigoEmpresa) {
        InatividadeTask task = new InatividadeTask();

        Bundle arg = new Bundle();
        arg.putInt(ARG_QUANTIDADE, quantidadePeriodo);
        arg.putString(ARG_EMPRESA, codigoEmpresa);

        task.setArguments(arg);
        return task;
    }

    @Override
    public void cancel() {
        if (isRunning()) {
            mTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        // Only the RUNNING status counts, so a pending or finished task is not cancelled.
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is captured here, so attachListener has to be called before the fragment is
        // created.
        mTask = new Task(mListener);
        // The parameter array is empty; every input comes from the fragment arguments.
        mTask.execute(new Representante[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    public class Task extends AsyncTask<Representante, br.com.midatec.task.Progress, List<Produto>> {
        private OnTaskListener mOnTaskListener;

        public Task(OnTaskListener listener) {
            mOnTaskListener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mOnTaskListener == null) return;
            mOnTaskListener.onBegin(TASK_ID);
        }

        @Override
        protected List<Produto> doInBackground(Representante... params) {
            int quantidade = getArguments().getInt(ARG_QUANTIDADE);
            String codigoEmpresa = getArguments().getString(ARG_EMPRESA);

            return ProdutoRep.getInstance(getContext()).getInativos(quantidade, codigoEmpresa);
        }

        @Override
        protected void onPostExecute(List<Produto> produtos) {
            // A null result is reported through onError with the fragment's mError; when no
            // listener is set, neither callback runs, but terminate always does.
            if (mOnTaskListener != null)
                if (produtos != null) {
                    mOnTaskListener.onSuccess(TASK_ID, produtos);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }

            terminate();
        }
    }


}
