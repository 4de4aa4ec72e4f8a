/*
 * Loads client groups in the background and filters them for GruposClienteView. buscaGrupos runs
 * BuscaGruposClienteTask, keeps a copy of the result as the full list and shows it, and each
 * filter call builds a new subset from that full list. restoreGrupos sets the full list directly
 * when the view is recreated. A view must be attached before a load or filter reports results.
 */
package br.com.midatec.afv.cliente;

import br.com.midatec.afv.R;
import android.os.Bundle;

import br.com.midatec.afv.dados.GrupoCliente;
import br.com.midatec.async.AsyncConclude;
import br.com.midatec.async.Asynchronous;
import br.com.midatec.async.AsynchronousProviders;
import br.com.midatec.async.OnAsynchronousListener;
import br.com.midatec.async.Progress;
import br.com.midatec.util.Presenter;
import br.com.midatec.util.StringUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GruposClientePresenter implements Presenter<GruposClienteView>{

    private GruposClienteView mView;
    /**
     * Full unfiltered list; it stays null until a load succeeds or restoreGrupos sets it, and
     * filter does nothing while it is null.
     */
    private List<GrupoCliente> mListGrupos;

    private AsyncConclude asyncConclude;

    @Override
    public void attachView(GruposClienteView mvpView) {

        mView=mvpView;
    }

    @Override
    public void detachView() {

        mView=null;
    }

    @Override
    public void onAcvitvityResult(int requestCoode, Bundle data) {

    }

    public void buscaGrupos(){

        // The task is obtained through the view's fragment manager.
        BuscaGruposClienteTask task= AsynchronousProviders.of(BuscaGruposClienteTask.class,mView.getSupportFragmentManager());
        task.attachListener(new OnAsynchronousListener<List<GrupoCliente>>() {
            @Override
            public void onBegin(String TAG) {

            }

            @Override
            public void onProgress(String TAG, Progress progress) {

            }

            @Override
            public void onError(String TAG, Exception e) {

                mView.showError(R.string.error,e.toString());
            }

            @Override
            public void onSuccess(String TAG, List<GrupoCliente> data) {


                // The copy goes into a new list, so the full list kept here is a separate object
                // from the one passed to showItens.
                mListGrupos=new ArrayList<>();
                mListGrupos.addAll(data);

                mView.showItens(data);
            }


            @Override
            public void onFinish(Asynchronous asynchronous) {

                // The loading indicator is hidden here rather than in onSuccess or onError.
                mView.hideLoad();
            }

        });

        // Created on first use; it collects each started execution.
        if(asyncConclude==null)asyncConclude=new AsyncConclude();

        asyncConclude.add(task.execute());
    }

    public void filter(final String query){


        if(mListGrupos!=null) {


            List<GrupoCliente> filteredGrupos=new ArrayList<>();


            // An empty query shows every group.
            if(StringUtils.isNullOrEmpty(query)){
                filteredGrupos.addAll(mListGrupos);
            }else {
                // Collections2.filter returns a live filtered view, and its elements are copied
                // into a plain list before they are shown.
                Collection<GrupoCliente> filtered = Collections2.filter(mListGrupos, new Predicate<GrupoCliente>() {
                    @Override
                    public boolean apply(GrupoCliente input) {

                        // Code matches are case-sensitive substrings, while description matches
                        // ignore case: the query "cen" matches the description "Centro" but not
                        // the code "CEN01". Null entries are skipped.
                        if (input != null && (input.getCodigo().contains(query) || input.getDescricao().toLowerCase().contains(query.toLowerCase()))) {
                            return true;
                        }

                        return false;
                    }
                });


                if (filtered.size() > 0) {
                    filteredGrupos.addAll(filtered);
                }
            }
            mView.showItens(filteredGrupos);
        }
    }

    public List<GrupoCliente> getGrupos() {
        return mListGrupos;
    }

    public void restoreGrupos(ArrayList<GrupoCliente> grupos) {

        // The given list is stored as it is, without copying.
        mListGrupos=grupos;
    }
}
