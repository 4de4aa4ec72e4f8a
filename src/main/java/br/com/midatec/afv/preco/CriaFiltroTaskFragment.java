/*
 * Builds product filters on a background AsyncTask, hosted by a TaskFragment. newInstance stores
 * the product list, and onCreate starts the task at once with that list. The task reports begin,
 * success or error to the fragment's listener under TASK_ID. onDestroy cancels it if it is still
 * running.
 */
package br.com.midatec.afv.preco;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.midatec.afv.dados.Filtro;
import br.com.midatec.afv.dados.Produto;
import br.com.midatec.afv.produto.BaseFiltroTask;
import br.com.midatec.task.TaskFragment;

import java.util.List;

public class CriaFiltroTaskFragment extends TaskFragment {


    public static final int TASK_ID = 3;

    private Task mTask;

    private List<Produto> mProdutoList;

    /**
     * The list must be supplied through this factory, because onCreate passes mProdutoList
     * straight to the task.
     */
    public static CriaFiltroTaskFragment newInstance(List<Produto> produtos) {
        CriaFiltroTaskFragment createFiltroTaskFragment = new CriaFiltroTaskFragment();
        createFiltroTaskFragment.setListProdutos(produtos);
        return createFiltroTaskFragment;
    }

    private void setListProdutos(List<Produto> produtos) {
        mProdutoList = produtos;
    }

    @Override
    public void cancel() {
        // Only a task in RUNNING status is cancelled. A pending or finished task is left alone.
        if (isRunning()) mTask.cancel(true);
    }

    @Override
    public boolean isRunning() {
        return mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mListener comes from TaskFragment and may be null. The task checks it before every
        // callback.
        mTask = new Task(getContext(), mListener);
        mTask.execute(mProdutoList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancel();
    }

    private class Task extends BaseFiltroTask<List<Produto>, Void> {

        private final OnTaskListener mOnTaskListener;

        private List<Filtro> mFiltros;

        public Task(Context context, OnTaskListener onTaskListener) {
            super(context);
            mOnTaskListener = onTaskListener;
        }

        @Override
        protected void onPreExecute() {
            if (mOnTaskListener != null) {
                mOnTaskListener.onBegin(TASK_ID);
            }
        }

        @Override
        public List<Produto> onBackground(List<Produto>[] params) {
            // Products are indexed with putHash before criaListaFiltro builds the filters. The
            // result travels in mFiltros, so null is returned.
            putHash(params[0]);
            mFiltros = criaListaFiltro();
            return null;
        }

        @Override
        protected void onPostExecute(List<Produto> produtos) {
            if (mOnTaskListener != null) {
                // A null filter list means the build failed, and the base task's mError is
                // reported instead.
                if (mFiltros != null) {
                    mOnTaskListener.onSuccess(TASK_ID, mFiltros);
                } else {
                    mOnTaskListener.onError(TASK_ID, mError);
                }
            }

            // terminate runs after the listener has been notified, whether the task succeeded or
            // failed.
            terminate();
        }
    }
}
